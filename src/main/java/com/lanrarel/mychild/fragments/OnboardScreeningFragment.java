/*
 * An onboarding page fixed to the onboard_screening image, title and description resources.
 */
package com.lanrarel.mychild.fragments;

import com.lanrarel.mychild.R;

public class OnboardScreeningFragment extends OnboardPageFragment {

    public OnboardScreeningFragment() {
        super(R.drawable.onboard_screening, R.string.onboard_screening_title, R.string.onboard_screening_desc);
    }
}
