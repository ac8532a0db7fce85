/*
 * Tests the home screen reached through home(), which creates a two-child account and checks that
 * sign-in lands on UpdatedMainActivity. Each child has its own tab. card(), in() and questions()
 * search only the tab on screen, so every lookup follows the tab that clickText last chose.
 * Results are checked three ways: in the views, in the User cached under "user" by CachingObj, and
 * in the server's records fetched through call with the key that home() returns. Many steps use
 * waitFor because questions, blogs and refreshes fill in asynchronously.
 */
package com.lanrarel.mychild;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.StandInAccount;
import com.facebook.login.widget.ProfilePictureView;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.homescreen.NotificationActivity;
import com.lanrarel.mychild.homescreen.ResultsActivity;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.services.MyInstanceIDListenerService;
import com.lanrarel.mychild.services.RegistrationIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen of a user with two children: its tabs and its four cards, the FAB and the menu. */
public class HomeTest extends AppTest {

    /** Signs in a user with children Mia (7 months) and Leo (20 months); returns the client key. */
    private String home() throws Exception {
        // The returned client key is what tests pass as email:key when they query the server
        // themselves.
        String key = account("ann@mail.example", "secret1", "Mia:7", "Leo:20");
        assertTrue(signIn("ann@mail.example", "secret1") instanceof UpdatedMainActivity);
        return key;
    }

    @Test
    public void oneTabPerChildTitledWithItsName() throws Exception {
        home();
        // The tab strip's first child holds one view per tab, so its child count equals the number
        // of children.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view("tabs")).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Mia", ((TextView) tabs.getChildAt(0)).getText().toString());
        // Mia's tab lists four questions and Leo's lists seven, and these counts tell the two
        // question lists apart.
        waitFor(() -> questions().getChildCount() == 4);
        clickText("Leo");
        waitFor(() -> questions().getChildCount() == 7);
    }

    @Test
    public void answeringEveryQuestionOffersTheResults() throws Exception {
        String key = home();
        waitFor(() -> questions().getChildCount() == 4);
        // Each pass answers the top question. left is the number still open afterwards: 3, 2, 1,
        // then 0. At 0 the card shows check_results in place of the list.
        for (int left = 3; left >= 0; left--) {
            // The lambda needs an effectively final copy of left.
            final int now = left;
            questions().getChildAt(0).findViewById(R.id.yes).performClick();
            waitFor(() -> now == 0 ? in(card(0), "check_results").isShown() : questions().getChildCount() == now);
        }
        // Mia is the first child in the cached User, and her id is used to ask the server which
        // answers it recorded.
        String mia = ((User) CachingObj.readObject(screen, "user")).getChildren().get(0).getId();
        JSONObject answered = call("GET", "parent/child/questions?child_id=" + mia, "ann@mail.example:" + key, null)
                .getJSONObject("content").getJSONObject("questions_answered");
        // All four answers reached the server, one key each in questions_answered.
        assertEquals(4, answered.length());
        clickText("Leo");
        waitFor(() -> questions().getChildCount() == 7);
        // Answering No also removes the question, so Leo's count drops from 7 to 6.
        questions().getChildAt(0).findViewById(R.id.no).performClick();
        waitFor(() -> questions().getChildCount() == 6);
        // After a relaunch the shown tab is Mia's, since Leo still has six questions open. Her
        // card still offers results, so the answers survive a restart.
        launch();
        waitFor(() -> in(card(0), "check_results").isShown());
        // The view that is clicked has the id checkResults, which is different from the
        // check_results view waited on above.
        in(card(0), "checkResults").performClick();
        waitForScreen(ResultsActivity.class);
    }

    @Test
    public void blogsCardShowsTheFirstTwoBlogsAndOpensThem() throws Exception {
        home();
        // The first blog shows in first_title and the second in title. Waiting on the first title
        // covers the asynchronous blog load.
        waitFor(() -> ((TextView) in(card(1), "first_title")).getText().toString().equals("Talking with your newborn"));
        assertEquals("Sharing attention", ((TextView) in(card(1), "title")).getText().toString());
        in(card(1), "second_blog").performClick();
        waitForScreen(BlogDetailViewUpdatedActivity.class);
        assertEquals("Sharing attention", text("blog_title"));
        back();
        in(card(1), "view_all").performClick();
        // View all opens the blog list with type 1 in its blogs_bundle extra.
        assertEquals(1, waitForScreen(BlogActivity.class).getIntent().getBundleExtra("blogs_bundle").getInt("type"));
    }

    @Test
    public void notesAreKeptOnEachChildAndShownOnItsCard() throws Exception {
        home();
        in(card(2), "view_all").performClick();
        // With no notes yet, view all only shows a toast.
        assertEquals("No saved notes", ShadowToast.getTextOfLatestToast());
        // The floating button's add_note action opens the note form for the shown tab, Mia, and
        // addNote fills it in and saves it.
        fab("add_note");
        addNote("Fever", "38.5 at night");
        assertEquals("Fever", ((TextView) in(card(2), "first_title")).getText().toString());
        clickText("Leo");
        // After switching to Leo, the note is added from the card's own add_note button instead of
        // the floating button.
        in(card(2), "add_note").performClick();
        addNote("Teeth", "First tooth");
        assertEquals("Teeth", ((TextView) in(card(2), "first_title")).getText().toString());
        // The cached User keeps each note under its own child, with index 0 for Mia and index 1
        // for Leo.
        User user = (User) CachingObj.readObject(screen, "user");
        assertEquals("Fever", user.getChildren().get(0).getSavedNoteLIst().get(0).getHeading());
        assertEquals("First tooth", user.getChildren().get(1).getSavedNoteLIst().get(0).getDesc());
        sentToTheAppOnly("NOTE_ADDED");
        in(card(2), "view_all").performClick();
        // View all now opens NoteActivity with the shown child, Leo, in its child extra.
        assertEquals("Leo", ((Child) waitForScreen(NoteActivity.class)
                .getIntent().getSerializableExtra("child")).getName());
    }

    @Test
    public void doctorsCardExploreAllOpensTheSpecialities() throws Exception {
        home();
        in(card(3), "view_all").performClick();
        assertTrue(waitForScreen(DoctorsListActivity.class).getIntent().getBooleanExtra("all", false));
    }

    @Test
    public void refreshAndNotifications() throws Exception {
        String key = home();
        // Before any push arrives, the notification item only shows a toast.
        menu("notification");
        assertEquals("No notifications", ShadowToast.getTextOfLatestToast());
        // A push of type update that names Mia's child id gives the notification item something to
        // open.
        push(new JSONObject().put("type", "update")
                .put("child_id", ((User) CachingObj.readObject(screen, "user")).getChildren().get(0).getId()).toString());
        menu("notification");
        waitForScreen(NotificationActivity.class);
        back();

        in(card(2), "add_note").performClick();
        addNote("Fever", "38.5 at night");
        // A third child, Zoe, is added on the server without the app taking part, so only refresh
        // can bring it in.
        call("POST", "parent/child", "ann@mail.example:" + key, new JSONObject().put("name", "Zoe")
                .put("height", "50").put("weight", "3").put("gender", "Female").put("dob", "01/01/2024"));
        menu("refresh");
        // Refresh reloads the children, so the tab strip grows to three.
        waitFor(() -> ((ViewGroup) ((ViewGroup) follow().findViewById(R.id.tabs)).getChildAt(0)).getChildCount() == 3);
        // The note added before the refresh is still shown after it.
        assertEquals("Fever", ((TextView) in(card(2), "first_title")).getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensOrSayWhyNot() throws Exception {
        home();
        // Before any answer or note exists, Questions, Results and Notes each refuse with a toast
        // instead of opening.
        drawer("Questions");
        assertEquals("No question to update answer", ShadowToast.getTextOfLatestToast());
        drawer("Results");
        assertEquals("Not answered question", ShadowToast.getTextOfLatestToast());
        drawer("Notes");
        assertEquals("Not saved any notes", ShadowToast.getTextOfLatestToast());
        waitFor(() -> questions().getChildCount() == 4);
        // One answer and one note are enough for those three items to open their screens in the
        // loop below.
        questions().getChildAt(0).findViewById(R.id.no).performClick();
        waitFor(() -> questions().getChildCount() == 3);
        in(card(2), "add_note").performClick();
        addNote("Fever", "38.5 at night");
        // screens and items are parallel arrays, and items[i] must open screens[i].
        Class<?>[] screens = {AnsweredQuestionActivity.class, ResultsActivity.class, NoteActivity.class,
                BlogActivity.class, DoctorsListActivity.class, ChildInfoActivity.class, DisclamerActivity.class, AboutActivity.class};
        String[] items = {"Questions", "Results", "Notes", "Blogs", "Find a doctor", "Profile", "Disclaimer", "About us"};
        for (int i = 0; i < items.length; i++) {
            drawer(items[i]);
            waitForScreen(screens[i].asSubclass(android.app.Activity.class));
            // Indices 0 to 5 except 4, which are Questions, Results, Notes, Blogs and Profile,
            // pass the current child, Mia, in the child extra. Find a doctor, Disclaimer and About
            // us do not.
            if (i < 6 && i != 4) {
                assertEquals("Mia", ((Child) screen.getIntent().getSerializableExtra("child")).getName());
            }
            back();
        }
        drawer("Terms and policies");
        // Terms and policies leaves the app through an ACTION_VIEW intent rather than opening an
        // in-app screen.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        drawer("Home");
        assertTrue(view("viewpager").isShown() && !view("drawer_layout").findViewById(R.id.nav_view).isShown());
        openDrawer();
        // Back with the drawer open closes the drawer and does not finish the activity.
        back();
        assertTrue(!screen.isFinishing() && !view("drawer_layout").findViewById(R.id.nav_view).isShown());
    }

    @Test
    public void logoutAsksFirstThenSignsOut() throws Exception {
        home();
        openDrawer();
        click("logout");
        // Cancel in the confirmation dialog keeps the session, and the cached user is still
        // present.
        clickText("Cancel");
        assertTrue(follow() instanceof UpdatedMainActivity && CachingObj.readObject(screen, "user") != null);
        click("logout");
        clickText("OK");
        assertTrue(follow() instanceof LoginActivity);
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void homeWithNoStoredUserAsksToSignInAgain() throws Exception {
        home();
        // With the cached user cleared, a new home screen shows a dialog whose OK button leads to
        // login.
        CachingObj.writeObject(screen, "user", null);
        screen.startActivity(new Intent(screen, UpdatedMainActivity.class));
        follow();
        clickText("OK");
        assertTrue(follow() instanceof LoginActivity);
    }

    @Test
    public void facebookUserSeesTheirPictureAndLogsOutOfFacebook() throws Exception {
        // The Facebook parent is created on the server directly, with fb_id fb-7 and the password
        // 12345678, and given a child, so the Facebook login ends on home.
        call("POST", "parent", null, new JSONObject().put("email", "fay@mail.example").put("password", "12345678")
                .put("first_name", "Fay Ng").put("fb_id", "fb-7").put("city", "Pune"));
        String key = call("POST", "login", "fay@mail.example:12345678", null).getString("client_key");
        call("POST", "parent/child", "fay@mail.example:" + key, new JSONObject().put("name", "Mia")
                .put("height", "50").put("weight", "3").put("gender", "Female").put("dob", "01/01/2024"));
        StandInAccount.set(new Profile("fb-7", "Fay Ng"), new JSONObject().put("id", "fb-7").put("name", "Fay Ng")
                .put("email", "fay@mail.example").put("gender", "female"));
        new AppPreference(RuntimeEnvironment.getApplication()).setOnboardComplete(true);
        launch();
        click("facebook_login");
        waitForScreen(DisclamerActivity.class);
        click("accept");
        waitForScreen(UpdatedMainActivity.class);
        openDrawer();
        assertEquals("Fay Ng", text("name"));
        // The drawer shows the Facebook picture for fb-7 through ProfilePictureView and hides the
        // ordinary profile image.
        assertEquals("fb-7", ((ProfilePictureView) view("selection_profile_pic")).getProfileId());
        assertTrue(view("selection_profile_pic").isShown() && !view("profile_image_iv").isShown());
        click("logout");
        clickText("OK");
        assertTrue(follow() instanceof LoginActivity);
        // Logging out also clears the Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void pushTokenIsSentToTheServerOnce() throws Exception {
        home();
        // Signing in queues RegistrationIntentService, and the test runs it directly with that
        // queued intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, start).create().startCommand(0, 1);
        AppPreference prefs = new AppPreference(RuntimeEnvironment.getApplication());
        waitFor(() -> prefs.getGCMTokenBooleanStatus());
        // Once the token is sent, the status flag is true and the stored token is no longer "no".
        assertFalse(prefs.getGcmToken().equals("no"));
        // Started services are cleared so that the relaunch shows only what it starts itself:
        // MyInstanceIDListenerService rather than another registration.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        launch();
        assertEquals(MyInstanceIDListenerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** The shown tab's card (0 questions, 1 blogs, 2 notes, 3 doctors). */
    private View card(int card) {
        ViewGroup pager = (ViewGroup) view("viewpager");
        // The pager also holds neighbouring tabs, so only the child on screen is searched.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).isShown()) {
                // getChildAt returns null if the card list has not laid out that position yet.
                return ((ViewGroup) pager.getChildAt(i).findViewById(R.id.my_recycler_view)).getChildAt(card);
            }
        }
        // Reached only when no tab is visible, for example while another activity is in front.
        throw new AssertionError("no tab shown");
    }

    private View in(View parent, String idName) {
        // Turns an id name into its resource id at run time, so views are found by string as with
        // view().
        return parent.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
    }

    private ViewGroup questions() {
        return (ViewGroup) in(card(0), "question_view_list");
    }

    private void addNote(String title, String text) {
        type("title", title);
        type("desc", text);
        click("add_note");
        // Every addNote expects the success toast, so a rejected note fails the test here.
        assertEquals("Note Added successfully", ShadowToast.getTextOfLatestToast());
    }
}
