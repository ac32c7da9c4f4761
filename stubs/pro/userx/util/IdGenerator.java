// Stand-in for pro.userx.util.IdGenerator (UserX SDK, not served by any registry): ids, a
// reflective field read and screen helpers used by the first commit's ScreenshotUtils and request
// models.
package pro.userx.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.UUID;

public final class IdGenerator {

    private IdGenerator() {
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reads the named field of target, declared on its class or a superclass; null when target is
     * null, the field is missing or it can't be read.
     */
    public static Object getFieldValue(String fieldName, Object target) {
        if (target == null) {
            return null;
        }
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static View getDecorView(Activity activity) {
        Window window = activity == null ? null : activity.getWindow();
        return window == null ? null : window.getDecorView();
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
