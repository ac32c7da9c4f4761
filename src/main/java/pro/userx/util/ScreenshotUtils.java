/*
 * Renders the app's visible windows into one downscaled ARGB bitmap for session capture.
 * getWindowRoots reads the window manager's internal root and layout-parameter lists by reflection
 * and builds a WindowInfo with screen bounds for each shown root. It shifts the bounds so the
 * smallest left and top become zero, then moves each activity's base window ahead of its panels.
 * captureActivity goes through captureOnMainThread, which runs captureAll on the main looper and
 * blocks the caller until it finishes, unless already on the main thread or capturing manually.
 * drawAllWindows paints each root in order, masking secure windows and adding highlights, a cached
 * map snapshot, and optional keyboard and time overlays.
 */
package pro.userx.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import pro.userx.SdkRuntime;
import pro.userx.server.model.response.VideoQuality;

public class ScreenshotUtils {

    /**
     * Keyboard-detection threshold in pixels, computed once from 100 dp; 0 means not yet computed.
     */
    private static int keyboardHeight;
    /**
     * Time of the last map snapshot request, used to throttle requests to one per
     * SdkRuntime.getMapSnapshotInterval() milliseconds.
     */
    private static long lastSnapshotTime;
    /**
     * Latest bitmap delivered to the map snapshot callback; it is pasted over the map in later
     * frames and passed back to GoogleMap.snapshot on the next request.
     */
    private static Bitmap snapshot;
    static int flag = 0;

    /**
     * Scales by densityDpi over the 160 dpi baseline; at 480 dpi, 100 dp gives 100 × 3 = 300 px.
     */
    public static float dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; it stops with null at an
     * Application, itself a ContextWrapper, or at any non-wrapper context.
     */
    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity)context;
            } else if (context instanceof ContextWrapper && !(context instanceof Application)) {
                context = ((ContextWrapper)context).getBaseContext();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Built once when the class loads; it is null when the maps classes cannot be loaded, and then
     * the reflective call in triggerGoogleMapSnapshot also fails and is caught.
     */
    private static Object snapshotCallback = createSnapshotCallback();

    /**
     * Any Throwable from capturing, including interruption while waiting for the main thread, is
     * logged and gives null, so callers must handle a null bitmap.
     */
    public static Bitmap captureActivity(final Activity activity, final boolean drawKeyboardHint, final boolean drawWatermark, final VideoQuality videoQuality, final boolean isManualCapture, final boolean drawSecured) {
        Bitmap bitmap = null;
        try {
            bitmap = captureOnMainThread(activity, drawKeyboardHint, drawWatermark, videoQuality, isManualCapture, drawSecured);
        } catch (Throwable e) {
            Logger.log("ScreenshotUtils", "Unable to take screenshot to bitmap of activity " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Returns the shown windows with bounds relative to the top-left of their union, ordered for
     * drawing; it returns an empty list when there is no activity or window manager, or when no
     * root view is shown.
     */
    public static List<WindowInfo> getWindowRoots(final Activity activity) {
        if (activity == null || activity.getWindowManager() == null) {
            return Collections.emptyList();
        }
        Object globalWindowManager;

        // API 16 and below keep the global window manager in mWindowManager, later versions in
        // mGlobal; both are private fields, and a failed read yields null.
        if (Build.VERSION.SDK_INT <= 16) {
            globalWindowManager = getFieldValueSafe("mWindowManager", activity.getWindowManager());
        } else {
            globalWindowManager = getFieldValueSafe("mGlobal", activity.getWindowManager());
        }
        Object rootsField = getFieldValueSafe("mRoots", globalWindowManager);
        Object paramsField = getFieldValueSafe("mParams", globalWindowManager);
        Object[] roots;
        WindowManager.LayoutParams[] params;
        // From API 19 mRoots and mParams are Lists, before that arrays; the params list is copied
        // into a typed array so both branches give parallel arrays with the same indexing.
        if (Build.VERSION.SDK_INT >= 19) {
            roots = ((List) rootsField).toArray();
            paramsField = ((List) paramsField).toArray(new WindowManager.LayoutParams[((List) paramsField).size()]);
            params = (WindowManager.LayoutParams[]) paramsField;
        } else {
            roots = (Object[]) rootsField;
            params = (WindowManager.LayoutParams[]) paramsField;
        }
        // paramsField is reused here to hold the collected WindowInfo list.
        paramsField = collectWindows(roots, params);
        if (((List) paramsField).isEmpty()) {
            return Collections.emptyList();
        }
        // Offsets are normalized first; reordering then changes only list order, which decides
        // which window paints over which.
        normalizeOffsets((List) paramsField);
        reorderWindows((List) paramsField);
        return (List) paramsField;
    }

    private static Object getFieldValueSafe(String field, Object obj) {
        try {
            return getFieldValue(field, obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * setAccessible is needed because these fields are private; a null obj throws
     * NullPointerException from getClass, which getFieldValueSafe turns into null, so a failed
     * step carries null through chained lookups.
     */
    private static Object getFieldValue(String fieldName, Object obj) throws IllegalAccessException, NoSuchFieldException {
        Field field = findField(fieldName, obj.getClass());
        field.setAccessible(true);
        return field.get(obj);
    }
    /**
     * Walks from the runtime class up to, but not including, Object and returns the first field
     * with that name, so a subclass field hides a superclass field of the same name.
     */
    private static Field findField(String fieldName, Class<?> type) throws NoSuchFieldException {
        for (Class clazz = type; clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field f : clazz.getDeclaredFields()) {
                if (fieldName.equals(f.getName())) {
                    return f;
                }
            }
        }

        throw new NoSuchFieldException("Field " + fieldName + " not found for class " + type);
    }

    /**
     * roots and layoutParamses are parallel, so the WindowInfo for roots[i] takes
     * layoutParamses[i]; roots without a view, or whose view is not shown, are skipped.
     */
    private static List<WindowInfo> collectWindows(final Object[] roots, final WindowManager.LayoutParams[] layoutParamses) {
        List<WindowInfo> result = new ArrayList<>();
        for (int i = 0; i < roots.length; i++) {
            Object viewRoot = roots[i];
            View rootView = (View)getFieldValueSafe("mView", viewRoot);
            if (rootView == null) {
                Logger.log("ScreenshotUtils", "null View stored as root in Global window manager, skipping");
            } else if (rootView.isShown()) {
                Object attachInfo = getFieldValueSafe("mAttachInfo", viewRoot);
                Object winTopObj = getFieldValueSafe("mWindowTop", attachInfo);
                // Position comes from the attach info's mWindowTop and mWindowLeft when readable,
                // otherwise from the view's own top and left; size comes from mWinFrame, else the
                // view's size.
                int winTopVal = (winTopObj == null) ? rootView.getTop() : (Integer)winTopObj;

                Object winLeftObj = getFieldValueSafe("mWindowLeft", attachInfo);
                int winLeftVal = (winLeftObj == null) ? rootView.getLeft() : (Integer)winLeftObj;

                Rect winFrame = (Rect)getFieldValueSafe("mWinFrame", viewRoot);
                int winWidth = (winFrame == null) ? rootView.getWidth() : winFrame.width();
                int winHeight = (winFrame == null) ? rootView.getHeight() : winFrame.height();
                Rect bounds = new Rect(winLeftVal, winTopVal, winLeftVal+winWidth, winTopVal+winHeight);

                // Only winTopObj is tested, so a readable top with an unreadable left keeps the
                // attach-info bounds built above.
                if (winTopObj == null) {
                    // no window position known, take the on-screen location of the view
                    int[] loc = new int[2];
                    rootView.getLocationOnScreen(loc);
                    bounds = new Rect(loc[0], loc[1], loc[0]+rootView.getWidth(), loc[1]+rootView.getHeight());
                }

                result.add(new WindowInfo(rootView, bounds, layoutParamses[i]));
            }
        }
        return result;
    }

    /**
     * Shifts every window by the smallest left and the smallest top in the list, so the union
     * starts at (0,0); windows with tops 48 and 300 end at 0 and 252. It is called only with a
     * non-empty list, so the MAX_VALUE seeds are always replaced.
     */
    private static void normalizeOffsets(final List<WindowInfo> windows) {
        int xAdj = Integer.MAX_VALUE;
        int yAdj = Integer.MAX_VALUE;
        for (WindowInfo w: windows) {
            if (w.bounds.top < yAdj)
                yAdj = w.bounds.top;
            if (w.bounds.left < xAdj)
                xAdj = w.bounds.left;
        }
        for (WindowInfo w: windows) {
            w.bounds.offset(-xAdj, -yAdj);
        }
    }

    /**
     * For each panel it finds the first later base window of the same activity and moves it to the
     * panel's index, so [panel A, base A] becomes [base A, panel A] and the panel is drawn on top.
     * The whole pass stops at the first panel whose context resolves to no activity.
     */
    private static void reorderWindows(List<WindowInfo> windows) {
        if (windows.size() <= 1) {
            return;
        }
        for (int i = 0; i < windows.size() - 1; i++) {
            WindowInfo panelInfo = windows.get(i);
            if (panelInfo.isPanel()) {
                Activity activity = findActivity(panelInfo.getContext());
                if (activity == null) {
                    return;
                }
                for (int j = i+1; j < windows.size(); j++) {
                    WindowInfo appInfo = windows.get(j);
                    if (appInfo.isApplication() && findActivity(appInfo.getContext()) == activity) {
                        windows.remove(appInfo);
                        windows.add(i, appInfo);
                        break;
                    }
                }
            }
        }
    }

    private static Bitmap captureOnMainThread(final Activity activity, final boolean drawKeyboard, final boolean drawWatermark, final VideoQuality videoQuality, final boolean isManualCapture, final boolean drawSecured) throws InterruptedException {
        final long start = System.currentTimeMillis();
        // The one-element array lets the posted runnable hand its bitmap back to this thread; the
        // latch's countDown and await make that write visible here.
        final Bitmap[] bitmaps = new Bitmap[1];
        bitmaps[0] = null;

        // Off the main thread, and when not a manual capture, the work is posted to the main
        // looper, where views are drawn. The finally block releases the latch even when capture
        // throws, so await returns once the runnable has run. Manual captures run on the calling
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper() && !isManualCapture) {
            final CountDownLatch latch = new CountDownLatch(1);
            Handler mainThread = new Handler(SdkRuntime.getContext().getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        captureAll(bitmaps, videoQuality, drawKeyboard, drawWatermark, drawSecured);
                    } catch (Throwable e) {
                        Logger.logError("ScreenshotUtils", e);
                    } finally {
                        latch.countDown();
                    }
                }
            });

            latch.await();
        } else { // is manual capture or on main thread
            try {
                captureAll(bitmaps, videoQuality, drawKeyboard, drawWatermark, drawSecured);
            } catch (Throwable e) {
                Logger.logError("ScreenshotUtils", e);
            }
        }
        long stop = System.currentTimeMillis();
        return bitmaps[0];
    }

    /**
     * Windows, the Flutter bitmap and keyboard state all come from
     * SdkRuntime.getCurrentActivity(); the bitmap spans the farthest right and bottom edges of the
     * normalized windows.
     */
    private static void captureAll(Bitmap[] bitmaps, VideoQuality videoQuality, boolean drawKeyboard, boolean drawWatermark, boolean drawSecured) {
        List<WindowInfo> roots = getWindowRoots(SdkRuntime.getCurrentActivity());

        int maxW = Integer.MIN_VALUE, maxH = Integer.MIN_VALUE;
        for (WindowInfo windowRoot: roots) {
            if (windowRoot.bounds.right > maxW)
                maxW = windowRoot.bounds.right;
            if (windowRoot.bounds.bottom > maxH)
                maxH = windowRoot.bounds.bottom;
        }
        // scale is the factor that would make the width 250 px, capped at the quality value, so
        // the width is at least 250 px: maxW 1080 with value 2 gives scale 2 and width 540, and
        // with value 5 gives scale 4.32 and width 250.
        float scale = (float)maxW / 250.0F;
        scale = Math.min(scale, videoQuality.getValue());

        bitmaps[0] = Bitmap.createBitmap((int)(maxW/scale), (int)(maxH/scale), Bitmap.Config.ARGB_8888);
        Bitmap flutterCanvasBitmap = captureFlutterView(SdkRuntime.getCurrentActivity());
        boolean keyboardVisible = isKeyboardVisible(SdkRuntime.getCurrentActivity(), drawKeyboard);

        drawAllWindows(roots, bitmaps[0], keyboardVisible, drawWatermark, scale, drawSecured, flutterCanvasBitmap);
    }
    /**
     * The keyboard counts as shown when the root view is taller than the visible display frame by
     * more than 100 dp; at 3x density the threshold is 300 px. It returns false when drawKeyboard
     * is false, the activity is null or no decor view is found.
     */
    private static boolean isKeyboardVisible(Activity activity, boolean drawKeyboard) {
        boolean isKeyboardShown = false;
        if(drawKeyboard && activity != null) {
            if (keyboardHeight == 0)
                keyboardHeight = Math.round(ScreenshotUtils.dpToPx(activity, 100));

            Rect visibleBounds = new Rect();
            View HDecorView = IdGenerator.getDecorView(activity);
            if (HDecorView != null) {
                HDecorView.getWindowVisibleDisplayFrame(visibleBounds);
                int heightDiff = HDecorView.getRootView().getHeight() - (visibleBounds.height());
                isKeyboardShown = heightDiff > keyboardHeight;
            }
        }
        return isKeyboardShown;
    }

    /**
     * Pairs a root view with its layout params and its screen bounds; bounds is a mutable Rect
     * that normalizeOffsets shifts in place.
     */
    public static class WindowInfo {
        public View getView() {
            return view;
        }

        private final View view;
        private final Rect bounds;
        private final WindowManager.LayoutParams params;
        WindowInfo(View view, Rect bounds, WindowManager.LayoutParams params) {
            this.view = view;
            this.bounds = bounds;
            this.params = params;
        }

        /**
         * Here a window of type TYPE_APPLICATION counts as a panel, and a TYPE_BASE_APPLICATION
         * window counts as the activity's base window; reorderWindows relies on both tests.
         */
        boolean isPanel() {
            return (params.type == WindowManager.LayoutParams.TYPE_APPLICATION);
        }
        boolean isApplication() {
            return (params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        }

        Context getContext() {
            return view.getContext();
        }
    }

    /**
     * Uses reflection so no compile-time Flutter dependency is needed: a missing class returns
     * null silently, and other failures are logged and return null. A non-null result is drawn in
     * place of normal view drawing for every non-secure window in drawRoot.
     */
    private static Bitmap captureFlutterView(Activity activity) {
        try {
            Class<?> flutterActivityClass = Class.forName("io.flutter.app.FlutterActivity");
            if (flutterActivityClass != null && flutterActivityClass.isInstance(activity)) {
                View flutterViewObj = (View) flutterActivityClass.getMethod("getFlutterView").invoke(activity);
                if (flutterViewObj != null ) {
                    return (Bitmap)flutterViewObj.getClass().getMethod("getBitmap").invoke(flutterViewObj);
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (Exception e) {
            Logger.logError("flutter", e);
        }
        return null;
    }

    /**
     * Windows are drawn in list order, so later ones paint over earlier ones; the result is true
     * if at least one drawRoot call succeeded.
     */
    private static boolean drawAllWindows(final List<WindowInfo> windows, final Bitmap drawToBitmap, final boolean drawKeyboard, final boolean drawWatermark, float scale, final boolean drawSecured, Bitmap flutterCanvasBitmap) {
        long start = System.currentTimeMillis();
        boolean isChanged = false;
        for (WindowInfo w: windows) {
            Object windowObj = IdGenerator.getFieldValue("this$0", w.getView());
            if (windowObj == null) {
                windowObj = IdGenerator.getFieldValue("mWindow", w.getView());
            }
            // A window is masked only when drawSecured is set and the Window read from the view's
            // this$0 or mWindow field has FLAG_SECURE; if neither read yields a Window, it is
            // drawn normally.
            boolean isSecure = windowObj instanceof Window && drawSecured
                    && (((Window) windowObj).getAttributes().flags & LayoutParams.FLAG_SECURE) == LayoutParams.FLAG_SECURE;
            isChanged |= drawRoot(w, drawToBitmap, scale, isSecure, flutterCanvasBitmap);
        }
        // The overlays come after all windows so they stay on top, with the keyboard hint before
        // the watermark.
        if (drawKeyboard) {
            drawKeyboardHint(drawToBitmap, scale);
        }
        if (drawWatermark) {
            drawWatermark(drawToBitmap, scale);
        }
        long stop = System.currentTimeMillis();
        return isChanged;
    }

    /**
     * Scaling by 1/scale lets it use full-screen pixel coordinates: it shades the bottom third in
     * translucent gray and writes the label at five sixths of the height. On a 1920 px screen the
     * band spans 1280 to 1920 and the text baseline is at 1600.
     */
    private static void drawKeyboardHint(final Bitmap drawToBitmap, final float scale) {
        Canvas canvas = new Canvas(drawToBitmap);
        canvas.scale(1 / scale, 1 / scale);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAlpha(150);
        canvas.drawRect(0, IdGenerator.getScreenHeight() - (IdGenerator.getScreenHeight() / 3), IdGenerator.getScreenWidth(), IdGenerator.getScreenHeight(), paint);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);
        p.setAlpha(200);
        p.setTextSize(50);
        canvas.drawText("Keyboard", IdGenerator.getScreenWidth() / 2 - 100, IdGenerator.getScreenHeight() - (IdGenerator.getScreenHeight() / 6), p);
    }

    /**
     * Returns false if drawing this window throws, after logging it; the remaining windows are
     * still drawn.
     */
    private static boolean drawRoot(final WindowInfo windowRoot, final Bitmap drawToBitmap, final float scale, final boolean secure, final Bitmap flutterCanvasBitmap) {
        boolean wasSuccess = true;
        try {
            // dimming
            if ((windowRoot.params.flags & LayoutParams.FLAG_DIM_BEHIND) == LayoutParams.FLAG_DIM_BEHIND) {
                Canvas canvas = new Canvas(drawToBitmap);
                // dimAmount from 0 to 1 maps to alpha 0 to 255, so 0.6 gives 153 and darkens
                // everything already drawn beneath this window.
                int alpha = (int)(0xFF * windowRoot.params.dimAmount);
                canvas.drawARGB(alpha, 0, 0, 0);
            }
            // draw
            int[] windowViewLocation = new int[2];
            windowRoot.getView().getLocationInWindow(windowViewLocation);
            Canvas canvas = new Canvas(drawToBitmap);
            // The translation is applied before scaling, so the offsets are divided by scale by
            // hand; it already includes the view's y offset in its window, which is why highlights
            // receive -windowViewLocation[1] to cancel it.
            canvas.translate(windowRoot.bounds.left / scale, (windowRoot.bounds.top + windowViewLocation[1]) / scale);
            canvas.scale(1 / scale, 1 / scale);
            // Secure windows are never drawn; their area is filled with solid yellow instead.
            if (secure) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.YELLOW);
                canvas.drawRect(windowViewLocation[0] + windowRoot.getView().getWidth(), windowViewLocation[1] + windowRoot.getView().getHeight(), windowViewLocation[0], windowViewLocation[1], paint);
            } else {
                long time = System.currentTimeMillis();
                if (flutterCanvasBitmap != null) {
                    canvas.drawBitmap(flutterCanvasBitmap, 0, 0, null);
                } else {
                    windowRoot.view.draw(canvas);
                }
                long time2 = System.currentTimeMillis();
                // draw highlighted views
                for (WeakReference<View> wr : SdkRuntime.getHighlightedViews()) {
                    // Cleared weak references are skipped, and each target gets a fresh flag, so
                    // its search stops descending once that target is found.
                    View activeView = wr.get();
                    if (activeView != null) {
                        drawHighlight(windowRoot.view, activeView, new AtomicBoolean(false), canvas, -windowViewLocation[1]);
                    }
                }
                // handle takeSnapshot from google maps
                long now = System.currentTimeMillis();
                View touchedView = SdkRuntime.getMapView();

                // Runs when map snapshots are enabled and a map is known by id or as the touched
                // view. A new snapshot is requested at most once per interval and only when this
                // window shows the map; the callback stores it later, so this frame pastes the
                // previous snapshot, if there is one.
                if (SdkRuntime.isMapSnapshotEnabled() && (SdkRuntime.getMapViewId() != -1 || touchedView != null)) {
                    if (now - lastSnapshotTime > SdkRuntime.getMapSnapshotInterval() && containsTarget(windowRoot.view, touchedView)) {
                        triggerGoogleMapSnapshot();
                        lastSnapshotTime = System.currentTimeMillis();
                    }
                    drawTouchedViews(windowRoot.view, touchedView, new AtomicBoolean(false), canvas);
                }
            }
        } catch (Throwable t) {
            Logger.logError(">>>>drawRootToBitmap", t);
            wasSuccess = false;
        }

        return wasSuccess;
    }

    /**
     * Depth-first search for target under root, skipping subtrees that are not VISIBLE; on a match
     * it fills the target's window-relative rectangle in yellow, shifted by y, and sets drawn so
     * later groups are not descended.
     */
    private static void drawHighlight(View root, View target, AtomicBoolean drawn, Canvas canvas, float y) {
        if (root == target) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.YELLOW);

            int[] location = new int[2];
            root.getLocationInWindow(location);

            canvas.drawRect(location[0] + root.getWidth(), location[1] + root.getHeight() + y, location[0], location[1] + y, paint);
            drawn.set(true);
        } else if (root.getVisibility() == View.VISIBLE) {
            if (!drawn.get() && root instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)root;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    drawHighlight(vg.getChildAt(i), target, drawn, canvas, y);
                }
            }
        }
    }

    /**
     * The map is matched by its configured id, ignoring NO_ID, or by identity, and only once a
     * snapshot exists; the snapshot is drawn at the map's window location. After that, each shown
     * view the walk still visits is redrawn at its location, so views after the map in traversal
     * order cover the pasted snapshot again.
     */
    private static void drawTouchedViews(View root, View target, AtomicBoolean drawn, Canvas canvas) {
        if (((root.getId() == SdkRuntime.getMapViewId() && root.getId() != View.NO_ID) || root == target) && ScreenshotUtils.snapshot != null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.YELLOW);

            int[] location = new int[2];
            root.getLocationInWindow(location);

            canvas.drawBitmap(ScreenshotUtils.snapshot, location[0], location[1], null);
            drawn.set(true);
        } else if (root.isShown()) {
            if (drawn.get()) {
                int[] location = new int[2];
                root.getLocationInWindow(location);

                canvas.save();
                canvas.translate(location[0], location[1]);
                root.draw(canvas);
                canvas.restore();
            }

            if (root instanceof ViewGroup && !drawn.get()) {
                ViewGroup vg = (ViewGroup)root;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    drawTouchedViews(vg.getChildAt(i), target, drawn, canvas);
                }
            }
        }
    }


    /**
     * True when some view under root matches the map by id or identity, is shown and has a visible
     * area; the search stops at the first match.
     */
    private static boolean containsTarget(View root, View target) {
        if ((root.getId() == SdkRuntime.getMapViewId() && root.getId() != View.NO_ID) || root == target) {
            Rect rect = new Rect();
            return (root.isShown() && root.getGlobalVisibleRect(rect));
        } else if (root instanceof ViewGroup) {
            boolean found = false;
            ViewGroup vg = (ViewGroup)root;
            for (int i = 0; !found && i < vg.getChildCount(); i++) {
                found = containsTarget(vg.getChildAt(i), target);
            }
            return found;
        } else {
            return false;
        }
    }


    /**
     * In full-screen pixels it draws a translucent gray bar 50 px tall across the top and the
     * Clock time string in white at baseline 40, starting 250 px left of center.
     */
    private static void drawWatermark(final Bitmap drawToBitmap, final float scale) {
        long time1 = System.currentTimeMillis();
        Canvas canvas = new Canvas(drawToBitmap);
        canvas.scale(1 / scale, 1 / scale);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAlpha(150);
        canvas.drawRect(0, 0, IdGenerator.getScreenWidth(), 50,  paint);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setTextSize(40);
        canvas.drawText(Clock.getTimeString(),IdGenerator.getScreenWidth()/2 - 250 , 40, p);
        long time2 = System.currentTimeMillis();
    }


    /**
     * Builds a fingerprint of the current window roots by joining each non-null root's hashCode as
     * decimal text and hashing that string; roots with hashes 12 and 345 give "12345".hashCode().
     * It returns 0 when there is no activity or window manager.
     */
    public static long getWindowHash(Activity activity) {


        if (activity == null || activity.getWindowManager() == null) {
            return 0;
        }
        long time1 = System.currentTimeMillis();
        Object globalWindowManager;

        if (Build.VERSION.SDK_INT <= 16) {
            globalWindowManager = getFieldValueSafe("mWindowManager", activity.getWindowManager());
        } else {
            globalWindowManager = getFieldValueSafe("mGlobal", activity.getWindowManager());
        }
        Object rootsField = getFieldValueSafe("mRoots", globalWindowManager);
        Object paramsField = getFieldValueSafe("mParams", globalWindowManager);
        Object[] roots;
        WindowManager.LayoutParams[] params;
        if (Build.VERSION.SDK_INT >= 19) {
            roots = ((List) rootsField).toArray();
            paramsField = ((List) paramsField).toArray(new WindowManager.LayoutParams[((List) paramsField).size()]);
            params = (WindowManager.LayoutParams[]) paramsField;
        } else {
            roots = (Object[]) rootsField;
            params = (WindowManager.LayoutParams[]) paramsField;
        }
        String hash = "";
        for (Object root : roots) {
            if (root != null) {
                hash += root.hashCode();
            }
        }
        return hash.hashCode();
    }

    /**
     * A dynamic proxy implements the maps SnapshotReadyCallback interface without compiling
     * against it; an onSnapshotReady call stores its bitmap argument in snapshot. Any failure,
     * such as the class being absent, is logged and gives null.
     */
    private static Object createSnapshotCallback() {
        try {
            Class<?> cls = Class.forName("com.google.android.gms.maps.GoogleMap$SnapshotReadyCallback");
            return Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new InvocationHandler() {
                @Override
                public Object invoke(Object o, Method method, Object[] objects) {
                    Object result = null;
                    try {
                        if (method.getName().equals("onSnapshotReady")) {
                            result = objects[0];
                            snapshot = (Bitmap) result;
                        }
                    } catch (Exception e) {
                        Logger.log(">>>>>>in", e.toString() + "<");
                    }
                    Logger.log(">>>>>>in", snapshot + "int" );
                    return result;
                }
            });
        } catch (Throwable t) {
            Logger.logError("initgooglemap", t);
            return null;
        }
    }

    /**
     * Calls GoogleMap.snapshot(callback, bitmap) by reflection on SdkRuntime.getGoogleMap(),
     * passing the previous snapshot as the bitmap argument; any failure is printed and otherwise
     * ignored.
     */
    private static void triggerGoogleMapSnapshot() {
        try {
            Class<?> clsCallback = Class.forName("com.google.android.gms.maps.GoogleMap$SnapshotReadyCallback");
            Class<?> clsMap = Class.forName("com.google.android.gms.maps.GoogleMap");
            Method snapshot = clsMap.getDeclaredMethod("snapshot", clsCallback, Bitmap.class);
            snapshot.invoke(SdkRuntime.getGoogleMap(), snapshotCallback, ScreenshotUtils.snapshot);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
