package com.allator.pro;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Material's SnackbarManager holds the snackbar it queues behind the shown one only weakly, and
 * the app keeps no reference to its snackbars. On a device the shown one is dismissed before a
 * garbage collection comes; this host allocates so much that one often comes first, and the
 * queued message is lost. While the manager holds a snackbar's record, this holds its callback
 * (and so the snackbar). The host uses it for every run (src/test/resources/robolectric.properties).
 */
@Implements(className = QueuedSnackbar.RECORD, isInAndroidSdk = false)
public class QueuedSnackbar {
    static final String RECORD = "com.google.android.material.snackbar.SnackbarManager$SnackbarRecord";
    private static final String CALLBACK = "com.google.android.material.snackbar.SnackbarManager$Callback";

    @RealObject
    private Object real;
    private Object callback;

    @Implementation
    protected void __constructor__(int duration, @ClassName(CALLBACK) Object callback) throws ClassNotFoundException {
        ClassLoader loader = real.getClass().getClassLoader();
        Shadow.invokeConstructor(Class.forName(RECORD, false, loader), real, ClassParameter.from(int.class, duration),
                ClassParameter.from(Class.forName(CALLBACK, false, loader), callback));
        this.callback = callback;
    }
}
