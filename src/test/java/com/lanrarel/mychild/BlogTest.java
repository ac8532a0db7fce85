package com.lanrarel.mychild;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanrarel.mychild.fragments.BlogFragment;
import com.lanrarel.mychild.homescreen.ResultsActivity;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlogTest extends AppTest {

    /** The drawer's Blogs item lists the child's blogs by id, with the image or the placeholder. */
    @Test
    public void blogListShowsTheChildsBlogs() throws Exception {
        // account makes Mia's birthday seven months and one day before today.
        account("bo@mail.example", "secret2", "Mia:7");
        signIn("bo@mail.example", "secret2");
        openBlogs();
        assertEquals("Blogs", text("toolbar_title"));
        // Mia (7 months) is eligible for q1-q4, whose blogs are b1, b2, b3, b4 and b6.
        assertEquals(5, list().getChildCount());
        // Rows are read by their position in the RecyclerView. The star test below shows that row
        // 0 holds blog b1.
        assertEquals("Talking with your newborn", rowText(0, R.id.title));
        assertEquals("Bonding", rowText(0, R.id.category));
        // The app shows dates as month abbreviation, day and year, joined by slashes.
        assertEquals("Jan/12/2016", rowText(0, R.id.time));
        // The picture arrives asynchronously, so the test polls the top-left pixel until the
        // downloaded image replaces what was shown first.
        waitFor(() -> colour(row(0, R.id.image)) == 0xff7fb3d5);
        // Row 1 must show the R.drawable.blogs placeholder rather than a download;
        // getCreatedFromResId tells which resource the drawable was made from.
        assertEquals(R.drawable.blogs, shadowOf(((ImageView) row(1, R.id.image)).getDrawable()).getCreatedFromResId());
    }

    /** Blog lists made one after the other, as a pager makes its pages, each list their own child's blogs. */
    @Test
    public void blogListsMadeTogetherKeepTheirOwnChild() throws Exception {
        // Leo is a second child whose fragment is made right after Mia's. Making his fragment must
        // not change what Mia's fragment shows.
        account("hu@mail.example", "secret8", "Mia:7", "Leo:20");
        signIn("hu@mail.example", "secret8");
        openBlogs();
        // Both newInstance calls run before Mia's fragment is attached. Mia's list must still
        // count her five blogs, so nothing the second call sets may reach the first fragment.
        BlogFragment mias = BlogFragment.newInstance(cachedChild(0));
        // Leo's fragment is made but never shown; only its creation matters.
        BlogFragment.newInstance(cachedChild(1));
        ((FragmentActivity) screen).getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_layout, mias).commit();
        // The replace swaps root_layout's content for Mia's fragment. The wait covers both the
        // commit and the list's loading.
        waitFor(() -> mias.getView() != null && list().getChildCount() > 0);
        assertEquals(5, list().getChildCount());
    }

    /** The star saves and unsaves a blog in the cached child; a saved blog shows as saved. */
    @Test
    public void starSavesAndUnsavesTheBlog() throws Exception {
        account("cy@mail.example", "secret3", "Mia:7", "Leo:20");
        signIn("cy@mail.example", "secret3");
        openBlogs();
        // The assertions follow the click with no idle or wait, so both the toast and the cached
        // save are expected at once.
        row(0, R.id.save).performClick();
        assertEquals("Blog saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("b1", cachedChild(0).getSavedBlogList().get(0).getBlog_id());
        // Confirms that the save went to the first child, Mia, and not to Leo.
        assertEquals("Mia", cachedChild(0).getName());
        // onBackPressed is called directly; the follow inside waitForScreen then plays the finish
        // and resumes the home screen.
        screen.onBackPressed();
        waitForScreen(UpdatedMainActivity.class);
        openBlogs();
        // The reopened list takes its saved state from the cache, so row 0's star is checked and
        // row 1's is not.
        assertTrue(((ToggleButton) row(0, R.id.save)).isChecked());
        assertFalse(((ToggleButton) row(1, R.id.save)).isChecked());
        // A click on a checked star unsaves the blog. The saved list becomes empty because b1 was
        // its only entry.
        row(0, R.id.save).performClick();
        assertEquals("Blog removed from saved list", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cachedChild(0).getSavedBlogList().size());
    }

    /** BlogActivity with type 2 (only the unused HomeFragment's tile starts it) lists the handed-on child's saved blogs. */
    @Test
    public void savedLinksListTheChildsSavedBlogs() throws Exception {
        account("di@mail.example", "secret4", "Mia:7");
        signIn("di@mail.example", "secret4");
        openSavedLinks();
        assertEquals("Saved Links", text("toolbar_title"));
        // No blog has been saved yet, so the saved-links list has no rows.
        assertEquals(0, list().getChildCount());
        back();
        openBlogs();
        // Saves row 2; the assertions further down show that this is Tummy time basics.
        row(2, R.id.save).performClick();
        back();
        openSavedLinks();
        assertEquals(1, list().getChildCount());
        assertEquals("Tummy time basics", rowText(0, R.id.title));
        // The star is hidden in the saved-links mode.
        assertFalse(row(0, R.id.save).isShown());
        // clickText climbs from the title's TextView to its clickable row, which opens the detail
        // screen.
        clickText("Tummy time basics");
        waitForScreen(BlogDetailViewUpdatedActivity.class);
        assertEquals("Tummy time basics", text("blog_title"));
    }

    /** A home card opens the blog's detail; "Read more" opens its source page when it has one. */
    @Test
    public void detailShowsTheBlogAndReadMoreOpensItsSource() throws Exception {
        account("ed@mail.example", "secret5", "Mia:7");
        signIn("ed@mail.example", "secret5");
        // Tapping a home card's title opens BlogDetailViewUpdatedActivity.
        clickText("Talking with your newborn");
        waitForScreen(BlogDetailViewUpdatedActivity.class);
        assertEquals("Talking with your newborn", text("blog_title"));
        assertTrue(text("content").startsWith("Newborns learn by watching"));
        assertEquals("Written by Meera Rao", text("author"));
        assertEquals("Jan/12/2016", text("date"));
        waitFor(() -> colour(view("main_imageview_placeholder")) == 0xff7fb3d5);
        // Read more starts the in-app WebView screen for the blog's source page.
        click("more");
        waitForScreen(BlogDetailViewActivity.class);
        assertEquals("Blog", text("toolbar_title"));
        assertEquals(api.baseUrl().replace("api/", "pages/b1.html"), shadowOf((WebView) view("webview")).getLastLoadedUrl());
        back();
        // back() returns to the detail screen; the detail's own back button then finishes it, back
        // to home.
        click("back");
        waitForScreen(UpdatedMainActivity.class);
        clickText("Sharing attention");
        waitForScreen(BlogDetailViewUpdatedActivity.class);
        // This blog has no source page, so Read more starts no screen and the detail stays on top.
        click("more");
        assertTrue(follow() instanceof BlogDetailViewUpdatedActivity);
        click("back");
        waitForScreen(UpdatedMainActivity.class);
        // The wait covers the doctor search request, which must finish before the book button
        // shows.
        clickText("Pediatrician");
        waitFor(() -> follow() instanceof DoctorsListActivity && view("book").isShown());
        click("book");
        waitForScreen(BlogDetailViewActivity.class);
        assertEquals("Book an appointment", text("toolbar_title"));
        assertTrue(shadowOf((WebView) view("webview")).getLastLoadedUrl().startsWith(doctors.baseUrl() + "practice/"));
    }

    /** A NO row's blogs link lists the question's blogs; ids the server does not know give "No blogs". */
    @Test
    public void relevantBlogsForANoAnswer() throws Exception {
        // The NO answer is stored on the server before sign-in, so the app receives it with the
        // user.
        String key = account("fa@mail.example", "secret6", "Mia:7");
        // child_ids gives Mia's server id, which the answer update requires.
        String childId = call("GET", "parent", "fa@mail.example:" + key, null).getJSONObject("content")
                .getJSONArray("child_ids").getString(0);
        call("PUT", "parent/child/question/update", "fa@mail.example:" + key, new JSONObject()
                .put("child_id", childId).put("question_id", "q1").put("answer", false));
        signIn("fa@mail.example", "secret6");
        drawer("Results");
        waitForScreen(ResultsActivity.class);
        openRelevantBlogs();
        assertEquals("Relevant blogs for you", text("toolbar_title"));
        assertEquals("Talking with your newborn", rowText(0, R.id.title));
        assertEquals("Sharing attention", rowText(1, R.id.title));
        // This save must still show after Precautions is reopened.
        row(1, R.id.save).performClick();
        screen.onBackPressed();
        waitForScreen(ResultsActivity.class);
        openRelevantBlogs();
        assertTrue(((ToggleButton) row(1, R.id.save)).isChecked());
        screen.onBackPressed();
        // Both id lists name only blogs the server lacks: one unknown id, then two. Each time
        // Precautions must toast "No blogs" and fall back to results.
        for (String ids : new String[]{"b99", "b98,b99"}) {
            // Clearing the toast keeps the wait from passing on the previous round's toast.
            ShadowToast.reset();
            // Precautions is started directly, since no results row carries these ids.
            waitForScreen(ResultsActivity.class).startActivity(new Intent(screen, Precautions.class)
                    .putExtra("blogIds", ids).putExtra("tag", "neural").putExtra("child", cachedChild(0)));
            waitFor(() -> follow() instanceof ResultsActivity && "No blogs".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** A blog notification opens the blog by id; its back arrow opens home when it is not running. */
    @Test
    public void blogNotificationOpensTheBlog() throws Exception {
        account("gu@mail.example", "secret7", "Mia:7");
        signIn("gu@mail.example", "secret7");
        String childId = cachedChild(0).getId();
        // Finishing home and following empties the stack, so no screen of the app is running when
        // the notification is tapped.
        screen.finish();
        follow();
        // The pushed JSON is of type blog and carries the child and blog ids; tapNotification then
        // taps the latest notification posted.
        push(new JSONObject().put("type", "blog").put("child_id", childId).put("blog_id", "b3")
                .put("title", "New blog").toString());
        tapNotification();
        waitForScreen(BlogDetailViewNotificationActivity.class);
        // The notification screen fetches the blog by id, so the test waits for the title.
        waitFor(() -> text("blog_title").equals("Tummy time basics"));
        assertTrue(text("content").startsWith("Start with a minute or two"));
        assertEquals("Written by Meera Rao", text("author"));
        waitFor(() -> colour(view("main_imageview_placeholder")) == 0xff93c47d);
        // With no home screen running, back opens UpdatedMainActivity instead of only closing.
        click("back");
        waitForScreen(UpdatedMainActivity.class);

        push(new JSONObject().put("type", "blog").put("child_id", childId).put("blog_id", "b4")
                .put("title", "New blog").toString());
        // With the API stopped, the second blog cannot be fetched. Read more then starts nothing
        // and the notification screen stays on top.
        api.stop();
        tapNotification();
        click("more");
        assertTrue(follow() instanceof BlogDetailViewNotificationActivity);
    }

    private void openBlogs() {
        drawer("Blogs");
        waitForScreen(BlogActivity.class);
        // The rows fill in after BlogActivity starts, so the wait covers them as well as the
        // screen.
        waitFor(() -> list().getChildCount() > 0);
    }

    private void openSavedLinks() {
        // Type 2 in the blogs_bundle extra selects BlogActivity's Saved Links mode.
        Bundle type = new Bundle();
        type.putInt("type", 2);
        screen.startActivity(new Intent(screen, BlogActivity.class).putExtra("child", cachedChild(0))
                .putExtra("blogs_bundle", type));
        waitForScreen(BlogActivity.class);
        // The saved list may be empty, so there are no rows to wait for; idle only lets the list
        // bind.
        idle();
    }

    private void openRelevantBlogs() {
        // blogs_link appears only once the results have loaded, so the test polls for it before
        // clicking.
        waitFor(() -> screen.findViewById(R.id.blogs_link) != null);
        click("blogs_link");
        waitForScreen(Precautions.class);
        waitFor(() -> list().getChildCount() == 2);
    }

    private Child cachedChild(int index) {
        return ((User) CachingObj.readObject(RuntimeEnvironment.getApplication(), "user")).getChildren().get(index);
    }

    private RecyclerView list() {
        return (RecyclerView) view("blogs_container");
    }

    private View row(int index, int id) {
        // getChildAt counts only the rows laid out, so the index must fall among the visible rows.
        return list().getChildAt(index).findViewById(id);
    }

    private String rowText(int index, int id) {
        return ((TextView) row(index, id)).getText().toString();
    }

    /** The top-left pixel of the picture Picasso put in the view, or 0 when it holds none. */
    private static int colour(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        // Returns 0 for an empty view or a drawable that is not a bitmap, so waitFor keeps polling
        // until the downloaded picture lands.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
    }
}
