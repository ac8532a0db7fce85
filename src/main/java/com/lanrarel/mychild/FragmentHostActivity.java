package com.lanrarel.mychild;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A screen with the app's toolbar that shows one fragment in R.id.root_layout, as BlogActivity
 * does.
 */
public abstract class FragmentHostActivity extends ToolbarActivity {

    /** The fragment shown when the screen is first created. */
    protected abstract Fragment createFragment();

    /** The text of the toolbar title. */
    protected abstract String screenTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);
        setUpToolbar(screenTitle(), true);

        // After a configuration change the fragment manager restores the old fragment itself, and
        // adding another here would put a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_layout, createFragment())
                    .commit();
        }
    }
}
