/*
 * Shows a full-screen login screen with a background image, a tappable terms-and-privacy link, and
 * a login fragment added into fragment_container. Before building the views, onCreate copies the
 * stored base URL into the shared static Gdata.BASE_URL. When the send-user-details callback
 * arrives, success moves on to adding a child. If the server error says the email is already used,
 * the activity instead runs an email login with the cached user. After that login, it goes to the
 * disclaimer screen or the add-child screen depending on the user's child count.
 */
package com.lanrarel.mychild;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.fragments.FBloginFragment;
import com.lanrarel.mychild.interfaces.EmailLoginCompleteListner;
import com.lanrarel.mychild.interfaces.SendUserDetailsCompleteListner;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.FontLoader;
import com.lanrarel.mychild.utils.Gdata;
import com.squareup.picasso.Picasso;

public class LoginActivity extends AppCompatActivity implements SendUserDetailsCompleteListner{

    private ImageView back;
    private TextView info;
    private TextView appname;
    private AppPreference appPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The full-screen flag and the no-title feature are set before super.onCreate and
        // setContentView, because requestWindowFeature must run before any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        appPreference = new AppPreference(this);
        // Any code that reads Gdata.BASE_URL after this point sees the URL persisted under the
        // "baseUrl" key.
        Gdata.BASE_URL = appPreference.getBaseUrl("baseUrl");

        back = (ImageView)findViewById(R.id.background);
        Picasso.with(LoginActivity.this).load(R.drawable.login_bg).into(back);
        LinearLayout top_bar = (LinearLayout)findViewById(R.id.top_view);
        top_bar.setVisibility(View.GONE);

        info = (TextView)findViewById(R.id.info);
        FontLoader fontLoader = new FontLoader(this);
        info.setTypeface(fontLoader.aveirRegular());
        // The HTML is rendered by Html.fromHtml, and LinkMovementMethod makes the anchor open on
        // tap instead of being plain styled text.
        String text = "I agree to the <b> <font color=#935CA2><a href=\"http://www.kidsnotes.example/blog/privacy-policy\"> Terms and Conditions and Privacy Policy.</a> </font> </b>";
        info.setText(Html.fromHtml(text));
        info.setMovementMethod(LinkMovementMethod.getInstance());


        isOnline();

        FBloginFragment loginFragment = new FBloginFragment();
        // The login fragment is added on every creation, with no saved-state check.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,loginFragment).commit();
    }


    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * active network yields false. The same result is written to the log.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        Logger.log(Logger.MAIN_ACTIVITY, "UpdateLogin :"+(netInfo != null && netInfo.isConnectedOrConnecting()));

        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onSendUserDetailsCompleteListner(Boolean status, String Error) {
        try {
            Logger.log(Logger.MAIN_ACTIVITY, "Status :" + status);
            Logger.log(Logger.MAIN_ACTIVITY, "Error :" + Error);
            // Finishing after the start keeps Back from returning to the login screen.
            if (status) {
                startActivity(AddChildActivity.getIntent(this));
                finish();
            }
            else {
                // The error is matched by substring against the server's wording, and only this
                // case triggers the email-login fallback. Other failures are logged and nothing
                // else happens.
                if(Error!= null && Error.contains("the email is all ready used by other")) {
                    // The user cached under "user" supplies both the user object and its email for
                    // the login request.
                    User user = (User) CachingObj.readObject(this, "user");

                    EmailLoginAsync asyncLogin = new EmailLoginAsync(this, user, user.getEmail(), new EmailLoginCompleteListner() {
                        @Override
                        public void onEmailLoginCompleteListner(Boolean status, String Error) {
                            if (status) {
                                // The cached user is read again after the login completes, and its
                                // child count picks the next screen. For example, a count of 2
                                // goes to the disclaimer screen with from=0, and 0 goes to
                                // add-child.
                                User user = (User) CachingObj.readObject(LoginActivity.this, "user");
                                if (user.getChildCount() > 0) {
                                    startActivity(DisclamerActivity.getIntent(LoginActivity.this).putExtra("from", 0));
                                } else {
                                    startActivity(AddChildActivity.getIntent(LoginActivity.this));
                                }
                                finish();
                            } else {
                                // A toast appears only when the error is null; a non-null error is
                                // not shown to the user here.
                                if (Error == null)
                                    Toast.makeText(LoginActivity.this, "Unknown error. Try again.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    asyncLogin.execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Intent getIntent(Context mContext) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP removes activities
        // above an existing LoginActivity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Localytics.tagScreen("Login Screen");
    }
}
