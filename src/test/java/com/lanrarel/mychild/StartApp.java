package com.lanrarel.mychild;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.StandInAccount;
import com.lanrarel.mychild.controller.AppPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (see README): runs SplashActivity against the stand-in servers, follows each
 * screen the app opens and prints it. Not part of the test run; started with -Dtest=StartApp.
 * Options (system properties):
 *   start.onboarded=true       onboarding already completed
 *   start.facebook=NAME,EMAIL  the account the Facebook stand-in signs in
 *   start.steps="A; B; ..."    what the user does, in order: "click ID", "type ID TEXT",
 *                              "tap TEXT" (the shown view reading TEXT), "pick YYYY-MM-DD" (in the
 *                              shown date picker), "wait SCREEN", "back"
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.onboarded")) {
            new AppPreference(RuntimeEnvironment.getApplication()).setOnboardComplete(true);
        }
        String facebook = System.getProperty("start.facebook", "");
        if (!facebook.isEmpty()) {
            String[] account = facebook.split(",");
            StandInAccount.set(new Profile("fb-" + account[1], account[0]), new JSONObject()
                    .put("id", "fb-" + account[1]).put("name", account[0]).put("email", account[1]).put("gender", "female"));
        }
        System.out.println("Screen: SplashActivity");
        show(launch());
        for (String step : System.getProperty("start.steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("Step: " + step.trim());
            switch (words[0]) {
                case "click":
                    click(words[1]);
                    break;
                case "type":
                    type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "tap":
                    clickText(step.trim().substring(4));
                    break;
                case "wait":
                    final String name = words[1];
                    waitFor(() -> follow().getClass().getSimpleName().equals(name));
                    break;
                case "pick":
                    String[] date = words[1].split("-");
                    pickDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                    break;
                case "back":
                    screen.onBackPressed();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            idle();
            show(follow());
        }
    }

    private Activity shown;

    /** Prints the screen when it changes, with the texts it shows. */
    private void show(Activity activity) {
        if (activity != shown) {
            shown = activity;
            StringBuilder texts = new StringBuilder();
            texts(activity.getWindow().getDecorView(), texts);
            System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
        }
    }

    private void texts(View view, StringBuilder texts) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() == 0 ? "\n  shows: " : " | ").append(((TextView) view).getText());
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
