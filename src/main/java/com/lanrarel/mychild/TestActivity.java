package com.lanrarel.mychild;

import android.support.v4.app.Fragment;

import com.lanrarel.mychild.fragments.TestFragment;
import com.lanrarel.mychild.model.Child;

/**
 * Pages through the answered questions of the "child" extra, opened at "position".
 */
public class TestActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        // Without "position" the pager opens at 0, the first question. A missing "child" reaches
        // the fragment as null.
        return TestFragment.newInstance(getIntent().getIntExtra("position", 0),
                (Child) getIntent().getSerializableExtra("child"));
    }

    @Override
    protected String screenTitle() {
        return "Questions";
    }
}
