/*
 * Runs Facebook login for the sign-in screen and turns a successful login into a cached User that
 * is passed to sign-up. The visible Facebook button logs an analytics event, checks connectivity
 * and then clicks the SDK LoginButton. The login result comes back through onActivityResult, the
 * CallbackManager and the callback field. On success the callback makes sure a Profile is set,
 * getGraphObj fetches the user's graph fields asynchronously, and setDisplayName fills the shared
 * user field, writes it to the cache under "user" and calls SignUp. onResume logs out of any
 * Facebook session each time the screen comes back.
 */
package com.lanrarel.mychild.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.localytics.android.Localytics;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.homescreen.apicalls.SignUp;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.FontLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FBloginFragment extends Fragment {

    private LoginButton loginButton;
    private CallbackManager callBackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private Profile profile;
    /**
     * Filled and cached by setDisplayName; setUserId swaps it for the cached copy.
     */
    private User user = new User();
    /**
     * Set from the login result in onSuccess and read later by the graph callback when the user is
     * built.
     */
    private AccessToken accessToken;
    private CachingObj cacheObj;
    private ProgressDialog pDialog;
    private Button facebookLogin, emailLogin;
    private ProgressBar progressBar;


    /**
     * Registered on loginButton in onViewCreated and reached through callBackManager once
     * onActivityResult forwards the login activity's result.
     */
    FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        // Kept in a field so the anonymous tracker can stop itself from inside its own callback.
        private ProfileTracker mProfileTracker;

        @Override
        public void onSuccess(final LoginResult loginResult) {

            Logger.log(Logger.MAIN_ACTIVITY, "Success");
            // Final copy captured by the one-shot tracker below.
            final LoginResult mloginResult = loginResult;
            accessToken = loginResult.getAccessToken();
            // Both branches set profile before getGraphObj runs, because the graph callback builds
            // a user only when profile is non-null.
            if (Profile.getCurrentProfile() == null) {
                // wait for the profile to be loaded before requesting the graph data
                mProfileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                        // Stops after the first profile change, so the graph request is sent once
                        // per login.
                        mProfileTracker.stopTracking();
                        profile = currentProfile;
                        getGraphObj(mloginResult);
                    }
                };
                mProfileTracker.startTracking();
            } else {
                profile = Profile.getCurrentProfile();
                getGraphObj(loginResult);
            }


        }

        @Override
        public void onCancel() {
            // Cancel and error are only logged, and the user sees no message.
            Logger.log(Logger.MAIN_ACTIVITY, "Cancel");
        }

        @Override
        public void onError(FacebookException error) {
            Logger.log(Logger.MAIN_ACTIVITY, "Error :" + error.toString());
        }
    };

    /**
     * Sends an asynchronous /me request with the login's token. onCompleted passes the JSON to
     * setDisplayName. Errors while building or sending the request are printed and otherwise
     * ignored, so no user is built.
     */
    public void getGraphObj(LoginResult loginResult) {
        try {
            GraphRequest requestFBid = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject objects,
                                                GraphResponse response) {

                            try {
                                // With no profile the response is dropped and nothing is cached or
                                // sent.
                                if (profile != null) {

                                    setDisplayName(profile, objects, accessToken);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        protected void finalize() throws Throwable {
                            super.finalize();

                        }
                    });
            Bundle parameters = new Bundle();
            // setDisplayName reads email only when it is present in the response.
            parameters.putString("fields", "id,name,email,gender,link,birthday");
            requestFBid.setParameters(parameters);
            requestFBid.executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; onActivityResult forwards every result to it.
        callBackManager = CallbackManager.Factory.create();
        // Both trackers have empty callbacks. They are started here in onCreate and stopped in
        // onStop.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile profile_old, Profile profile_new) {

            }
        };

        accessTokenTracker.startTracking();
        profileTracker.startTracking();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The SDK is initialized with the application context before the login button is
        // configured below.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        loginButton = (LoginButton) view.findViewById(R.id.login_button);
        facebookLogin = (Button) view.findViewById(R.id.facebook_login);
        emailLogin = (Button) view.findViewById(R.id.email_login);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        // Makes the SDK start login from this fragment, so the result reaches this fragment's
        // onActivityResult.
        loginButton.setFragment(this);
        loginButton.registerCallback(callBackManager, callback);
        // The styled button only triggers the SDK LoginButton through performClick, so login still
        // goes through the registered callback.
        facebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Analytics failures are printed and do not block the login.
                try {
                    Map<String, String> tagEvent = new HashMap<String, String>();
                    tagEvent.put("Login", "facebook login");
                    Localytics.tagEvent("Login", tagEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isOnline()) {
                    Logger.log(Logger.MAIN_ACTIVITY, "onPerformClick");
                    loginButton.performClick();
                } else {
                    Toast.makeText(getActivity(), "Check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        emailLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    Map<String, String> tagEvent = new HashMap<String, String>();
                    tagEvent.put("Login", "email login");
                    Localytics.tagEvent("Login", tagEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isOnline()) {
                    EmailDialogFragment.newInstance().show(getFragmentManager(), "Email Dialog");
                } else {
                    Toast.makeText(getActivity(), "Check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        setFonts();

    }


    /**
     * Returns true when an active network exists and is connected or connecting. With no active
     * network, getActiveNetworkInfo gives null and this returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void setFonts() {

        try {
            // Built with the activity before the static typeface getter is called.
            FontLoader mFontLoader = new FontLoader(getActivity());
            facebookLogin.setTypeface(FontLoader.aveirRegular());
            emailLogin.setTypeface(FontLoader.aveirRegular());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the User from graph data, caches it, then sends it to sign-up. getString throws if
     * id, name or gender is missing (or the graph request failed and details is null), which drops
     * out to the catch with nothing cached or sent, and a toast says the login failed.
     */
    private void setDisplayName(Profile profile, JSONObject details, AccessToken accessToken) {

        try {
            if (profile != null) {

                // setUserId overwrites this id in the cached copy when it is given a non-null id.
                user.setId("tempId");
                user.setFbId(details.getString("id"));
                user.setName(details.getString("name"));
                user.setFbAccessToken(accessToken.getToken());
                user.setGender(details.getString("gender"));
                // email is tried first and contact_email next. With neither, this call sets no
                // email.
                if (details.has("email")) {
                    user.setEmail(details.getString("email"));
                } else if (details.has("contact_email")) {
                    user.setEmail(details.getString("contact_email"));
                }

                // Profile picture URI requested at 200 by 200.
                user.setImageUrl(profile.getProfilePictureUri(200, 200));
                user.setProfile(profile);
                user.setMobile("");
                user.setAccessToken(accessToken);
                user.setTypeOfUser(1);
                user.setCity("");
                // The device's ANDROID_ID is stored as the user's device id.
                String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                user.setDeviceId(android_id);
                cacheObj = new CachingObj();
                // Written to the cache before sign-up is sent, so the cache holds the user
                // whatever SignUp does.
                CachingObj.writeObject(getActivity(), "user", user);
                SignUp signUp = new SignUp();
                // SignUp receives the progress bar and activity, along with the user and a fixed
                // string argument.
                signUp.sendSignUpDetails(progressBar, getActivity(), user, "12345678");

            }
        } catch (Exception e) {
            Logger.log(Logger.MAIN_ACTIVITY, "Error :" + e);
            Toast.makeText(getActivity(), "Facebook login failed", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached user, sets its id, writes it back and keeps it as the in-memory user. A
     * null id does nothing. Errors are printed, and if one happens before writeObject the cache is
     * left as it was.
     */
    private void setUserId(String id) {

        if (id != null) {
            try {
                user = (User) CachingObj.readObject(getActivity(), "user");
                user.setId(id);
                CachingObj.writeObject(getActivity(), "user", user);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Logs out of Facebook on every resume, so each visit starts a new login. The user
            // cached by setDisplayName is left in place.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the login callback would never be called.
        callBackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void homeFragment(Profile profile) {

        if (profile != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("parcel_key", profile);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pairs with startTracking in onCreate.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }
}
