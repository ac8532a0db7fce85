/*
 * Subclasses fix one image, title and description resource id each. onCreateView inflates
 * fragment_onboard_page and fills it with those ids, with the text in the aveirRegular font.
 * create stores a position argument and returns the same instance, so a pager can build a page in
 * one expression.
 */
package com.lanrarel.mychild.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.mychild.R;
import com.lanrarel.mychild.utils.FontLoader;

/**
 * One page of the onboarding tour: an image, a title and a short description.
 */
public class OnboardPageFragment extends Fragment {

    /**
     * Resource ids, passed to setImageResource and setText(int), not literal text.
     */
    private final int image, title, desc;

    protected OnboardPageFragment(int image, int title, int desc) {
        this.image = image;
        this.title = title;
        this.desc = desc;
    }

    /**
     * Keeps the page position in the arguments and returns this page.
     */
    public Fragment create(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        // The position is only stored; nothing in this class reads it back.
        setArguments(args);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboard_page, container, false);
        ((ImageView) view.findViewById(R.id.onboard_image)).setImageResource(image);
        TextView titleView = (TextView) view.findViewById(R.id.onboard_title);
        titleView.setText(title);
        titleView.setTypeface(FontLoader.aveirRegular());
        TextView descView = (TextView) view.findViewById(R.id.onboard_desc);
        descView.setText(desc);
        descView.setTypeface(FontLoader.aveirRegular());
        return view;
    }
}
