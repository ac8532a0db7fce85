/*
 * Shows a landing screen with Login and Take-a-tour buttons over a background image. Take-a-tour
 * hides the landing views and reveals a four-page ViewPager with a Skip button. Login and Skip
 * both mark onboarding complete in AppPreference, open LoginActivity, tag a Localytics event, and
 * finish this activity. Reaching the last page relabels Skip as "LOGIN".
 */
package com.lanrarel.mychild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.fragments.OnboardBlogFragment;
import com.lanrarel.mychild.fragments.OnboardDocFragment;
import com.lanrarel.mychild.fragments.OnboardNoteFragment;
import com.lanrarel.mychild.fragments.OnboardScreeningFragment;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.utils.FontLoader;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class OnboardingActivity extends AppCompatActivity {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ImageView background;
    private Button skip,login, takeAtour;
    private RelativeLayout loginLayout, onBoardLayout;
    private ImageView back;
    public static FontLoader fontLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        TextView txt = (TextView) findViewById(R.id.app_name);
        txt.setTypeface(fontLoader.aveirRegular());
        login = (Button) findViewById(R.id.login);
        background = (ImageView)findViewById(R.id.background);
        Picasso.with(OnboardingActivity.this).load(R.drawable.login_bg).into(background);
        login.setTypeface(FontLoader.aveirRegular());
        takeAtour = (Button) findViewById(R.id.take_a_tour);
        takeAtour.setTypeface(FontLoader.aveirRegular());
        // Onboarding is marked complete before navigating, and finish keeps Back from returning
        // here.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreference appPreference = new AppPreference(OnboardingActivity.this);
                appPreference.setOnboardComplete(true);
                startActivity(LoginActivity.getIntent(OnboardingActivity.this));
                loginLocalytics(0);
                finish();
            }
        });

        // mPager and skip are assigned later in onCreate, but this click can only fire after
        // onCreate returns, so both are set by then.
        takeAtour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setVisibility(View.VISIBLE);
                skip.setVisibility(View.VISIBLE);
                // INVISIBLE hides the landing views while keeping their layout space.
                background.setVisibility(View.INVISIBLE);
                login.setVisibility(View.INVISIBLE);
                takeAtour.setVisibility(View.INVISIBLE);
                TextView txt = (TextView) findViewById(R.id.app_name);
                txt.setVisibility(View.INVISIBLE);
                ImageView logo = (ImageView) findViewById(R.id.ic_logo);
                logo.setVisibility(View.INVISIBLE);
                takeAtourLocalytics();
            }
        });

        skip = (Button) findViewById(R.id.skip);
        skip.setTypeface(FontLoader.aveirRegular());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);

        // The pager is built and set to page 0 up front but stays hidden until Take-a-tour is
        // pressed.
        mPager.setVisibility(View.INVISIBLE);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreference appPreference = new AppPreference(OnboardingActivity.this);
                appPreference.setOnboardComplete(true);
                // Unlike the Login button, Skip starts LoginActivity with a plain intent without
                // LoginActivity.getIntent's task flags, and tags its event with 1.
                Intent intent = new Intent(OnboardingActivity.this, LoginActivity.class);
                startActivity(intent);
                loginLocalytics(1);
                finish();
            }
        });


        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the last of the four pages. The label is not changed back if the user
                // pages backwards.
                if(position == 3) {
                    skip.setText("LOGIN");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * A fromHome of 0 records "Login pressed", and any other value records the after-onboard
     * variant. Exceptions are swallowed so analytics errors never block navigation.
     */
    private void loginLocalytics(int fromHome) {
        try {
            Map<String, String> attributes = new HashMap<>();
            if(fromHome == 0)
                attributes.put("OnboardActivity", "Login pressed");
            else
                attributes.put("OnboardActivity", "Login pressed After onboard");

            Localytics.tagEvent("OnboardActivity", attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takeAtourLocalytics() {
        try {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("OnboardActivity", "Take a tour pressed");
            Localytics.tagEvent("OnboardActivity", attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Localytics.tagScreen("On-boarding Screen");
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen pages and call getItem again for the same
     * position, so each call builds a new fragment.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Logger.log(Logger.MAIN_ACTIVITY, "Position :"+position);
            switch (position) {
                case 0:{
                    OnboardBlogFragment onBlog = new OnboardBlogFragment();
                    fragment = onBlog.create(position);
                    break;
                }
                case 1:{
                    OnboardDocFragment onDoc = new OnboardDocFragment();
                    fragment = onDoc.create(position);
                    break;
                }
                case 2:{
                    OnboardNoteFragment onNote = new OnboardNoteFragment();
                    fragment = onNote.create(position);
                    break;
                }
                case 3:{
                    Logger.log(Logger.MAIN_ACTIVITY, "3");
                    OnboardScreeningFragment onScreening = new OnboardScreeningFragment();
                    fragment = onScreening.create(position);
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This count must match the cases handled in getItem.
            return 4;
        }
    }

    public static Intent getIntent(Context mContext) {
        Intent intent = new Intent(mContext, OnboardingActivity.class);
        // Only NEW_TASK is added, so a non-activity context can start the onboarding screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
