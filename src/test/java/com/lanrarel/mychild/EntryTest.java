/*
 * Each test starts from launch() and either walks the onboarding tour or marks onboarding complete
 * in AppPreference and goes straight to the login screen. Sign-up and email login are driven wrong
 * first, checking each toast, and then right. The server's stored record is read back through
 * call, using the client_key from a direct login. Facebook login is steered through
 * StandInAccount.set, whose profile decides whether sign-up completes or is refused.
 */
package com.lanrarel.mychild;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.facebook.Profile;
import com.facebook.StandInAccount;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Onboarding, the login screen, email sign-up and login, Facebook login: from the app's start. */
public class EntryTest extends AppTest {

    @Test
    public void tourShowsFourPagesThenLoginOpensLoginScreen() {
        // With no onboarding flag stored, the first launch shows the tour.
        assertTrue(launch() instanceof OnboardingActivity);
        click("take_a_tour");
        ViewPager pager = (ViewPager) view("pager");
        String[] titles = {"Read blogs", "Find a doctor", "Keep notes", "Answer screening questions"};
        for (int i = 0; i < 4; i++) {
            // The skip button reads SKIP on the first three pages and LOGIN on the last, so the
            // expected text switches at i = 3.
            assertEquals(i < 3 ? "SKIP" : "LOGIN", text("skip"));
            // A ViewPager keeps neighbouring pages as children too, so only the child on screen is
            // compared with the current title.
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (pager.getChildAt(c).isShown()) {
                    assertEquals(titles[i], ((TextView) pager.getChildAt(c).findViewById(R.id.onboard_title)).getText().toString());
                }
            }
            // Advances one page and then calls idle() before the next page is checked.
            pager.setCurrentItem(i + 1);
            idle();
        }
        click("skip");
        // Tapping LOGIN on the last page opens the login screen and also records onboarding as
        // complete, which is why the next launch skips the tour.
        assertTrue(follow() instanceof LoginActivity);
        assertTrue(new AppPreference(RuntimeEnvironment.getApplication()).getOnboardComplete());
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void onboardingLoginButtonOpensLoginScreen() {
        launch();
        click("login");
        assertTrue(follow() instanceof LoginActivity);
        assertNotNull(((ImageView) view("background")).getDrawable());
        assertTrue(text("info").contains("Terms and Conditions and Privacy Policy."));
        assertTrue(view("facebook_login").isShown() && view("email_login").isShown());
        // The second launch opens login directly, which shows that this button also marks
        // onboarding complete.
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void signUpChecksTheFormThenReachesAddChild() throws Exception {
        // Setting the flag directly skips the tour, so launch opens the login screen.
        new AppPreference(RuntimeEnvironment.getApplication()).setOnboardComplete(true);
        launch();
        click("email_login");
        click("signup");
        type("name", "Cy Roe");
        type("email", "cy@mail.example");
        type("password", "pw123");
        type("confirmpassword", "pw123");
        type("city", "Pune");
        // No gender has been tapped yet, so the form counts as incomplete even though every text
        // field is filled.
        click("proceed");
        assertEquals("Fill all the required fields", ShadowToast.getTextOfLatestToast());
        click("female");
        type("mobilenumber", "5550101");
        // Mobile and gender are now filled, so the only thing left wrong is the confirmation,
        // pw124 against pw123.
        type("confirmpassword", "pw124");
        click("proceed");
        assertEquals("Password mismatch", ShadowToast.getTextOfLatestToast());
        // The mismatch is caught before any request is sent, so the progress bar never appears.
        assertEquals(View.GONE, view("progressBar").getVisibility());
        type("confirmpassword", "pw123");
        click("proceed");
        // A successful sign-up passes through the disclaimer, and a new account without children
        // then goes to AddChildActivity.
        waitForScreen(DisclamerActivity.class);
        click("accept");
        waitForScreen(AddChildActivity.class);
        // Logs in on the server directly to get a client_key, then fetches the parent record with
        // email:key credentials. This confirms that gender, city and mobile were stored, with the
        // tapped "female" saved as Female.
        JSONObject me = call("GET", "parent", "cy@mail.example:" + call("POST", "login", "cy@mail.example:pw123", null)
                .getString("client_key"), null).getJSONObject("content");
        assertEquals("Female Pune 5550101", me.getString("gender") + " " + me.getString("city") + " " + me.getString("mobile"));
    }

    @Test
    public void signUpWithTheServerDownAsksToTryAgain() {
        // fillSignUp leaves a complete, matching form, so only the stopped server can make proceed
        // fail.
        fillSignUp("Cy Roe", "cy@mail.example", "pw123", "Pune", "5550101", "female");
        api.stop();
        click("proceed");
        // The failure arrives asynchronously, so the toast is polled, and the progress bar must be
        // hidden again afterwards.
        waitFor(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(view("progressBar").isShown());
    }

    @Test
    public void signUpWithARegisteredEmailLogsIn() throws Exception {
        // Signing up with an already registered email and its matching password proceeds as a
        // login. Because that account has a child, the flow ends on home rather than
        // AddChildActivity.
        account("dee@mail.example", "pw9", "Ola:12");
        fillSignUp("Dee", "dee@mail.example", "pw9", "Goa", "1", "male");
        click("proceed");
        waitForScreen(DisclamerActivity.class);
        click("accept");
        waitForScreen(UpdatedMainActivity.class);
    }

    /** From the app's start, the sign-up form filled in and a gender tapped, not yet sent. */
    private void fillSignUp(String name, String email, String password, String city, String mobile, String gender) {
        new AppPreference(RuntimeEnvironment.getApplication()).setOnboardComplete(true);
        launch();
        click("email_login");
        click("signup");
        // Confirm password is given the same value as password, so a form built here never fails
        // on a mismatch.
        for (String[] field : new String[][]{{"name", name}, {"email", email}, {"password", password},
                {"confirmpassword", password}, {"city", city}, {"mobilenumber", mobile}}) {
            type(field[0], field[1]);
        }
        // gender is the id name of the button to tap, such as "female" or "male".
        click(gender);
    }

    @Test
    public void emailLoginChecksFieldsAndShowsTheServersRefusal() throws Exception {
        account("eve@mail.example", "right1", "Kai:10");
        new AppPreference(RuntimeEnvironment.getApplication()).setOnboardComplete(true);
        launch();
        click("email_login");
        click("proceed");
        // Empty fields are checked first, before the email format.
        assertEquals("Fill all the required feilds", ShadowToast.getTextOfLatestToast());
        type("email_id", "eve@mail");
        type("password", "wrong1");
        click("proceed");
        // eve@mail is rejected synchronously, since no waitFor is needed for this toast.
        assertEquals("Enter a valid email id", ShadowToast.getTextOfLatestToast());
        type("email_id", "eve@mail.example");
        click("proceed");
        // With a well-formed email and the wrong password, the refusal comes back asynchronously,
        // so the toast is awaited. The progress bar must then be hidden.
        waitFor(() -> "Incorrect email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(view("progressBar").isShown());
        type("password", "right1");
        click("proceed");
        waitForScreen(DisclamerActivity.class);
        click("accept");
        waitForScreen(UpdatedMainActivity.class);
    }

    @Test
    public void facebookLoginSignsUpTheAccountOrDoesNothingWithout() throws Exception {
        new AppPreference(RuntimeEnvironment.getApplication()).setOnboardComplete(true);
        launch();
        click("facebook_login");
        // With no Facebook account set, the tap leaves the login screen in place with no progress
        // shown. The server's login answer proves that no fay account was created.
        assertTrue(follow() instanceof LoginActivity);
        assertFalse(view("progressBar").isShown());
        assertEquals("Email not registered", call("POST", "login", "fay@mail.example:12345678", null).getString("content"));

        // The Facebook data now carries an email, so the same tap signs up a new parent.
        StandInAccount.set(new Profile("fb-7", "Fay Ng"), new JSONObject().put("id", "fb-7").put("name", "Fay Ng")
                .put("email", "fay@mail.example").put("gender", "female"));
        click("facebook_login");
        waitForScreen(DisclamerActivity.class);
        click("accept");
        waitForScreen(AddChildActivity.class);
        // Facebook sign-up stores the account with the password 12345678, which this login depends
        // on. The profile name is stored as firstname and the profile id as fb_id.
        JSONObject me = call("GET", "parent", "fay@mail.example:" + call("POST", "login", "fay@mail.example:12345678", null)
                .getString("client_key"), null).getJSONObject("content");
        assertEquals("Fay Ng fb-7", me.getString("firstname") + " " + me.getString("fb_id"));
    }

    @Test
    public void facebookAccountWithoutEmailIsToldWhySignUpFailed() throws Exception {
        new AppPreference(RuntimeEnvironment.getApplication()).setOnboardComplete(true);
        launch();
        // The Facebook data has no email, so sign-up is refused with a toast and the progress bar
        // is hidden again.
        StandInAccount.set(new Profile("fb-8", "Gus Poe"), new JSONObject().put("id", "fb-8").put("name", "Gus Poe")
                .put("gender", "male"));
        click("facebook_login");
        waitFor(() -> "Email and password are required".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(view("progressBar").isShown());
    }
}
