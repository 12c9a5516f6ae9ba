/*
 * Drives the app's activities under Robolectric the way a device and a user would. It builds and
 * shows screens, follows the intents they start, types, taps, scrolls and spins widgets, and
 * connects the Bluetooth service binding. Every screen shown is laid out at 480 x 800, drawn and
 * saved as a PNG under target/start, and its controller is kept so returnTo can cycle its
 * lifecycle later. After each interaction the main looper is idled, so posted work runs before the
 * test checks the result; steps that wait on the network go through LocalServer.await instead.
 */
package com.renvitia.inticaremr;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renvitia.inticaremr.bluetooth.service.BluetoothLeService;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.server.AppServer;
import com.renvitia.inticaremr.ui.activity.WelcomeActivity;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;
import com.renvitia.inticaremr.ui.view.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the device does for the app in the start and the screen tests: showing screens, binding services. */
public final class Host {

    /** As Android would: binding the Bluetooth service hands over the running service's binder. */
    public static void bindBluetoothService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BluetoothLeService.class);
        // The real service is built and created, and its onBind binder is handed to the shadow, so
        // the app's later bindService for that component connects to it; this must run before a
        // screen binds.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(intent));
    }

    /**
     * Controllers of the activities shown, looked up by returnTo; an activity not shown through
     * show has no entry.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    public static <T extends Activity> T show(Class<T> type, Intent intent) throws Exception {
        // setup takes the activity through create, start, postCreate, resume and visible before it
        // is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        T activity = controller.get();
        CONTROLLERS.put(activity, controller);
        // Idling first lets work posted during setup run before the screen is measured and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        // Exact 480 x 800 specs give every screenshot the same size, whatever the configured
        // display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the test process's working directory.
        File dir = new File("target/start");
        dir.mkdirs();
        // The file is named after the screen's simple class name, so showing the same screen again
        // overwrites its earlier image.
        try (FileOutputStream out = new FileOutputStream(new File(dir, type.getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] reached " + type.getSimpleName());
        return activity;
    }

    /** The screen the given one started next, shown in its turn. */
    public static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a second follow for one start
        // fails the assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        // The intent must be explicit; the class comes from its component's name.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return show(type, next);
    }

    /** Starts the app from the manifest's launcher and lets the splash's delayed routing run. */
    public static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = show(WelcomeActivity.class, launcher);
        // Moving the looper clock on 2.5 s runs any routing the splash posted with a delay up to
        // that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return welcome;
    }

    /** A user's phone and password for the screen tests. */
    public static final String PHONE = "13800138000", PASSWORD = "heart2024";

    /**
     * An account with a complete main profile on the server, logged in through LoginActivity as a user
     * would (after the first-run guide): returns the main screen that login opened.
     */
    public static Activity signIn(AppServer server) throws Exception {
        // The password is stored as its MD5 digest through Utils.getMD5.
        server.addAccount(PHONE, Utils.getMD5(PASSWORD));
        // The fields are put into the map mainMember returns before the login request is made.
        Map<String, Object> member = server.mainMember(PHONE);
        member.put("familyName", "王伟");
        member.put("sex", "M");
        member.put("birthday", "1958-03-21");
        member.put("height", "172");
        member.put("weight", "70");
        // IS_FIRST set to false skips the first-run guide, so login leads to the main screen.
        CacheManager.addCache("IS_FIRST", false);
        return logIn(PHONE, PASSWORD);
    }

    /** Logs in on LoginActivity and returns the screen it opens. */
    public static Activity logIn(String phone, String password) throws Exception {
        LoginActivity login = show(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_edittext_username, phone);
        type(login, R.id.login_edittext_password, password);
        tap(login, R.id.button_login);
        return next(login);
    }

    /** The screen opened next, once the network answer arrived (the system's permission prompt is no screen). */
    public static Activity next(Activity from) throws Exception {
        // Peeking leaves the intent queued, and follow then consumes it; an intent without a
        // component never ends the wait.
        LocalServer.await(() -> shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent() != null);
        return follow(from);
    }

    /** As the keyboard edits: the field's own text is replaced in place. */
    public static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        // Replacing the whole range edits the field's existing text in place; an empty string
        // clears it.
        field.getText().replace(0, field.length(), text);
    }

    /** A user's tap: only a clickable view answers. */
    public static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        // A view that is not clickable fails the test instead of being clicked silently.
        assertTrue(view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void awaitToast(String text) throws InterruptedException {
        LocalServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A finger dragging a ruler (RuleView) in its scroll view to the given small mark. */
    public static void slide(Activity screen, int scrollViewId, int mark) {
        // One small mark is 8 dp: at density 2 a mark is 16 px, so mark 25 scrolls to x = 400.
        float tick = 8 * screen.getResources().getDisplayMetrics().density;
        screen.findViewById(scrollViewId).scrollTo(Math.round(mark * tick), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger spinning a picker wheel until the given item sits in the middle, then letting go. */
    public static void spin(WheelView wheel, int item) {
        // The row height comes from the first child of the wheel's first child, and item n scrolls
        // to n rows down: with 40 px rows, item 3 scrolls to y = 120. The wheel must already be
        // laid out, or every item scrolls to 0.
        int row = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        long now = SystemClock.uptimeMillis();
        // Down and up events surround the scroll as a finger's drag would, and the 500 ms
        // afterwards lets whatever the wheel posts on release run.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.scrollTo(0, row * item);
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A tap on a list's row (counted from its first own row, after any header), as shown. */
    public static void tapRow(ListView list, int row) {
        // The adapter position counts headers: with one header, row 2 is position 3.
        int position = row + list.getHeaderViewsCount();
        View shown = row(list, row);
        assertNotNull("row " + row + " not shown", shown);
        list.performItemClick(shown, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list's row (counted from its first own row, after any header) once a frame laid it out, or null. */
    public static View row(ListView list, int row) {
        // Moving the clock on 20 ms lets a frame lay the rows out first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Child views start at the first visible position: row 5 with one header and first visible
        // position 2 is child 4; a row beyond the shown children gives null.
        int child = row + list.getHeaderViewsCount() - list.getFirstVisiblePosition();
        return child < list.getChildCount() ? list.getChildAt(child) : null;
    }

    /** A user's tap on the clickable text shown on the screen. */
    public static void tapText(Activity screen, String text) {
        View view = withText(screen.getWindow().getDecorView(), text);
        assertTrue("no " + text, view != null && view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        // contentEquals compares characters whatever the CharSequence type, so styled text matches
        // too; a view is checked before its children.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first in child order and returns the first match, so with duplicate
        // texts the earlier one in the tree is tapped.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * As Android does for a singleTask screen (the manifest's launchMode) already in the task: the
     * intent that another screen started goes to that screen's onNewIntent.
     */
    public static void handOn(Activity from, Activity existing) throws Exception {
        // The started intent is consumed and must name the existing screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(existing.getComponentName(), next.getComponent());
        // The manifest's launch mode must be singleTask, so the intent is handed on only where
        // Android would do the same.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                existing.getPackageManager().getActivityInfo(existing.getComponentName(), 0).launchMode);
        // The intent goes to onNewIntent of the existing instance; no new activity is built.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(existing, next);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user comes back to a screen shown earlier: it stops, then starts and resumes again. */
    public static <T extends Activity> T returnTo(T activity) {
        // Fails with a NullPointerException for an activity not shown through show, since only
        // those have a controller.
        CONTROLLERS.get(activity).pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Host() {
    }
}
