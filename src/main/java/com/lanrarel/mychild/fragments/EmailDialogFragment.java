/*
 * Presents a borderless email-and-password login dialog with a sign-up link. The login button tags
 * an analytics event and validates the fields. sendDetails then caches a provisional user under
 * the "user" key and passes the credentials to Login.sendUserDetails. loginUser posts the
 * credentials directly to the backend, and on success setUserId writes the returned id and name
 * into that cached user before the disclaimer activity opens. onCreateDialog must run first,
 * because it creates cachingObj and the view fields the other methods use.
 */
package com.lanrarel.mychild.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.localytics.android.Localytics;
import com.lanrarel.mychild.DisclamerActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.homescreen.apicalls.Login;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.FontLoader;
import com.lanrarel.mychild.utils.Gdata;
import com.lanrarel.mychild.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog for logging in with an email address and password.
 * Use the {@link EmailDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EmailDialogFragment extends DialogFragment {
    private EditText emailId, password;
    private Button login;
    private TextView signup, errorText;
    private ProgressDialog pDialog;
    /**
     * Created in onCreateDialog; sendDetails and setUserId both write through it, so calls made
     * before the dialog exists throw and are caught.
     */
    private CachingObj cachingObj;
    /**
     * Starts as whatever the cache holds under "user", is replaced by sendDetails, and is reread
     * from the cache in setUserId.
     */
    private User user;
    private ProgressBar progress;

    public EmailDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The throwaway LinearLayout parent lets the inflater apply the root's layout parameters
        // without attaching the view, since attachToRoot is false.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_email_login,
                new LinearLayout(getActivity()), false);
        cachingObj = new CachingObj();
        user = (User) CachingObj.readObject(getActivity(), "user");

        emailId = (EditText) view.findViewById(R.id.email_id);
        password = (EditText) view.findViewById(R.id.password);
        login = (Button) view.findViewById(R.id.proceed);
        signup = (TextView) view.findViewById(R.id.signup);
        errorText = (TextView) view.findViewById(R.id.error_text);
        errorText.setVisibility(View.GONE);
        progress = (ProgressBar) view.findViewById(R.id.progressBar);
        progress.setVisibility(View.GONE);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics tagging has its own try block, so a failure there still lets
                // validation and login run.
                try {

                    Map<String, String> values = new HashMap<>();
                    values.put("email", "" + emailId.getText());
                    Localytics.tagEvent("Login", values);
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Only input that passes validation reaches sendDetails; validate shows its own
                // toast on failure.
                if (validate(emailId.getText(), password.getText())) {
                    sendDetails(emailId.getText().toString(), password.getText().toString());
                }
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Map<String, String> values = new HashMap<>();
                    values.put("sign up", "New User");
                    Localytics.tagEvent("Sign Up", values);
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    // Sign-up opens only with an active connection, and this dialog is dismissed
                    // after the sign-up dialog is shown.
                    if (isOnline()) {
                        SignUpDialogFragment.newInstance().show(getFragmentManager(), "Signup Dialog");
                        dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setFonts();
        Dialog builder = new Dialog(getActivity());
        // Android requires window features to be requested before setContentView; the transparent
        // background lets the layout's own background show instead of the dialog frame.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(view);

        return builder;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline, as
        // does a network that is present but not connected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private void sendDetails(final String email, final String passwordS) {
        try {
            // The user is cached with id tempId, the given email and type 2 before Login is
            // called, so the cache holds this provisional user even if the login request later
            // fails.
            user = new User();
            user.setId("tempId");
            user.setEmail(email);
            user.setTypeOfUser(2);
            cachingObj.writeObject(getActivity(), "user", user);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Utility.hideSoftKeyboard(password);
            Login login = new Login();
            login.sendUserDetails(progress, getActivity(), email, passwordS);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends email and password as form fields in a POST, and the response's status flag decides
     * between storing the user and showing an error.
     */
    private void loginUser(final String email, final String passwordS) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait..");
        pDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Gdata.BASE_URL + "v1/user/login/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Logger.log(Logger.MAIN_ACTIVITY, "response :" + response);
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.hide();
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            String error = "";
                            // A true status stores the returned user through setUserId, opens the
                            // disclaimer activity with from set to 0, and finishes the host
                            // activity so it is removed from the task.
                            if (jsonObject.getBoolean("status")) {
                                setUserId(jsonObject);
                                startActivity(DisclamerActivity.getIntent(getActivity()).putExtra("from", 0));
                                getActivity().finish();
                            } else if (jsonObject.has("error")) {
                                // When both email and password errors are present, the password
                                // message wins because it is assigned last; if neither is present,
                                // the error text is shown empty.
                                JSONObject errorJObj = jsonObject.getJSONObject("error");
                                if (errorJObj.has("email"))
                                    error = errorJObj.getString("email");
                                if (errorJObj.has("password"))
                                    error = errorJObj.getString("password");
                                errorText.setText(error);
                                errorText.setVisibility(View.VISIBLE);
                            } else if (jsonObject.has("message")) {
                                error = jsonObject.getString("message");
                                // A message of Data Not Found is shown as Incorrect email or
                                // password, and any other message is shown unchanged.
                                if (error.trim().equals("Data Not Found")) {
                                    errorText.setText("Incorrect email or password");
                                } else {
                                    errorText.setText(error);
                                }
                                errorText.setVisibility(View.VISIBLE);

                            }
                        } catch (Exception e) {
                            // Parse failures only hide the progress dialog, and no error text or
                            // toast appears.
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.hide();
                            }
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.hide();
                }
                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", passwordS);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                String creds = String.format("%s:%s", "YOUR_LOGIN_USERNAME", "YOUR_LOGIN_PASSWORD");
                // NO_WRAP keeps the Base64 output on one line, because the default flags insert
                // line breaks that would corrupt the header value.
                String auth = String.format("Basic %s", Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));

                params.put("Authorization", auth);


                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "EMAIL LOGIN");
    }

    private void setFonts() {
        FontLoader loader = new FontLoader(getActivity());
        emailId.setTypeface(FontLoader.aveirRegular());
        password.setTypeface(FontLoader.aveirRegular());
        login.setTypeface(FontLoader.aveirRegular());
        signup.setTypeface(FontLoader.aveirRegular());
    }

    private boolean validate(CharSequence email, CharSequence password) {
        try {
            // Blank checks come first, so an empty email gets the fill-fields toast rather than
            // the invalid-email one, and whitespace-only input counts as blank.
            if (email.toString().trim().length() == 0 || password.toString().trim().length() == 0) {
                Toast.makeText(getActivity(), "Fill all the required feilds", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!isValidEmail(email)) {
                Toast.makeText(getActivity(), "Enter a valid email id", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment EmailDialogFragment.
     */
    public static EmailDialogFragment newInstance() {
        // Returns null only if the constructor throws.
        EmailDialogFragment fragment = null;
        try {
            fragment = new EmailDialogFragment();
        } catch (Exception e){
            e.printStackTrace();
        }
        return fragment;
    }

    private boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty rejects null and empty input before the pattern runs, and the pattern
        // must match the whole text.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Each entry of the data array rereads the cached user, sets its id and name and writes it
     * back, so with several entries the last one's values stay cached; a missing field ends the
     * loop but keeps earlier writes.
     */
    private void setUserId(JSONObject jsonObject) {
        try {
            JSONArray userJson;
            Logger.log(Logger.MAIN_ACTIVITY, ":" + jsonObject);

            userJson = jsonObject.getJSONArray("data");
            for (int i = 0; i < userJson.length(); i++) {
                user = (User) CachingObj.readObject(getActivity(), "user");
                Logger.log(Logger.MAIN_ACTIVITY, "[" + i + "]:" + userJson.getJSONObject(i));

                JSONObject userObj = userJson.getJSONObject(i);
                Logger.log(Logger.MAIN_ACTIVITY, "User ID :" + userObj.getString("userid"));
                user.setId(userObj.getString("userid"));
                user.setName(userObj.getString("name"));
                cachingObj.writeObject(getActivity(), "user", user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
