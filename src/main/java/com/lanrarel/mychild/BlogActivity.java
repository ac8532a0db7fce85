/*
 * Hosts either the blog list or the saved-links list for a child, chosen by the "type" int inside
 * the "blogs_bundle" extra. A type of 1 adds BlogFragment; any other value adds SavedBlogFragment,
 * and the toolbar title is set to match. The fragment is added only on first creation, because the
 * fragment manager restores it after a configuration change. The up arrow is tinted white and
 * closes the activity, and analytics are tagged on create and on resume.
 */
package com.lanrarel.mychild;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.lanrarel.mychild.fragments.BlogFragment;
import com.lanrarel.mychild.fragments.SavedBlogFragment;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;

import java.util.HashMap;
import java.util.Map;

public class BlogActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private CachingObj cache;
    private User user;
    private Child child = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);

        cache = new CachingObj();
        user = (User) cache.readObject(this, "user");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setBackButton();

        try {
            // A missing extra reads as null without throwing, so child may be null when it is
            // handed to newInstance below.
            child = (Child) getIntent().getSerializableExtra("child");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // After a configuration change the fragment manager restores the fragment already in
        // root_layout; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // getBundleExtra must return a bundle here. A missing "type" key reads as 0, which
            // selects the saved-links branch.
            if (getIntent().getBundleExtra("blogs_bundle").getInt("type") == 1) {
                Logger.log(Logger.BLOGS, "IN BLOG ACTIVITY");
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.root_layout, BlogFragment.newInstance(child), "blogList")
                        .commit();

                TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
                mTitle.setTypeface(MainActivity.fonts.aveirRegular());
                mTitle.setText("Blogs");
                mTitle.setTextColor(getResources().getColor(R.color.white));

            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.root_layout, SavedBlogFragment.newInstance(child), "savedBlogList")
                        .commit();

                TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
                mTitle.setTypeface(MainActivity.fonts.aveirRegular());
                mTitle.setText("Saved Links");
                mTitle.setTextColor(getResources().getColor(R.color.white));

            }
        }


        //Localytics Event
        Map<String, String> events = new HashMap();
        events.put("BlogActivity", "Launched");
        Localytics.tagEvent("BlogActivity", events);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        switch (item.getItemId()) {
            // Up simply finishes, returning to whichever screen launched this one rather than to a
            // fixed parent.
            case android.R.id.home:
                finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Localytics.tagScreen allows you to track the flow of screens viewed in your
        // application. This API can also be used to segment your user base by how
        // users interact with your app.
        Localytics.tagScreen("Blog list Screen");

    }


    //Set back Button
    private void setBackButton() {
        try {
            // Reuses the AppCompat back-arrow drawable and tints it white with SRC_ATOP, so the
            // arrow keeps its shape and takes the color. If loading fails, the error is printed
            // and the default indicator stays.
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
