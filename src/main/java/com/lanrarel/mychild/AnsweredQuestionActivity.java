package com.lanrarel.mychild;

import android.support.v4.app.Fragment;

import com.lanrarel.mychild.fragments.AnsweredQuestionFragment;
import com.lanrarel.mychild.model.Child;

/**
 * Lists the answered questions of the "child" extra, so that an answer can be changed.
 */
public class AnsweredQuestionActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        // A missing "child" extra reaches the fragment as null rather than failing here.
        return AnsweredQuestionFragment.newInstance((Child) getIntent().getSerializableExtra("child"));
    }

    @Override
    protected String screenTitle() {
        return "Answered Questions";
    }
}
