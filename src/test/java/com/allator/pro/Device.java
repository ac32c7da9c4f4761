package com.allator.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.allator.pro.landing.NewLandingActivity;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.allator.pro.signIn.LoginActivity;
import com.allator.pro.signIn.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import backend.BackendServer;
import io.branch.referral.Branch;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host the app runs on in tests and in the start command: Robolectric, with the backend
 * stand-in (stubs/backend) on a free port of this machine. Like Android's activity manager it
 * starts the activities the app asks for, finishes them, hands results back and lets time and
 * the network run until the screen shows what a test waits for.
 */
public class Device {
    private static BackendServer backend;
    private static Map<Field, Object> initialStatics;
    /** Branch's count of its requests on the wire (looked up once). */
    private static Field branchBusy;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** Intents the app sent to other apps (browser, mail, share, dialer...). */
    public final List<Intent> external = new ArrayList<>();

    /**
     * A device with the app freshly installed: the backend stand-in is running, the system
     * properties point the app at it, and the app's static state is as at first start.
     */
    public static Device fresh() {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("allator.scheme", "http");
            System.setProperty("allator.host", "127.0.0.1:" + backend.getPort());
            androidRuntime();
        }
        // The device trusts the certificate of the stand-in for Branch's service (HTTPS only); the
        // setting is the JVM's, shared with the stand-ins of other Robolectric sandboxes.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(backend.branch().clientSockets());
        dropStaleAnswers();
        resetStatics();
        restartBranch();
        // A new process has a new snackbar queue, with none left showing by an earlier test.
        org.robolectric.util.ReflectionHelpers.setStaticField(org.robolectric.util.ReflectionHelpers.loadClass(
                Device.class.getClassLoader(), "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        GeocodingService.forget();
        // An installed app is signed; Robolectric's package has no signature until given one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("0123456789abcdef")};
        ShadowToast.reset();
        ShadowDialog.reset();
        while (app().getNextStartedActivityForResult() != null) {
            app().getNextStartedActivity();
        }
        return new Device();
    }

    /**
     * The Branch SDK keeps its session, queue and settings in static singletons that a new process
     * starts without: it is shut down (its own shutDown, its lifecycle observer taken off the
     * application) and started again as AllaTorApplication starts it, pointed at the stand-in
     * through Branch's own settings as ApiClient is through the system properties.
     */
    private static void restartBranch() {
        try {
            if (Branch.getInstance() != null) {
                Field observer = Branch.class.getDeclaredField("activityLifeCycleObserver");
                observer.setAccessible(true);
                Object callbacks = observer.get(Branch.getInstance());
                if (callbacks != null) {
                    RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(
                            (android.app.Application.ActivityLifecycleCallbacks) callbacks);
                }
            }
            Method shutDown = Branch.class.getDeclaredMethod("shutDown");
            shutDown.setAccessible(true);
            shutDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Branch.setAPIUrl(backend.branch().url());
        Branch.setCDNBaseUrl(backend.branch().url());
        Branch.getAutoInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Retrofit picks its platform by the VM's name: on Android ("Dalvik") it answers on the main
     * thread, as the app's callbacks expect. The host's VM has another name, so Retrofit is told
     * the name a device gives while it picks.
     */
    private static void androidRuntime() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Device.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public static BackendServer backend() {
        return backend;
    }

    /** Starts the app from the launcher, as a tap on its icon does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launch(intent);
    }

    /**
     * Opens a link (one a mail or message carries) as the phone's browser does: it follows the
     * link and opens the app the link sends it to.
     */
    public Activity openLink(String link) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(link).openConnection();
            connection.setInstanceFollowRedirects(false);
            String target = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
            connection.disconnect();
            if (target == null) {
                throw new AssertionError("The link " + link + " leads nowhere");
            }
            return launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(target)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity an intent names (a link, a notification tap...). */
    public Activity launch(Intent intent) {
        Activity activity = open(intent, -1);
        settle();
        return activity;
    }

    /**
     * Starts the app and signs in on the log-in screen, as a person does; returns the main
     * screen.
     */
    public MainActivity signIn(Accounts account) {
        launch();
        waitFor(NewLandingActivity.class);
        click(R.id.signin);
        waitFor(LoginActivity.class);
        type(R.id.username, account.email);
        type(R.id.password, Accounts.PASSWORD);
        click(R.id.signin);
        MainActivity main = waitFor(MainActivity.class);
        settle();
        // This host has no Google Play services: the home map's check offers to install them.
        if (dialog() != null && texts().contains("Google Play services")) {
            back();
        }
        return main;
    }

    /** On the Places search screen the app opened: types the place and confirms it. */
    public void pickPlace(String text) {
        Activity places = waitFor(AutocompleteActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(text);
        tap("OK");
    }

    /** The device has a mail app, so mailto: links resolve (the app checks before sending). */
    public static void installMailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.ComposeActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), mail);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Turns the device: the top screen is made again, as on a configuration change. */
    public void rotate() {
        ActivityController<? extends Activity> controller = stack.peek();
        Integer requestCode = requestCodes.remove(controller.get());
        controller.recreate();
        requestCodes.put(controller.get(), requestCode);
        settle();
    }

    /** Waits, letting time and the network run, until the app shows an activity of this class. */
    public <A extends Activity> A waitFor(final Class<A> type) {
        return waitFor(() -> type.isInstance(current()) ? type.cast(current()) : null, type.getSimpleName());
    }

    /** Waits until the supplier gives a non-null value other than false. */
    public <T> T waitFor(Supplier<T> condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; the screen shows: "
                        + (current() == null ? "nothing" : current().getClass().getSimpleName() + " " + texts()));
            }
        }
    }

    /** Lets the app run for a while of its own time (delays, animations, answers). */
    public void settle() {
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    /** One slice: 50 ms of the app's clock, the network a few real milliseconds. */
    public void step() {
        awaitBranch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        startRequested();
        finishFinished();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * On a device Branch's service answers the SDK long before a screen's timers run out (the
     * splash waits 2 s); here the app's clock runs ahead of the network, so it waits while the SDK
     * has a request on the wire (its networkCount_), and the answer is handed to the app first.
     */
    private static void awaitBranch() {
        long end = System.currentTimeMillis() + 10000;
        try {
            if (branchBusy == null) {
                branchBusy = Branch.class.getDeclaredField("networkCount_");
                branchBusy.setAccessible(true);
            }
            while (Branch.getInstance() != null && branchBusy.getInt(Branch.getInstance()) > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(2);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- what a person does ----

    public <V extends View> V view(int id) {
        Dialog dialog = dialog();
        if (dialog != null && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        V view = current().findViewById(id);
        if (view == null) {
            throw new AssertionError("No view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                    + " on " + current().getClass().getSimpleName());
        }
        return view;
    }

    public void click(int id) {
        View view = view(id);
        if (!view.performClick()) {
            throw new AssertionError("Nothing happens on a tap of " + view);
        }
        step();
    }

    public void type(int id, String text) {
        TextView view = view(id);
        view.requestFocus();
        view.setText(text);
        step();
    }

    /** Taps the shown view whose text is exactly this (on the top dialog first, then the screen). */
    public void tap(String text) {
        quiet();
        View view = find(text);
        if (view == null) {
            throw new AssertionError("Nothing reads \"" + text + "\"; the screen shows: " + texts());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        step();
    }

    public View find(String text) {
        Dialog dialog = dialog();
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        return view != null ? view : current() == null ? null : find(current().getWindow().getDecorView(), text);
    }

    public void back() {
        quiet();
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
    }

    /** The dialog on top of the current screen, if one is showing (not one of a covered screen). */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || owner == current())) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** A person waits for what the screen is loading before acting on it. */
    private void quiet() {
        long end = System.currentTimeMillis() + 20000;
        while (callsInFlight() > 0 && System.currentTimeMillis() < end) {
            step();
        }
        step();
    }

    /** The app's REST calls under way. */
    private static int callsInFlight() {
        okhttp3.Dispatcher dispatcher = appDispatcher();
        return dispatcher == null ? 0 : dispatcher.runningCallsCount();
    }

    /** The dispatcher of ApiClient's one Retrofit client, or null before the app's first call. */
    private static okhttp3.Dispatcher appDispatcher() {
        try {
            Field field = Class.forName("com.allator.pro.apiManager.ApiClient").getDeclaredField("retrofit");
            field.setAccessible(true);
            retrofit2.Retrofit retrofit = (retrofit2.Retrofit) field.get(null);
            return retrofit == null ? null : ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a person sees: the screen's, and the top dialog's after a " | ". */
    public String texts() {
        StringBuilder text = new StringBuilder();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), text);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append(" | ");
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString().trim();
    }

    /** Draws the screen (Robolectric's native graphics) into a PNG file. */
    public void savePng(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- the activity manager ----

    private Activity open(Intent intent, int requestCode) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        ComponentName component = intent.getComponent();
        if (component == null && info != null && info.activityInfo != null) {
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type = component == null ? null : activityClass(component.getClassName());
        if (type == null) {
            external.add(intent);
            return null;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.pop());
            }
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // Started for a result, an activity knows its caller (getCallingActivity).
        if (requestCode >= 0 && below != null) {
            shadowOf(controller.get()).setCallingActivity(below.get().getComponentName());
        }
        controller.setup();
        stack.push(controller);
        requestCodes.put(controller.get(), requestCode);
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
        return controller.get();
    }

    private void startRequested() {
        ShadowActivity.IntentForResult started;
        while ((started = app().getNextStartedActivityForResult()) != null) {
            app().getNextStartedActivity();
            open(started.intent, started.requestCode);
        }
    }

    private void finishFinished() {
        boolean topGone = false;
        Iterator<ActivityController<? extends Activity>> it = stack.iterator();
        while (it.hasNext()) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                if (controller == stack.peek()) {
                    topGone = true;
                    it.remove();
                    ActivityController<? extends Activity> parent = stack.peek();
                    Integer requestCode = requestCodes.remove(controller.get());
                    if (parent != null && requestCode != null && requestCode >= 0) {
                        ShadowActivity finished = shadowOf(controller.get());
                        shadowOf(parent.get()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
                    }
                    close(controller);
                    it = stack.iterator();
                } else {
                    it.remove();
                    requestCodes.remove(controller.get());
                    close(controller);
                }
            }
        }
        if (topGone && !stack.isEmpty()) {
            stack.peek().restart().resume().postResume().topActivityResumed(true);
        }
    }

    private static void close(ActivityController<? extends Activity> controller) {
        try {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        } catch (RuntimeException e) {
            // An activity that is already paused or stopped goes straight to destroy.
            try {
                controller.destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            Class<?> type = Class.forName(name, false, Device.class.getClassLoader());
            return Activity.class.isAssignableFrom(type) ? (Class<? extends Activity>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static ShadowContextWrapper app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = ((EditText) view).getHint();
            }
            if (text.length() > 0) {
                out.append(text.toString().replace('\n', ' ')).append(" / ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    // ---- a fresh install's static state ----

    /**
     * Android starts each install in a new process; tests share one. The app keeps state in
     * static fields (the session, the Retrofit client, screen hand-overs), so they are put back
     * to what they held when the classes were first loaded.
     */
    private static void resetStatics() {
        try {
            if (initialStatics == null) {
                initialStatics = new HashMap<>();
                Path root = Paths.get("target/classes");
                List<Path> classes;
                try (Stream<Path> files = Files.walk(root.resolve("com/allator/pro"))) {
                    classes = new ArrayList<>();
                    files.filter(p -> p.toString().endsWith(".class")).forEach(classes::add);
                }
                for (Path file : classes) {
                    String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    Class<?> type = Class.forName(name, true, Device.class.getClassLoader());
                    for (Field field : type.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                            field.setAccessible(true);
                            initialStatics.put(field, snapshot(field.get(null)));
                        }
                    }
                }
            }
            for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
                entry.getKey().set(null, restore(entry.getValue()));
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object snapshot(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum) {
            return value;
        }
        return new Fresh(value.getClass());
    }

    private static Object restore(Object snapshot) throws ReflectiveOperationException {
        if (snapshot instanceof Fresh) {
            Constructor<?> constructor = ((Fresh) snapshot).type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        return snapshot;
    }

    /** A static that starts as a new object of this class (an empty list, a new VO...). */
    private static final class Fresh {
        final Class<?> type;

        Fresh(Class<?> type) {
            this.type = type;
        }
    }

    // ---- added for the customer, employee, photo and review jobs ----

    /** Taps an item of the popup menu shown last (a row's "more" menu). */
    public void popupPick(String title) {
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        if (menu == null || !shadowOf(menu).isShowing()) {
            throw new AssertionError("No popup menu is showing");
        }
        for (int i = 0; i < menu.getMenu().size(); i++) {
            android.view.MenuItem item = menu.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                menu.dismiss();
                step();
                return;
            }
        }
        throw new AssertionError("The popup menu has no \"" + title + "\"");
    }

    // ---- start and account helpers ----

    /** Taps the row of a shown list (an AlertDialog's items, a ListView) whose text is exactly this. */
    public void tapItem(String text) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("No row reads \"" + text + "\"; the screen shows: " + texts());
        }
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            if (!(view.getParent() instanceof View)) {
                throw new AssertionError("\"" + text + "\" is not a row of a list");
            }
            view = (View) view.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        step();
    }

    /** Opens the main screen's More tab and taps its row that reads this, scrolling to it. */
    public void more(String row) {
        ((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) current().findViewById(R.id.navigation)).setCurrentItem(4);
        settle();
        scrollTo(row);
        tap(row);
    }

    /**
     * Calls an earlier test left running answer into this test's main looper, where the app's
     * static state is already the next install's: they are let finish and their answers dropped.
     */
    private static void dropStaleAnswers() {
        okhttp3.Dispatcher dispatcher = appDispatcher();
        if (dispatcher == null) {
            return;
        }
        try {
            dispatcher.cancelAll();
            long end = System.currentTimeMillis() + 5000;
            while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            for (int i = 0; i < 20; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                } catch (RuntimeException e) {
                    // An answer meant for the earlier test's screens: dropped.
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Scrolls the screen's lists, as a person swipes, until a view reading this text is shown; returns it. */
    public View scrollTo(String text) {
        return waitFor(() -> {
            View view = find(text);
            List<androidx.recyclerview.widget.RecyclerView> lists = new ArrayList<>();
            lists(current().getWindow().getDecorView(), lists);
            for (androidx.recyclerview.widget.RecyclerView list : lists) {
                int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
                for (int i = 0; view == null && i < count; i++) {
                    list.scrollToPosition(i);
                    step();
                    view = find(text);
                }
            }
            return view;
        }, "\"" + text + "\" in a list");
    }

    private static void lists(View view, List<androidx.recyclerview.widget.RecyclerView> out) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) {
            out.add((androidx.recyclerview.widget.RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
