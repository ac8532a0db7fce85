/*
 * An onboarding page fixed to the onboard_note image, title and description resources.
 */
package com.lanrarel.mychild.fragments;

import com.lanrarel.mychild.R;

public class OnboardNoteFragment extends OnboardPageFragment {

    public OnboardNoteFragment() {
        super(R.drawable.onboard_note, R.string.onboard_note_title, R.string.onboard_note_desc);
    }
}
