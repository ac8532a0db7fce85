package com.lanrarel.mychild;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.StandInAccount;
import com.facebook.login.LoginManager;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.localytics.android.Localytics;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.DoctorSearchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: the stand-in servers on 127.0.0.1 behind the two settings, the app
 * started from its launcher, each started screen followed, and taps made on the real views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer api;
    protected DoctorSearchServer doctors;
    /** The screen the user sees now. */
    protected Activity screen;

    @Before
    public void startServers() throws Exception {
        // Both servers start before the properties are set, because each property carries its
        // server's baseUrl().
        api = ApiServer.start(0);
        doctors = DoctorSearchServer.start(0);
        // These are the two settings the app takes its server URLs from, so they must be set
        // before launch() creates any screen.
        System.setProperty("mychild.api.url", api.baseUrl());
        System.setProperty("mychild.doctors.url", doctors.baseUrl());
        // Sign-in and recorded analytics are cleared here, so each test starts signed out and sees
        // no events from the test before.
        StandInAccount.clear();
        LoginManager.getInstance().logOut();
        Localytics.clearRecorded();
    }

    @After
    public void stopServers() {
        api.stop();
        doctors.stop();
    }

    /**
     * Makes an account on the stand-in API server, as if made on another device earlier: sign-up
     * (city Pune), login, and one child per "name:age in months". Returns the account's client key.
     */
    protected String account(String email, String password, String... children) throws Exception {
        // Sign-up must come before login. The client key from login then authenticates the child
        // posts as "email:key".
        call("POST", "parent", null, new JSONObject().put("email", email).put("password", password)
                .put("city", "Pune").put("device_id", "test").put("first_name", "Ann Lee").put("fb_id", "")
                .put("mobile", "5550100").put("gender", "Female"));
        String key = call("POST", "login", email + ":" + password, null).getString("client_key");
        for (String child : children) {
            String[] nameAge = child.split(":");
            Calendar born = Calendar.getInstance();
            // The birthday goes back the given months and one more day, so the age in whole months
            // is exactly the given number. For example, "Mia:7" on 15 March gives 14 August of the
            // year before.
            born.add(Calendar.MONTH, -Integer.parseInt(nameAge[1]));
            born.add(Calendar.DAY_OF_MONTH, -1);
            call("POST", "parent/child", email + ":" + key, new JSONObject().put("name", nameAge[0])
                    .put("height", "70").put("weight", "8").put("gender", "Female")
                    .put("dob", new SimpleDateFormat("dd/MM/yyyy").format(born.getTime())));
        }
        return key;
    }

    /** A request to the stand-in API server, as a test's own client. */
    protected JSONObject call(String method, String path, String credentials, JSONObject body) throws Exception {
        // The path is relative to the base URL, which ends in "api/". So "parent" becomes
        // ".../api/parent".
        HttpURLConnection connection = (HttpURLConnection) new URL(api.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (credentials != null) {
            // Credentials are "user:secret" in Basic form: the password for login, and the client
            // key for later calls.
            connection.setRequestProperty("Authorization", "Basic "
                    + java.util.Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
        }
        if (body != null) {
            // setDoOutput must come before getOutputStream(), and the body is sent only when there
            // is one.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        }
        // getInputStream() throws on an HTTP error status, so a refused call fails the test. The
        // "\A" delimiter reads the whole body as one token, and an empty body makes next() throw.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Signs in with email and password from the app's start (onboarding done): the login screen,
     * the email dialog, the disclaimer; returns the screen the app then shows.
     */
    protected Activity signIn(String email, String password) {
        // With onboarding marked done, the launcher goes to the login screen rather than
        // onboarding.
        new AppPreference(RuntimeEnvironment.getApplication()).setOnboardComplete(true);
        launch();
        click("email_login");
        type("email_id", email);
        type("password", password);
        click("proceed");
        waitForScreen(DisclamerActivity.class);
        click("accept");
        // A home screen that is already finishing is passed over, so the returned screen is the
        // one that stays shown, such as AddChildActivity for an account with no child.
        waitFor(() -> !(follow() instanceof DisclamerActivity) && !(screen instanceof UpdatedMainActivity && screen.isFinishing()));
        return screen;
    }

    /** Starts the app from its launcher, SplashActivity, and follows it to the screen it opens. */
    protected Activity launch() {
        // Screens are closed top first, so a relaunch always starts from an empty stack.
        while (!stack.isEmpty()) {
            close(stack.remove(stack.size() - 1));
        }
        // Request code -1 marks a plain start, and follow() hands no result back for it.
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class), -1);
        return follow();
    }

    /**
     * Plays what the app asked for since the last call, as Android would: each started screen is
     * created on top (CLEAR_TOP closing an older one of its class), each finished one is closed,
     * its result handed back, and the screen under it resumed. Returns the screen shown.
     */
    protected Activity follow() {
        while (true) {
            // Each start is queued both with and without its request code. Taking it from one
            // queue and dropping it from the other keeps the two in step.
            ShadowActivity.IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Intent intent = next.intent;
                if (intent.getComponent() == null) {
                    continue; // another app's screen (camera, gallery, browser): not played here
                }
                // As with CLEAR_TOP without SINGLE_TOP, the matching screen is closed along with
                // all above it, and a fresh one is created.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    for (int i = 0; i < stack.size(); i++) {
                        if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                            while (stack.size() > i) {
                                close(stack.remove(stack.size() - 1));
                            }
                        }
                    }
                }
                open(intent, next.requestCode);
                continue;
            }
            // Only the topmost finishing screen is handled per round. The loop repeats until
            // nothing is started or finishing.
            int finished = -1;
            for (int i = stack.size() - 1; i >= 0 && finished < 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finished = i;
                }
            }
            if (finished < 0) {
                break;
            }
            ActivityController<? extends Activity> done = stack.remove(finished);
            Activity below = finished > 0 ? stack.get(finished - 1).get() : null;
            // A result goes back only to a screen started for a result, that is, with a request
            // code of 0 or more. Every opened screen has an entry here through open().
            if (below != null && requestCodes.get(done.get()) >= 0) {
                shadowOf(below).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
            }
            // The screen below comes back to the front only when the removed one was on top. It is
            // paused first, in Android's order.
            if (finished == stack.size() && below != null) {
                done.pause();
                stack.get(finished - 1).restart().start().resume();
            }
            close(done);
        }
        // When every screen has finished, the last one shown is kept, so view lookups still have a
        // context.
        screen = stack.isEmpty() ? screen : stack.get(stack.size() - 1).get();
        return screen;
    }

    /**
     * The stack runs from bottom to top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    private void open(Intent intent, int requestCode) {
        // In Android's order, the old top pauses, the new screen is set up through resume, and
        // then the old top stops. A finishing top is left for close().
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.get().isFinishing()) {
            top.pause();
        }
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            requestCodes.put(controller.get(), requestCode);
            stack.add(controller);
        } catch (ClassNotFoundException e) {
            // An intent naming no class that exists fails the test.
            throw new AssertionError(e);
        }
        if (top != null && !top.get().isDestroyed()) {
            top.stop();
        }
    }

    private void close(ActivityController<? extends Activity> controller) {
        // Screens already destroyed are skipped, so none is destroyed twice.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Lets the main looper run, with the clock moving, until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round moves the looper clock 50 ms and also sleeps
        // for real, so work on other threads, such as HTTP calls, can finish.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app has started a screen of the given type, and opens it. */
    protected <T extends Activity> T waitForScreen(final Class<T> type) {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return type.isInstance(follow());
            }
        });
        return type.cast(screen);
    }

    /** Lets what is pending on the main looper run. */
    protected void idle() {
        // 300 ms of looper time lets short delayed posts run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The shown view with that id name: in the top dialog first, then in the screen. */
    protected View view(String idName) {
        // When the name is unknown, the id is 0, so nothing is found and the assertion below
        // fails.
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Only dialogs of the current screen count, searched from the most recently shown.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (onScreen(dialogs.get(i)) && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i).findViewById(id);
            }
        }
        View view = screen.findViewById(id);
        assertNotNull("no view " + idName, view);
        return view;
    }

    protected String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    protected void click(String idName) {
        View view = view(idName);
        // performClick() would run the listener even on a hidden view, so visibility is checked
        // first.
        assertTrue(idName + " is not shown", view.isShown());
        view.performClick();
        idle();
    }

    protected void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    /** Taps the shown view that reads exactly this text (or its clickable parent). */
    protected void clickText(String text) {
        View found = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && found == null; i--) {
            if (onScreen(dialogs.get(i))) {
                found = find(dialogs.get(i).getWindow().getDecorView(), text);
            }
        }
        if (found == null) {
            found = find(screen.getWindow().getDecorView(), text);
        }
        assertNotNull("nothing reads " + text, found);
        // This climbs from a label to the clickable row or card that holds it.
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        idle();
    }

    /** Asserts that the app sent this broadcast, and only to itself. */
    protected void sentToTheAppOnly(String action) {
        // Every matching broadcast must name the app's package, not just one of them.
        int sent = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getPackage());
                sent++;
            }
        }
        assertTrue(action + " not sent", sent > 0);
    }

    /** The system back key. */
    protected void back() {
        screen.onBackPressed();
        idle();
        // follow() is called so that screen is the one shown after back.
        follow();
    }

    /** Opens the drawer with the toolbar's drawer button. */
    protected void openDrawer() {
        ArrayList<View> found = new ArrayList<>();
        // The drawer button is found by its content description. If there is none, get(0) throws.
        view("toolbar").findViewsWithText(found, screen.getString(R.string.drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    /** Opens the drawer and taps its row that reads item. */
    protected void drawer(String item) {
        openDrawer();
        ArrayList<View> found = new ArrayList<>();
        view("nav_view").findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        for (View row : found) {
            // findViewsWithText matches parts of the text regardless of case, so an exact match is
            // checked here.
            if (((TextView) row).getText().toString().equals(item)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + item);
    }

    /** Taps an item of the toolbar's menu (the action bar). */
    protected void menu(String idName) {
        ((android.widget.Toolbar) view("toolbar")).getMenu().performIdentifierAction(
                screen.getResources().getIdentifier(idName, "id", screen.getPackageName()), 0);
        idle();
    }

    /** Opens the floating menu and taps its button with that id. */
    protected void fab(String idName) {
        final ViewGroup menu = (ViewGroup) view("menu");
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The menu's own toggle is the floating button without an id. The items have ids and
            // show only once the menu is open, hence the wait.
            if (menu.getChildAt(i) instanceof com.github.clans.fab.FloatingActionButton && menu.getChildAt(i).getId() == View.NO_ID) {
                menu.getChildAt(i).performClick();
                break;
            }
        }
        final int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        waitFor(() -> menu.findViewById(id).isShown());
        menu.findViewById(id).performClick();
        idle();
    }

    /** Taps the row reading text in the shown list dialog (a chooser). */
    protected void choose(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** A GCM message reaching the app's push receiver, as the push service delivers it. */
    protected void push(String message) {
        // The message extra carries the JSON the app's push receiver reads.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", message));
        idle();
    }

    /** The system notifications the app has posted. */
    protected List<Notification> posted() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Taps the latest posted notification; returns its title. */
    protected String tapNotification() throws Exception {
        // The latest notification is the last one posted. With none posted, this throws.
        Notification notification = posted().get(posted().size() - 1);
        notification.contentIntent.send();
        idle();
        follow();
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Picks a date (month 1-12) in the shown date picker and presses its OK button. */
    protected void pickDate(int year, int month, int day) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (onScreen(dialogs.get(i)) && dialogs.get(i) instanceof DatePickerDialog) {
                DatePickerDialog picker = (DatePickerDialog) dialogs.get(i);
                // DatePicker months count from 0, so pickDate(2016, 1, 12) sets January.
                picker.updateDate(year, month - 1, day);
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no date picker shown");
    }

    /** Whether the dialog is showing over the current screen. */
    protected boolean onScreen(Dialog dialog) {
        Context context = dialog.getContext();
        // Dialog contexts may be wrapped, for example in a theme wrapper, so they are unwrapped to
        // the activity before comparing.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return dialog.isShowing() && context == screen;
    }

    private View find(View view, String text) {
        // Hidden subtrees are skipped. The first match wins, depth first.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
