package com.lanrarel.mychild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.localytics.android.Localytics;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

/**
 * Launching screen.
 * If the user is already signed in, it redirects to the main screen (or to adding a child),
 * otherwise to the Login or Onboarding screen.
 */
public class SplashActivity extends FragmentActivity {
    private AppPreference appPreference;

    private Context mContext;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // The window flags and requestWindowFeature come before super.onCreate and setContentView,
        // because a window feature can't be requested once content has been added.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        mContext = this;

        // Retrieving the data stored last time, such as whether the user has signed in
        appPreference = new AppPreference(this);

        // Setting the Base Url
        appPreference.setBaseUrl(System.getProperty("mychild.api.url", "https://203.0.113.10/child/api/"), "baseUrl");

        // The base URL comes from the system property "mychild.api.url" if it is set, otherwise
        // from the built-in default. It is written to preferences on every launch and then read
        // back into Gdata.BASE_URL, so a previously stored value never survives a launch.
        Gdata.BASE_URL = appPreference.getBaseUrl("baseUrl");

        // If the user is already signed in, redirect to the main screen or to adding a child,
        // otherwise to the Login Activity.
        if(appPreference.getSignedin()){
            // The stored sign-in flag alone is not enough: without a cached user the app goes back
            // to login.
            CachingObj cachingObj = new CachingObj();
            User user = (User)cachingObj.readObject(this,"user");
            if (user!= null){
                if (user.getChildCount() > 0) {
                    // Each branch starts the next screen and then finishes this one, so back never
                    // returns to the splash.
                    startActivity(new Intent(this, UpdatedMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
                else {
                    startActivity(AddChildActivity.getIntent(mContext));
                    finish();
                }
            }
            else {
                startActivity(LoginActivity.getIntent(mContext));
                finish();
            }
        }else{


            // If the user has not been signed in && the onboard screen complete
            if (appPreference.getOnboardComplete()){
                // Start Login Activity
                startActivity(LoginActivity.getIntent(mContext));
                finish();
            }
            // IF the user is not SignedIn && not the On board Screen completed
            else{
                // Start Onboard Screen
                startActivity(OnboardingActivity.getIntent(mContext));
                finish();
            }
            // The signed-in branch ends the method too; there is nothing after the if/else.
            return;
        }
    }

    @Override
    public void onStart () {
        super.onStart();
    }

    @Override
    public void onNewIntent (Intent newIntent) {
        super.onNewIntent(newIntent);
        // Stores the new intent so later getIntent calls see it rather than the launching one.
        setIntent(newIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Localytics.tagScreen("Splash Screen");

    }
}
