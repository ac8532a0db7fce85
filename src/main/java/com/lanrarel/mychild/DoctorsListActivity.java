package com.lanrarel.mychild;

import android.support.v4.app.Fragment;

import com.lanrarel.mychild.fragments.DoctorsListFragment;
import com.lanrarel.mychild.fragments.DoctorsTypeFragment;

/**
 * With "all" true, the list of specialities; otherwise the doctors of the speciality already
 * chosen in DoctorsTypeFragment.TYPE.
 */
public class DoctorsListActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        // A missing "all" extra counts as true, so the specialities are shown.
        if (getIntent().getBooleanExtra("all", true)) {
            return DoctorsTypeFragment.newInstance();
        }
        // It takes no arguments, so the speciality must already be set.
        return DoctorsListFragment.newInstance();
    }

    @Override
    protected String screenTitle() {
        return "Find a Doctor";
    }
}
