package com.lanrarel.mychild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Profile;
import com.facebook.StandInAccount;
import com.lanrarel.mychild.controller.AppPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (see README): runs SplashActivity against the stand-in servers, follows each
 * screen the app opens and prints it with the texts it shows, and the toasts, dialogs and
 * notifications that appear. Not part of the test run; started with -Dtest=StartApp.
 * Options (system properties):
 *   start.onboarded=true        onboarding already completed
 *   start.facebook=NAME,EMAIL   the account the Facebook stand-in signs in
 *   start.account=EMAIL,PASSWORD[,CHILD:AGE_IN_MONTHS...]  an account the API server already holds
 *   start.steps="A; B; ..."     what the user does, in order:
 *     click ID[#N]      taps the (Nth) shown view with that id
 *     tap TEXT[#N]      taps the (Nth) shown view that reads TEXT
 *     type ID TEXT      types into a field
 *     pick YYYY-MM-DD   picks the date in the shown date picker
 *     choose TEXT       taps a row of the shown list dialog
 *     drawer [ITEM]     opens the drawer and taps its item, if one is named
 *     menu ID           taps an item of the toolbar's menu
 *     fab ID            opens the floating menu and taps its button
 *     push JSON         a push message arrives (as GCM delivers its "message")
 *     notification      taps the latest system notification
 *     wait X            waits until the screen named X, a view with id X or the text X shows
 *     gone X            waits until no view with id X or text X shows
 *     swipe ID          swipes the pager with that id on to its next page
 *     allow             allows the permissions the screen asked for
 *     photo             the camera or gallery app the screen asked answers with a photo
 *     services          the system runs the services the app has started
 *     show              prints the screen's texts again
 *     back              the back key
 *     restart           the app is started again from its launcher (its data kept)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // True only when the property reads "true".
        if (Boolean.getBoolean("start.onboarded")) {
            new AppPreference(RuntimeEnvironment.getApplication()).setOnboardComplete(true);
        }
        String facebook = System.getProperty("start.facebook", "");
        if (!facebook.isEmpty()) {
            // NAME,EMAIL. The name cannot contain a comma, and the email forms the profile id:
            // "fb-" followed by the email.
            String[] account = facebook.split(",");
            StandInAccount.set(new Profile("fb-" + account[1], account[0]), new JSONObject()
                    .put("id", "fb-" + account[1]).put("name", account[0]).put("email", account[1]).put("gender", "female"));
        }
        String account = System.getProperty("start.account", "");
        if (!account.isEmpty()) {
            // At least EMAIL and PASSWORD are needed; anything after them becomes the children.
            String[] parts = account.split(",");
            account(parts[0], parts[1], Arrays.copyOfRange(parts, 2, parts.length));
        }
        System.out.println("Screen: SplashActivity");
        show(launch());
        // Steps are split on ";", so no step can contain one. An unset property yields one empty
        // step, which is skipped.
        for (String step : System.getProperty("start.steps", "").split(";")) {
            step = step.trim();
            // The limit of 3 keeps the spaces in type's TEXT. rest is everything after the first
            // word.
            String[] words = step.split(" ", 3);
            String rest = step.substring(words[0].length()).trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("Step: " + step);
            switch (words[0]) {
                case "click":
                    nth(rest, true).performClick();
                    break;
                case "tap":
                    nth(rest, false).performClick();
                    break;
                case "type":
                    // "type ID" with no text clears the field.
                    type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "pick":
                    String[] date = rest.split("-");
                    // "2019-03-07" is passed as 2019, 3, 7, with no month conversion here.
                    pickDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                    break;
                case "choose":
                    choose(rest);
                    break;
                case "drawer":
                    if (rest.isEmpty()) {
                        openDrawer();
                    } else {
                        drawer(rest);
                    }
                    break;
                case "menu":
                    menu(rest);
                    break;
                case "fab":
                    fab(rest);
                    break;
                case "push":
                    push(rest);
                    break;
                case "notification":
                    System.out.println("Notification tapped: " + tapNotification());
                    break;
                case "wait":
                    // follow() runs on each poll, so a screen opened meanwhile is picked up.
                    waitFor(() -> follow().getClass().getSimpleName().equals(rest) || !find(rest, true).isEmpty()
                            || !find(rest, false).isEmpty());
                    break;
                case "swipe":
                    ViewPager pager = (ViewPager) view(rest);
                    // One page on only. ViewPager keeps a request past the last page on the last
                    // page.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    break;
                case "allow":
                    ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                    // A fresh int array is all zeros, and 0 is PERMISSION_GRANTED, so every
                    // permission reads as granted.
                    int[] granted = new int[asked.requestedPermissions.length];
                    screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                    break;
                case "photo":
                    // A camera request names its output file, and the photo (40 by 40 PNG) is
                    // written there with no result data. Otherwise, as for a gallery, a temporary
                    // file is returned as the result's data.
                    Uri output = other.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    File file = output != null ? new File(output.getPath()) : File.createTempFile("picked", ".png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    shadowOf(screen).receiveResult(other, Activity.RESULT_OK,
                            output != null ? null : new Intent().setData(Uri.fromFile(file)));
                    break;
                case "services":
                    // The queue is drained until empty, so services started by these services also
                    // run.
                    for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                        System.out.println("Service: " + service.getComponent().getShortClassName());
                        Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                                .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
                    }
                    break;
                case "show":
                    // Clearing shown makes report print the current screen even if it is
                    // unchanged.
                    shown = null;
                    break;
                case "gone":
                    waitFor(() -> find(rest, true).isEmpty() && find(rest, false).isEmpty());
                    break;
                case "back":
                    back();
                    break;
                case "restart":
                    System.out.println("Screen: SplashActivity");
                    launch();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            // Every step is followed by idle and report, so its effects are printed before the
            // next step.
            idle();
            report();
        }
    }

    /** The Nth (from 1, "#N" at the end) shown view with that id, or reading that text. */
    private View nth(String what, boolean byId) {
        int n = 1;
        // Only a "#" followed by digits counts as an index. "A#b" is matched as text.
        if (what.matches(".*#\\d+")) {
            n = Integer.parseInt(what.substring(what.lastIndexOf('#') + 1));
            what = what.substring(0, what.lastIndexOf('#'));
        }
        List<View> found = find(what, byId);
        if (found.size() < n) {
            throw new AssertionError("not shown: " + what);
        }
        View view = found.get(n - 1);
        // A matched text is often not itself clickable, so the first clickable ancestor is taken.
        // By id, the view itself is returned.
        while (!byId && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Shown views with that id or text: in the dialogs over the screen, then in the screen. */
    private List<View> find(String what, boolean byId) {
        List<View> found = new ArrayList<>();
        int id = screen.getResources().getIdentifier(what, "id", screen.getPackageName());
        for (View root : roots()) {
            collect(root, byId, id, what, found);
        }
        return found;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs newest first, then the screen, so the first match comes from the topmost dialog.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (onScreen(dialogs.get(i))) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        roots.add(screen.getWindow().getDecorView());
        return roots;
    }

    private void collect(View view, boolean byId, int id, String text, List<View> found) {
        // A hidden view hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // An unknown id name gives 0, which then matches nothing.
        if (byId ? view.getId() == id && id != 0
                : view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), byId, id, text, found);
            }
        }
    }

    private Activity shown;
    /** The latest request to another app (camera, gallery, permissions). */
    private Intent other;
    private int toasts;
    private Dialog dialog;

    /** Prints what changed: another app asked for, toasts, a new dialog, a new screen. */
    private void report() {
        ShadowActivity.IntentForResult request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult();
        // Only requests with no component, i.e. to another app, are kept for photo and allow. peek
        // leaves the request queued.
        if (request != null && request.intent.getComponent() == null) {
            other = request.intent;
            System.out.println("Asks another app: " + other.getAction() + (other.getData() != null ? " " + other.getData() : ""));
        }
        show(follow());
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // toasts persists across reports, so each toast is printed once.
        for (; toasts < shownToasts.size(); toasts++) {
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts)), "text"));
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog is printed only the first time it is the latest one showing.
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            StringBuilder texts = new StringBuilder();
            texts(latest.getWindow().getDecorView(), texts);
            System.out.println("Dialog" + texts);
        }
    }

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
        // A TextView with text ends the descent, so a button prints its label once. The output
        // looks like "\n  shows: A | B".
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() == 0 ? "\n  shows: " : " | ").append(((TextView) view).getText());
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
