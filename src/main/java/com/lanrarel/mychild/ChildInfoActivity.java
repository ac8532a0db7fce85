package com.lanrarel.mychild;

import android.support.v4.app.Fragment;

import com.lanrarel.mychild.fragments.ChildEditFragment;
import com.lanrarel.mychild.fragments.ChildInfoFragment;
import com.lanrarel.mychild.model.Child;

/**
 * The child's profile and analysis (ChildInfoFragment) for the "child" extra.
 */
public class ChildInfoActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return ChildInfoFragment.newInstance((Child) getIntent().getSerializableExtra("child"));
    }

    @Override
    protected String screenTitle() {
        return "Profile";
    }

    /**
     * Shows the edit fragment in place of the info; back returns to the info.
     */
    public void switchContent(ChildEditFragment childEditFragment) {
        // Because this is a replace and not an add, the info fragment's view is destroyed, then
        // rebuilt when back pops the edit.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_layout, childEditFragment)
                .addToBackStack(null)
                .commit();
    }
}
