/*
 * Robolectric tests of the results, answered-questions and child-analysis screens. Each test
 * creates Mia's account and stores her answers directly on the API server with PUT calls before
 * signing in, so the app loads them at sign-in; it then opens screens from the drawer and reads
 * RecyclerView rows by resource id name. Colours and row views are resolved by name through
 * Resources.getIdentifier, and server answers are read back to check that a change made in the app
 * was sent.
 */
package com.lanrarel.mychild;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrarel.mychild.homescreen.ResultsActivity;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Results, answered questions, changing an answer and the analysis. Mia is 7 months old: q1-q4 are hers. */
public class ResultsTest extends AppTest {

    /**
     * The resource id names of the two RecyclerViews whose rows these tests read.
     */
    private static final String ANSWERS = "answered_question_container", INFO = "child_info_container";
    /**
     * The auth string passed to call(), set together with childId by signedInWith, so the helpers
     * that call the server work only after it has run.
     */
    private String user;
    private String childId;

    /** Mia's account, her answers given beforehand ("q1:no", "q2:yes"), then signed in at home. */
    private void signedInWith(String... answers) throws Exception {
        user = "mia@mail.example:" + account("mia@mail.example", "secret7", "Mia:7");
        // The child id is the first entry of the parent record's child_ids, since the account has
        // only Mia.
        childId = call("GET", "parent", user, null).getJSONObject("content").getJSONArray("child_ids").getString(0);
        for (String a : answers) {
            // The answers are stored before sign-in so the app loads them along with the user.
            answer(a);
        }
        assertTrue(signIn("mia@mail.example", "secret7") instanceof UpdatedMainActivity);
    }

    /** Stores an answer on the stand-in, as if given on another device: "q4:no". */
    private void answer(String answer) throws Exception {
        // "q4:no" splits into "q4" and "no"; any answer text other than exactly "yes", "YES"
        // included, is stored as false.
        String[] qa = answer.split(":");
        call("PUT", "parent/child/question/update", user, new JSONObject().put("child_id", childId)
                .put("question_id", qa[0]).put("answer", qa[1].equals("yes")));
    }

    /** The shown view described by this text (a toolbar button, a pager page's YES/NO). */
    private View shown(String description) {
        ArrayList<View> found = new ArrayList<>();
        // Several views can share a description, for example the pages a ViewPager keeps built, so
        // only the first one that is shown counts.
        screen.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : found) {
            if (v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("nothing shown is described as " + description);
    }

    /** Waits for the list to fill, then returns its row's view with this id. */
    private TextView row(String list, int row, String id) {
        final RecyclerView rows = (RecyclerView) view(list);
        // The wait needs more than row children, so asking for row 2 waits for at least three
        // laid-out rows; getChildAt counts laid-out children, not adapter positions.
        waitFor(() -> rows.getChildCount() > row);
        return (TextView) rows.getChildAt(row).findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    private String rowText(String list, int row, String id) {
        return row(list, row, id).getText().toString();
    }

    private int colour(String name) {
        return screen.getResources().getColor(screen.getResources().getIdentifier(name, "color", screen.getPackageName()));
    }

    @Test
    public void resultsShowEachAnswerWithTheCommentForItsRating() throws Exception {
        signedInWith("q1:no", "q2:yes", "q3:no");
        drawer("Results");
        follow();
        assertTrue(screen instanceof ResultsActivity);
        assertEquals("Does your baby look at your face when you talk to them?", rowText(ANSWERS, 0, "question"));
        assertEquals("You have answered NO", rowText(ANSWERS, 0, "my_answer"));
        // A NO is drawn in the no_red_color resource and a YES in yes_green_color.
        assertEquals(colour("no_red_color"), row(ANSWERS, 0, "my_answer").getCurrentTextColor());
        // q1 ends at 3 months: a NO at 7 is a flag; q3 (4-8 months) is a precaution; a YES shows the description.
        assertEquals("Not watching faces at this age is worth a visit to your paediatrician soon.", rowText(ANSWERS, 0, "comment"));
        assertEquals("You have answered YES", rowText(ANSWERS, 1, "my_answer"));
        assertEquals(colour("yes_green_color"), row(ANSWERS, 1, "my_answer").getCurrentTextColor());
        assertEquals("Neck muscles grow strong enough to hold the head up in the first months.",
                rowText(ANSWERS, 1, "comment"));
        // The blogs link is hidden for q2's YES and shown for q3's NO.
        assertFalse(row(ANSWERS, 1, "blogs_link").isShown());
        assertEquals("Copy your baby's sounds and give them time to answer back.",
                rowText(ANSWERS, 2, "comment"));
        assertTrue(row(ANSWERS, 2, "blogs_link").isShown());
    }

    @Test
    public void changingAnAnswerSendsItAndTheAnsweredListShowsIt() throws Exception {
        signedInWith("q1:no", "q2:yes");
        drawer("Questions");
        follow();
        assertTrue(screen instanceof AnsweredQuestionActivity);
        assertEquals("You have answered NO", rowText(ANSWERS, 0, "my_answer"));
        clickText("Can your baby hold their head steady when held upright?");
        waitForScreen(TestActivity.class);
        // The NO button's grandparent is taken as its pager page, so the question and the answer
        // are read from that same page and not from another page's copies.
        View page = (View) shown("NO").getParent().getParent();
        assertEquals("Can your baby hold their head steady when held upright?",
                ((TextView) page.findViewById(R.id.question)).getText().toString());
        assertEquals("You have answered YES", ((TextView) page.findViewById(R.id.my_answer)).getText().toString());
        shown("NO").performClick();
        assertEquals("You have answered NO", ((TextView) page.findViewById(R.id.my_answer)).getText().toString());
        // The wait ends once the server stores false; == works because the ternary in serverAnswer
        // boxes the boolean through Boolean.valueOf, which returns the shared Boolean.FALSE, while
        // an unanswered question gives null.
        waitFor(() -> serverAnswer("q2") == Boolean.FALSE);

        screen.onBackPressed();
        waitForScreen(AnsweredQuestionActivity.class);
        // Row 1 is q2, and it now shows the NO that was just sent.
        assertEquals("You have answered NO", rowText(ANSWERS, 1, "my_answer"));
        assertEquals(colour("no_red_color"), row(ANSWERS, 1, "my_answer").getCurrentTextColor());
    }

    private Boolean serverAnswer(String id) {
        try {
            JSONObject answered = call("GET", "parent/child/questions?child_id=" + childId, user, null)
                    .getJSONObject("content").getJSONObject("questions_answered");
            return answered.has(id) ? answered.getJSONObject(id).getBoolean("answer") : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void withNothingAnsweredResultsAndQuestionsSaySo() throws Exception {
        signedInWith();
        drawer("Results");
        // With nothing answered, both drawer items only show a toast and the app stays on home.
        assertEquals("Not answered question", ShadowToast.getTextOfLatestToast());
        drawer("Questions");
        assertEquals("No question to update answer", ShadowToast.getTextOfLatestToast());
        assertTrue(screen instanceof UpdatedMainActivity);
    }

    @Test
    public void analysisWaitsForEveryAnswerThenShowsTheAreasOfConcern() throws Exception {
        signedInWith("q1:no", "q2:no", "q3:yes");
        drawer("Results");
        follow();
        click("analyse");
        waitForScreen(ChildInfoActivity.class);
        // The info rows are the name at 0, the measurements at 1 and the analysis from 2 onwards.
        assertEquals("Mia", rowText(INFO, 0, "name"));
        assertEquals("Female, 7 months.", rowText(INFO, 0, "basic_info"));
        assertEquals("Height  : 70 cms", rowText(INFO, 1, "height"));
        assertEquals("Weight  : 8 kgs", rowText(INFO, 1, "weight"));
        assertFalse(row(INFO, 1, "avg_height").isShown());
        // q4 is still unanswered, so the analysis shows this row in place of any concerns.
        assertEquals("All questions not answered", rowText(INFO, 2, "title"));

        // The answer is stored on the server while the app is open; going back and analysing again
        // picks it up.
        answer("q4:no");
        screen.onBackPressed();
        waitForScreen(ResultsActivity.class);
        click("analyse");
        waitForScreen(ChildInfoActivity.class);
        // q1 (neural) and q2 (physical) are NOs long past their range; q4's NO is still within it.
        assertEquals("Delayed neuro-development", rowText(INFO, 2, "title"));
        assertEquals("Delayed motor coordination", rowText(INFO, 3, "title"));
        // There are four rows: name, measurements and the two concerns, and q4's NO adds none.
        assertEquals(4, ((RecyclerView) view(INFO)).getChildCount());
    }

    @Test
    public void noConcernShowsPerfectAndEditOpensTheForm() throws Exception {
        signedInWith("q1:yes", "q2:yes", "q3:no", "q4:yes");
        drawer("Profile");
        follow();
        // The Profile item shows the same child_info_container rows, and with no concern the
        // analysis row reads "Perfect".
        assertEquals("Perfect", rowText(INFO, 2, "title"));
        click("edit");
        waitForScreen(AddChildActivity.class);
    }
}
