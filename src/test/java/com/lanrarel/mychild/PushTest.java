/*
 * Robolectric tests that send GCM broadcasts to the app's registered receiver and check what
 * follows: notifications posted, the screens their taps open, the cached user's notification list
 * and the answers stored on the API server. Messages are JSON strings carrying a type, a child id
 * and extra fields, and pushes that name an unknown child or no child must post nothing. The tests
 * then go from the notifications list into the question, precautions, blog and child-update
 * screens, reading server state back through call() with the account's auth string and checking
 * the cached user.
 */
package com.lanrarel.mychild;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lanrarel.mychild.homescreen.NotificationActivity;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.User;
import com.localytics.android.Localytics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as GCM delivers them, the notifications list and the screens they open. */
public class PushTest extends AppTest {

    /** Broadcasts a GCM intent to the receiver the manifest registers. */
    private void gcm(String action, String extra, String value) {
        // The action is appended to "com.google.android.c2dm.intent.", so "RECEIVE" and
        // "REGISTRATION" give the two intents; idle() lets the receiver and any work it posts
        // finish before the checks run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent." + action)
                .putExtra(extra, value));
        idle();
    }

    private void push(String type, String childId, String more) {
        // The JSON is built by concatenation, so more must begin with a comma: push("blog", "c1",
        // ",\"blog_id\":\"b5\"") yields {"type":"blog","child_id":"c1","blog_id":"b5"}. Nothing is
        // escaped, so values must not contain quotes.
        gcm("RECEIVE", "message", "{\"type\":\"" + type + "\",\"child_id\":\"" + childId + "\"" + more + "}");
    }

    private User user() {
        // The cache is read through the application rather than the current screen, which changes
        // as the tests move between activities.
        return (User) CachingObj.readObject(RuntimeEnvironment.getApplication(), "user");
    }

    /** From home, the menu's notifications item, then a tap on the row with this title. */
    private void openFromList(String title) {
        menu("notification");
        waitForScreen(NotificationActivity.class);
        clickText(title);
        // follow() moves screen on to the activity that the tapped row started.
        follow();
    }

    /** The child's stored answer to a question on the stand-in: "true", "false" or "". */
    private String answer(String auth, String childId, String questionId) {
        try {
            JSONObject answer = call("GET", "parent/child/questions?child_id=" + childId, auth, null)
                    .getJSONObject("content").getJSONObject("questions_answered").optJSONObject(questionId);
            // A question with no stored answer gives "", and optString also gives "" when the
            // answer field is missing.
            return answer == null ? "" : answer.optString("answer");
        } catch (Exception e) {
            // Checked exceptions are rethrown as an AssertionError, so the method needs no throws
            // clause and can sit inside the waitFor lambdas below.
            throw new AssertionError(e);
        }
    }

    @Test
    public void pushesPostNotificationsThatOpenTheirScreens() throws Exception {
        account("ann@mail.example", "secret1", "Mia:7");
        signIn("ann@mail.example", "secret1");
        String mia = user().getChildren().get(0).getId();
        gcm("REGISTRATION", "registration_id", "token-1");
        // A RECEIVE carrying "ll" instead of "message" is recorded by Localytics as a campaign and
        // adds no notification, which is why only three are counted at the end.
        gcm("RECEIVE", "ll", "campaign-7");
        assertTrue(Localytics.getRecorded().contains("pushRegistrationId token-1"));
        assertTrue(Localytics.getRecorded().contains("push campaign-7"));

        // Each push type leads somewhere different: a question goes home and adds its id to the
        // child's unanswered ids, a blog opens its detail and stores the blog id first, and an
        // update opens AddChildActivity with the name filled in.
        push("question", mia, ",\"question_id\":\"q8\"");
        assertEquals("New question arrived", tapNotification());
        assertTrue(screen instanceof UpdatedMainActivity);
        assertTrue(user().getChildren().get(0).getQuestionDetails().getQuestionsUnAnsweredIds().contains("q8"));

        push("blog", mia, ",\"blog_id\":\"b5\",\"title\":\"Reading together\"");
        assertEquals("Reading together", tapNotification());
        assertTrue(screen instanceof BlogDetailViewNotificationActivity);
        assertEquals("b5", user().getChildren().get(0).getBlogIds().get(0));

        push("update", mia, "");
        assertEquals("Update child please", tapNotification());
        assertTrue(screen instanceof AddChildActivity);
        assertEquals("Mia", text("name"));
        assertEquals(3, user().getNotifications().size());
    }

    @Test
    public void pushesForNoKnownChildPostNothing() throws Exception {
        account("ann@mail.example", "secret1", "Mia:7");
        signIn("ann@mail.example", "secret1");
        // An empty registration id is never recorded; the check below confirms that no
        // pushRegistrationId entry appears.
        gcm("REGISTRATION", "registration_id", "");
        push("question", "c99", ",\"question_id\":\"q8\"");
        push("blog", "c99", ",\"blog_id\":\"b5\",\"title\":\"Reading together\"");
        push("update", "c99", "");
        // This message has no child_id at all, unlike the three before it, which name a child the
        // account does not have.
        gcm("RECEIVE", "message", "{\"type\":\"question\",\"question_id\":\"q8\"}");
        assertTrue(posted().isEmpty());
        assertFalse(Localytics.getRecorded().toString().contains("pushRegistrationId"));
        // The count stays at the single notification the user already had after sign-in, so none
        // of these broadcasts added one.
        assertEquals(1, user().getNotifications().size());
    }

    @Test
    public void questionFromTheListIsAnsweredForItsChild() throws Exception {
        // The value account() returns, joined to the email, forms the auth string that call()
        // uses; Leo, at 20 months, is child index 1.
        String auth = "ann@mail.example:" + account("ann@mail.example", "secret1", "Mia:7", "Leo:20");
        signIn("ann@mail.example", "secret1");
        final String leo = user().getChildren().get(1).getId();
        push("question", leo, ",\"question_id\":\"q6\"");
        openFromList("New question arrived");
        // The question text arrives asynchronously, so the test waits for it.
        waitFor(() -> text("question").equals("Does your child say at least two or three words?"));

        click("no");
        waitForScreen(Precautions.class);
        assertEquals("Relevant blogs for you", text("toolbar_title"));
        waitFor(() -> ((RecyclerView) view("blogs_container")).getChildCount() == 2);
        clickText("Reading together");
        follow();
        assertEquals("Reading together", text("blog_title"));
        back();
        // The NO is stored as "false" under Leo's id, so the answer goes to the child the push
        // named and not to the first child.
        assertEquals("false", answer(auth, leo, "q6"));
        screen.onBackPressed();
        // Back from Precautions returns to TestNotificationActivity, where the question can be
        // answered again.
        assertTrue(follow() instanceof TestNotificationActivity);
        click("yes");
        waitFor(() -> answer(auth, leo, "q6").equals("true"));
        assertEquals("You have answered YES", text("my_answer"));
        // With the API stopped, NO fails with a toast and the shown answer stays YES, so the
        // screen changes only after the server accepts an answer.
        api.stop();
        click("no");
        waitFor(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("You have answered YES", text("my_answer"));

        back();
        // The reset stops the earlier failure toast from satisfying the wait below.
        ShadowToast.reset();
        openFromList("New question arrived");
        waitFor(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void childUpdatedFromTheList() throws Exception {
        String auth = "ann@mail.example:" + account("ann@mail.example", "secret1", "Mia:7", "Leo:20");
        signIn("ann@mail.example", "secret1");
        String leo = user().getChildren().get(1).getId();
        push("update", leo, "");
        // The cache is given an image after the push arrives and before the screen opens, to check
        // that an update keeps fields the form does not show.
        User cached = user();
        cached.getChildren().get(1).setImageType(1);
        cached.getChildren().get(1).setImagePath("/photos/leo.jpg");
        CachingObj.writeObject(RuntimeEnvironment.getApplication(), "user", cached);
        openFromList("Update child please");
        assertTrue(screen instanceof UpdateThroughNotificationChildActivity);
        assertEquals("Leo", text("name"));
        assertEquals("Update", text("add_child"));

        type("name", "");
        click("add_child");
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        type("name", "Leon");
        type("weight", "12");
        click("add_child");
        waitForScreen(UpdatedMainActivity.class);
        assertEquals("Child updated successfully", ShadowToast.getTextOfLatestToast());
        // The server now holds the new name, and the weight as the string "12".
        JSONObject stored = call("GET", "parent/child?child_id=" + leo, auth, null).getJSONObject("content");
        assertEquals("Leon", stored.getString("name"));
        assertEquals("12", stored.getString("weight"));
        assertEquals("Leon", user().getChildren().get(1).getName());
        // The cached image path is kept, and the other child is left untouched.
        assertEquals("/photos/leo.jpg", user().getChildren().get(1).getImagePath());
        assertEquals("Mia", user().getChildren().get(0).getName());
    }

    @Test
    public void disclaimerAndAboutFromTheDrawer() throws Exception {
        account("ann@mail.example", "secret1", "Mia:7");
        signIn("ann@mail.example", "secret1");
        // Clicking android.R.id.home opens the drawer on home; on the disclaimer screen the same
        // item leads back home.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        clickText("Disclaimer");
        assertTrue(follow() instanceof DisclamerActivity);
        assertEquals("Disclaimer", text("toolbar_title"));
        assertFalse(view("accept").isShown());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(follow() instanceof UpdatedMainActivity);

        shadowOf(screen).clickMenuItem(android.R.id.home);
        clickText("About us");
        assertTrue(follow() instanceof AboutActivity);
        assertEquals("About us", text("toolbar_title"));
    }
}
