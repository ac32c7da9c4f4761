package com.allator.pro;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * On a device a new Bundle's class loader is the boot class loader, which Gson can write
 * (CreatePageActivity logs its Graph parameters with Gson). Here it would be the test's class
 * loader, whose insides Java 17 doesn't let Gson read; a new Bundle keeps none instead. The host
 * uses it for every run (src/test/resources/robolectric.properties).
 */
@Implements(BaseBundle.class)
public class BootLoaderBundle {
    @RealObject
    private BaseBundle real;

    @Implementation
    protected void __constructor__(ClassLoader loader, int capacity) {
        Shadow.invokeConstructor(BaseBundle.class, real, ClassParameter.from(ClassLoader.class, loader),
                ClassParameter.from(int.class, capacity));
        if (loader == null) {
            ReflectionHelpers.setField(BaseBundle.class, real, "mClassLoader", null);
        }
    }

    /** The subclasses' own shadows, so their objects get one too whatever shadows a test class adds. */
    @Implements(Bundle.class)
    public static class OfBundle extends BootLoaderBundle {
    }

    @Implements(PersistableBundle.class)
    public static class OfPersistableBundle extends BootLoaderBundle {
    }
}
