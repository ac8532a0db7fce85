/*
 * An onboarding page fixed to the onboard_blog image, title and description resources.
 */
package com.lanrarel.mychild.fragments;

import com.lanrarel.mychild.R;

public class OnboardBlogFragment extends OnboardPageFragment {

    public OnboardBlogFragment() {
        super(R.drawable.onboard_blog, R.string.onboard_blog_title, R.string.onboard_blog_desc);
    }
}
