/*
 * Exercises AddChildActivity from each way in: straight after sign-in for an account with no
 * child, from the home floating menu, from the toolbar menu, and from the profile's edit button.
 * fill enters a complete form and returns the birthday as yyyy-MM-dd, the form child reads back
 * from the server's dob.$date, so the two can be compared. tabs reads the home tab strip to check
 * the app's own view of the children. The photo test acts as the other apps: started takes the
 * app's outgoing request, answer returns a result, and photo writes the picture the other app
 * would have made.
 */
package com.lanrarel.mychild;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrarel.mychild.homescreen.UpdatedMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a child, editing a child and the child's photo, on AddChildActivity. */
public class ChildFormTest extends AppTest {

    @Test
    public void addChildAfterSignUp() throws Exception {
        String key = account("ann@mail.example", "secret1");
        // The account has no children, so sign-in lands on AddChildActivity instead of home.
        assertTrue(signIn("ann@mail.example", "secret1") instanceof AddChildActivity);
        String dob = fill("Leo", 5, "male");
        click("add_child");
        waitForScreen(UpdatedMainActivity.class);
        assertEquals("Leo;", tabs());
        // The stored age, 5, matches the five months picked; height and weight are fill's fixed 62
        // and 6.5.
        assertEquals("Leo Male 62 6.5 " + dob + " 5", child("ann@mail.example:" + key));
    }

    @Test
    public void addChildFromHomeFabAndMenu() throws Exception {
        account("bo@mail.example", "secret2", "Mia:7");
        signIn("bo@mail.example", "secret2");
        // fab opens the floating menu first, then waits for the add_child button to show.
        fab("add_child");
        waitForScreen(AddChildActivity.class);
        fill("Leo", 3, "female");
        click("add_child");
        waitForScreen(UpdatedMainActivity.class);
        // The new child is added after Mia in the tabs.
        assertEquals("Mia;Leo;", tabs());
        menu("add_child");
        waitForScreen(AddChildActivity.class);
        // When opened from the menu, the form's button reads ADD CHILD; in edit mode it reads
        // Update.
        assertEquals("ADD CHILD", text("add_child"));
    }

    @Test
    public void editChildFromProfile() throws Exception {
        String key = account("bo@mail.example", "secret2", "Mia:7");
        signIn("bo@mail.example", "secret2");
        // Field 4 of child's string is the stored dob in yyyy-MM-dd form.
        String dob = child("bo@mail.example:" + key).split(" ")[4];
        drawer("Profile");
        waitForScreen(ChildInfoActivity.class);
        // The edit button appears only after the profile has loaded.
        waitFor(() -> screen.findViewById(R.id.edit) != null);
        click("edit");
        waitForScreen(AddChildActivity.class);
        // The form shows the same date as dd/MM/yyyy, so it is converted here before comparing.
        String shown = new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(dob));
        assertEquals("Mia " + shown + " 70 8 Update", text("name") + " " + text("birthday") + " "
                + text("height") + " " + text("weight") + " " + text("add_child"));
        assertTrue(((RadioButton) view("female")).isChecked());
        type("name", "Mia Rose");
        type("height", "75");
        click("add_child");
        waitForScreen(UpdatedMainActivity.class);
        assertEquals("Mia Rose;", tabs());
        // The age stays 7 because the birthday is unchanged; only the name and height were edited.
        assertEquals("Mia Rose Female 75 8 " + dob + " 7", child("bo@mail.example:" + key));
    }

    @Test
    public void editChildWithTheServerDownAsksToTryAgain() throws Exception {
        account("bo@mail.example", "secret2", "Mia:7");
        signIn("bo@mail.example", "secret2");
        drawer("Profile");
        waitForScreen(ChildInfoActivity.class);
        waitFor(() -> screen.findViewById(R.id.edit) != null);
        click("edit");
        waitForScreen(AddChildActivity.class);
        type("height", "75");
        // Stopping the API after the form has loaded makes only the update request fail.
        api.stop();
        click("add_child");
        waitFor(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar is hidden again after the failure.
        assertFalse(view("progressBar").isShown());
    }

    @Test
    public void formErrors() throws Exception {
        account("ann@mail.example", "secret1");
        signIn("ann@mail.example", "secret1");
        // On an empty form, the birthday check is the one that reports.
        click("add_child");
        assertEquals("Invalid date of birth", ShadowToast.getTextOfLatestToast());
        // An empty name with a valid date gives the general message.
        fill("", 2, "male");
        click("add_child");
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        // The reset keeps the next assertion from matching the previous toast.
        ShadowToast.reset();
        // The name is filled again and the gender cleared, so the missing gender alone must
        // trigger the message.
        type("name", "Leo");
        ((RadioGroup) view("gender_group")).clearCheck();
        click("add_child");
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        // The form stays open after each error.
        assertTrue(screen instanceof AddChildActivity && !screen.isFinishing());
    }

    /**
     * NATIVE graphics mode gives real bitmaps, so the PNGs written and decoded here have true
     * pixels and sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromGalleryAndCamera() throws Exception {
        account("ann@mail.example", "secret1");
        signIn("ann@mail.example", "secret1");
        // Storage permissions are granted up front, so the gallery path needs no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click("camera_text");
        choose("Gallery");
        File picked = photo(File.createTempFile("picked", ".png"), 40);
        // answer takes the app's ACTION_PICK request off the queue and returns the file's uri as
        // the gallery's result.
        answer(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picked)));
        ImageView preview = (ImageView) view("image_preview");
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The 40-pixel gallery picture is shown at its full width.
        assertEquals(40, preview.getDrawable().getIntrinsicWidth());

        click("img_camera");
        choose("Camera");
        // Camera permission has not been granted, so choosing Camera first starts the permission
        // request, which is recorded as a started activity.
        started("android.content.pm.action.REQUEST_PERMISSIONS");
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // With the first permission denied, no camera request may follow, as the next line checks.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult());
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        // peek leaves the camera request queued, so answer can later take it through started.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult().intent;
        // The camera app writes to the uri the app put in EXTRA_OUTPUT; here that means a
        // 160-pixel PNG.
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 160);
        // The camera answers with no data, so the app must read the file at EXTRA_OUTPUT.
        answer(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The 160-pixel picture is shown 20 pixels wide, one eighth of its size.
        assertEquals(20, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    }

    /** Fills the form: name, the birthday picked that many months ago, 62 cm, 6.5 kg; returns it as yyyy-MM-dd. */
    private String fill(String name, int monthsAgo, String gender) {
        type("name", name);
        click("birthday");
        Calendar born = Calendar.getInstance();
        born.add(Calendar.MONTH, -monthsAgo);
        // pickDate takes months 1-12 while Calendar counts from 0, hence the +1.
        pickDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH) + 1, born.get(Calendar.DAY_OF_MONTH));
        type("height", "62");
        type("weight", "6.5");
        click(gender);
        return new SimpleDateFormat("yyyy-MM-dd").format(born.getTime());
    }

    /** The account's first child on the stand-in server: name, gender, height, weight, dob, age. */
    private String child(String auth) throws Exception {
        JSONObject user = call("GET", "parent", auth, null).getJSONObject("content");
        // The first entry of child_ids is the key of the first child in the children object.
        JSONObject c = user.getJSONObject("children").getJSONObject(user.getJSONArray("child_ids").getString(0));
        return c.getString("name") + " " + c.getString("gender") + " " + c.getString("height") + " "
                + c.getString("weight") + " " + c.getJSONObject("dob").getString("$date") + " " + c.getString("age");
    }

    /** The home screen's tab titles, each followed by ";". */
    private String tabs() {
        // The tab layout's first child holds the strip of tab views, one TextView per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) view("tabs")).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.append(((TextView) strip.getChildAt(i)).getText()).append(";");
        }
        return titles.toString();
    }

    /** The screen's latest start of another app's activity, which must have that action. */
    private Intent started(String action) {
        // getNextStartedActivityForResult removes the request from the queue, so each request can
        // be read only once.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        return request;
    }

    /** The other app's answer to the screen's request with that action: OK with data. */
    private void answer(String action, Intent data) {
        // The result is delivered to the current screen, as on returning from the other app.
        shadowOf(screen).receiveResult(started(action), Activity.RESULT_OK, data);
        idle();
    }

    /** Writes a square PNG of that size into the file, as a camera or gallery app would. */
    private File photo(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
