package com.lanrarel.mychild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.StandInAccount;
import com.facebook.login.LoginManager;
import com.localytics.android.Localytics;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.DoctorSearchServer;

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
        api = ApiServer.start(0);
        doctors = DoctorSearchServer.start(0);
        System.setProperty("mychild.api.url", api.baseUrl());
        System.setProperty("mychild.doctors.url", doctors.baseUrl());
        StandInAccount.clear();
        LoginManager.getInstance().logOut();
        Localytics.clearRecorded();
    }

    @After
    public void stopServers() {
        api.stop();
        doctors.stop();
    }

    /** Starts the app from its launcher, SplashActivity, and follows it to the screen it opens. */
    protected Activity launch() {
        screen = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return follow();
    }

    /** Opens the screen that the app started last, if any, and returns the screen shown. */
    protected Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null) {
            Intent later = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (later == null) {
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(type, next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            next = later;
        }
        return screen;
    }

    /** Lets the main looper run, with the clock moving, until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The shown view with that id name: in the top dialog first, then in the screen. */
    protected View view(String idName) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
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
            if (dialogs.get(i).isShowing()) {
                found = find(dialogs.get(i).getWindow().getDecorView(), text);
            }
        }
        if (found == null) {
            found = find(screen.getWindow().getDecorView(), text);
        }
        assertNotNull("nothing reads " + text, found);
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        idle();
    }

    private View find(View view, String text) {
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
