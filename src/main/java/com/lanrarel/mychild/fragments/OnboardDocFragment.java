/*
 * An onboarding page fixed to the onboard_doc image, title and description.
 */
package com.lanrarel.mychild.fragments;

import com.lanrarel.mychild.R;

public class OnboardDocFragment extends OnboardPageFragment {

    public OnboardDocFragment() {
        super(R.drawable.onboard_doc, R.string.onboard_doc_title, R.string.onboard_doc_desc);
    }
}
