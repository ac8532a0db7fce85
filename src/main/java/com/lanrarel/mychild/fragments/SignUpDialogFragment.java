/*
 * Shows a sign-up form in a borderless dialog and, when the proceed button is tapped, checks the
 * network and the inputs, builds a User from them, caches it under "user" and passes it with the
 * password to SignUp. Each tap also sends a "Sign Up" event to Localytics saying whether
 * validation passed. A second path posts the form itself with Volley to v1/user/; if the server
 * reports the email as already used, it logs in with the same email and password through
 * emailLogin. On success, both requests write the server's user id into the cached user through
 * setUserId, identify the customer in Localytics, open DisclamerActivity and finish the host
 * activity. The String fields filled by validate and the user built by setUser are shared state,
 * so validate must run before setUser, and setUser before any request reads its parameters.
 */
package com.lanrarel.mychild.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.lanrarel.mychild.homescreen.apicalls.SignUp;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.FontLoader;
import com.lanrarel.mychild.utils.Gdata;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Responsibility: Sign Up Dialog Fragment
 *
 */
public class SignUpDialogFragment extends DialogFragment {

    /**
     * Input widgets bound once in onCreateDialog; validate reads their current text on every tap,
     * so they always reflect what is on screen at that moment.
     */
    private EditText name, emailId, password, confirmPassword, mobileNumber, city;
    private RadioGroup genderGroup;
    private RadioButton gender;
    private Button signup;
    private View view;
    /**
     * Snapshots of the inputs taken by validate; setUser, the request parameters and the
     * Localytics values all read these rather than the widgets, so validate has to run first on
     * each tap. setUser overwrites genderS with the checked button's text again.
     */
    private String passwordS, nameS, emailIdS, passwordConfirmS, mobileNumberS, genderS,cityS;
    private RadioButton male, female;
    private ProgressBar progress;
    /**
     * Built by setUser and then replaced by setUserId with the copy read back from the cache;
     * getParams in both requests reads it, so it must be set before either request is queued.
     */
    private User user;
    /**
     * Created in sendUserDetails; emailLogin's callbacks hide this same dialog, and emailLogin is
     * reached from sendUserDetails's response, after the dialog exists.
     */
    private ProgressDialog pDialog;
    /**
     * Stores the user under the key "user": setUser writes it and setUserId reads it back, changes
     * the id and writes it again.
     */
    private CachingObj cacheObj;
    private TextView errorText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The throwaway LinearLayout is passed only so the root's layout parameters are resolved;
        // attachToRoot false leaves the view unattached, so it can be handed to setContentView
        // below.
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_signup_user, new LinearLayout(getActivity()), false);

        name = (EditText) view.findViewById(R.id.name);
        emailId = (EditText) view.findViewById(R.id.email);
        password = (EditText) view.findViewById(R.id.password);
        city = (EditText) view.findViewById(R.id.city);
        confirmPassword = (EditText) view.findViewById(R.id.confirmpassword);
        mobileNumber = (EditText) view.findViewById(R.id.mobilenumber);
        genderGroup = (RadioGroup) view.findViewById(R.id.radioGender);
        male = (RadioButton) view.findViewById(R.id.male);
        female = (RadioButton) view.findViewById(R.id.female);
        signup = (Button)view.findViewById(R.id.proceed);
        progress = (ProgressBar)view.findViewById(R.id.progressBar);
        // Starts hidden; the bar is passed to SignUp.sendSignUpDetails on a valid tap.
        progress.setVisibility(View.GONE);
        errorText = (TextView)view.findViewById(R.id.error_text);
        // INVISIBLE rather than GONE keeps the error line's space in the layout, so the form does
        // not shift if it is later shown.
        errorText.setVisibility(View.INVISIBLE);
        cacheObj = new CachingObj();


        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, the tap only shows a toast: nothing is validated, cached or tagged
                // in Localytics.
                if (isOnline()) {
                    try {
                        Map<String, String> values = new HashMap<>();

                        // validate fills nameS, genderS and the other fields that setUser and the
                        // Localytics values below read, so it must come before both.
                        if (validate()) {
                            setUser();

                            // setUser puts no password on the User, so passwordS is passed on its
                            // own.
                            SignUp signUp = new SignUp();
                            signUp.sendSignUpDetails(progress,
                                    getActivity(),
                                    user,
                                    passwordS);


                            // For example, a valid form with name "Sam" gives {validation=success,
                            // name=Sam, gender=<checked button's text>}, while a failed one sends
                            // only {validation=failed}.
                            values.put("validation", "success");

                            values.put("name", nameS);
                            values.put("gender", genderS);

                            Localytics.tagEvent("Sign Up", values);
                        } else {
                            values.put("validation", "failed");
                            Localytics.tagEvent("Sign Up", values);
                            Logger.log(Logger.MAIN_ACTIVITY, "Missing");
                        }
                    } catch (Exception e) {
                        // Any exception while building or sending is only printed; the dialog
                        // stays open and the user gets no message.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Check your internet connection.", Toast.LENGTH_LONG).show();
                }

            }
        });

        setFonts();

        // A plain Dialog with the title removed and a transparent window background, so only the
        // inflated layout's own background and shape show.
        Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        builder.setContentView(view);

        return builder;
    }

    /**
     * A connection that is still being set up counts as online; a null active network counts as
     * offline. The check is logged, then evaluated again for the return value.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        Logger.log(Logger.MAIN_ACTIVITY, "Signup :" + (netInfo != null && netInfo.isConnectedOrConnecting()));
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Applies one typeface from FontLoader to the form fields, both gender buttons and the proceed
     * button; it runs before the dialog is built so the text is styled from first display.
     */
    private void setFonts(){
        FontLoader fontLoader = new FontLoader(getActivity());
        name.setTypeface(fontLoader.aveirRegular());
        emailId.setTypeface(fontLoader.aveirRegular());
        password.setTypeface(fontLoader.aveirRegular());
        confirmPassword.setTypeface(fontLoader.aveirRegular());
        mobileNumber.setTypeface(fontLoader.aveirRegular());

        male.setTypeface(fontLoader.aveirRegular());
        female.setTypeface(fontLoader.aveirRegular());

        signup.setTypeface(fontLoader.aveirRegular());
    }


    private void setUser() {
        try {
            // On the path from onClick, validate has already rejected the case where no gender is
            // checked, so findViewById here finds a button.
            int selectedId = genderGroup.getCheckedRadioButtonId();
            gender = (RadioButton) view.findViewById(selectedId);
            genderS = gender.getText().toString();

            user = new User();

            // The id stays "tempId" until setUserId swaps in the id returned by the server.
            user.setId("tempId");
            user.setName(nameS);
            user.setFbAccessToken("");
            user.setGender(genderS);
            user.setEmail(emailIdS);
            user.setImageUrl(null);
            user.setProfile(null);
            user.setMobile(mobileNumberS);
            user.setAccessToken(null);
            user.setTypeOfUser(2);
            user.setCity(cityS);

            // ANDROID_ID is the per-device id from the secure settings, stored as the user's
            // device id.
            String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            user.setDeviceId(androidId);

            // Cached before any request so setUserId can later read this copy back and add the
            // server id to it.
            cacheObj.writeObject(getActivity(), "user", user);
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Posts the form to v1/user/ and shows a modal "Please wait.." dialog while the request runs;
     * the callbacks below decide between finishing sign-up, falling back to login, or showing an
     * error.
     */
    private void sendUserDetails(){
        try {

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait..");
            pDialog.show();

            StringRequest stringRequest = new StringRequest
                    (Request.Method.POST, Gdata.BASE_URL+"v1/user/", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // A missing or non-boolean "status" key throws here and ends up in
                                // the catch below, which shows the failure toast.
                                if (jsonObject.getBoolean("status")) {
                                    //hide progress bar

                                    if(pDialog != null && pDialog.isShowing())
                                        pDialog.hide();

                                    // Writes the returned id into the cached user before the next
                                    // screen opens and this activity finishes.
                                    setUserId(jsonObject.getString("userid"));

                                    Localytics.setCustomerId(jsonObject.getString("userid"));
                                    Localytics.setCustomerFullName(nameS);
                                    Localytics.setCustomerEmail(emailIdS);

                                    // finish() removes the host activity, so Back from
                                    // DisclamerActivity does not return to this form.
                                    startActivity(DisclamerActivity.getIntent(getActivity()).putExtra("from",0));
                                    getActivity().finish();
                                } else {
                                    if(jsonObject.has("error")){
                                        JSONObject errorJObj = jsonObject.getJSONObject("error");

                                        if(errorJObj.has("email")){
                                            // This is a substring match on the server's message
                                            // text, so any change in that wording sends the case
                                            // to the else branch, which only hides the dialog.
                                            String v = errorJObj.getString("email");
                                            // Email already registered: log in with it instead
                                            if(v.contains("the email is all ready used by other"))
                                                emailLogin();
                                            else
                                                pDialog.hide();
                                        }

                                        if(errorJObj.has("password"))
                                            errorJObj.getString("password");

                                    }
                                    else if(jsonObject.has("message")){
                                        jsonObject.getString("message");
                                    }

                                }

                            } catch (Exception e) {
                                // Reached on malformed JSON or a missing "status" or "userid" key;
                                // the dialog is closed so the user is not left waiting.
                                if(pDialog != null && pDialog.isShowing())
                                    pDialog.hide();

                                Toast.makeText(getActivity().getApplicationContext(),
                                        "Sign up failed. Try again",
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network, timeout and HTTP error responses end here with a generic
                            // retry toast.
                            pDialog.hide();
                            Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
                        }
                    }){
                @Override
                protected Map<String, String> getParams(){
                    // Volley sends these as the form-encoded POST body. confpassword reuses
                    // passwordS because validate has already required both entries to match.
                    Map<String, String>  params = new HashMap<>();
                    params.put("name", user.getName());
                    params.put("email", user.getEmail());
                    params.put("password", passwordS);
                    params.put("confpassword",passwordS);
                    params.put("mobile", user.getMobile());
                    params.put("gender",user.getGender());
                    params.put("city", user.getCity());

                    return params;
                }


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // HTTP Basic authentication: the header value is "Basic " followed by the
                    // Base64 encoding of "user:password".
                    params.put("Authorization", String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", "YOUR_API_USER", "YOUR_API_PASSWORD").getBytes(), Base64.DEFAULT)));
                    return params;
                }
            };

            // Goes through the app-wide AppController queue with the tag "EMAIL LOGIN", which
            // emailLogin uses as well, so both requests share one tag.
            AppController.getInstance().addToRequestQueue(stringRequest, "EMAIL LOGIN");
        }catch (Exception e){ e.printStackTrace(); }
    }


    /**
     * Logs in with the email and password already entered. It is called when sign-up reports the
     * email as taken, and it reuses pDialog from that request. On success it stores the id and
     * moves on the same way sign-up does, but it sets only the Localytics customer id.
     */
    private void emailLogin(){
        try {
            StringRequest stringRequest = new StringRequest
                    (Request.Method.POST, Gdata.BASE_URL+"v1/user/login/", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // The dialog is hidden before parsing, so it closes whatever the
                                // response contains.
                                if(pDialog != null && pDialog.isShowing())
                                    pDialog.hide();

                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.getBoolean("status")) {
                                    setUserId(jsonObject.getString("userid"));
                                    Localytics.setCustomerId(jsonObject.getString("userid"));
                                    startActivity(DisclamerActivity.getIntent(getActivity()).putExtra("from",0));
                                    getActivity().finish();
                                } else {
                                    if(jsonObject.has("error")){
                                        JSONObject errorJObj = jsonObject.getJSONObject("error");

                                        if(errorJObj.has("email")){
                                            errorJObj.getString("email");

                                        }

                                        if(errorJObj.has("password"))
                                            errorJObj.getString("password");

                                    }
                                    else if(jsonObject.has("message")){
                                        jsonObject.getString("message");
                                    }

                                }

                            } catch (Exception e) {
                                pDialog.hide();
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(pDialog != null && pDialog.isShowing())
                                pDialog.hide();
                            Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
                        }
                    }){
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String>  params = new HashMap<>();
                    // Only the email and password are sent; both come from the state set on the
                    // sign-up tap.
                    params.put("email", user.getEmail());
                    params.put("password", passwordS);

                    return params;
                }


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", "YOUR_API_USER", "YOUR_API_PASSWORD").getBytes(), Base64.DEFAULT)));
                    return params;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest, "EMAIL LOGIN");
        }catch (Exception e){}

    }


    /**
     * Reads the cached user rather than relying on the field, sets the id and writes it back,
     * replacing the field with the read copy. A null id leaves the cache unchanged. A read or
     * write failure is only printed, so the cached id stays "tempId".
     */
    private void setUserId(String userId) {
        if (userId != null) {
            try {
                user = (User) cacheObj.readObject(getActivity(), "user");
                user.setId(userId);
                cacheObj.writeObject(getActivity(), "user", user);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }



    /**
     * Collects and trims the inputs into fields, then requires every field to be non-empty and the
     * two passwords to match. Mobile and city are not trimmed, so whitespace alone passes the
     * empty check for them. No gender selected counts as an empty field.
     */
    private boolean validate() {
        try {
            nameS = name.getText().toString().trim();
            emailIdS = emailId.getText().toString().trim();
            passwordS = password.getText().toString().trim();
            passwordConfirmS = confirmPassword.getText().toString().trim();
            mobileNumberS = mobileNumber.getText().toString();
            cityS = city.getText().toString();
            // With no button checked, this returns -1 (View.NO_ID); findViewById(-1) returns null,
            // which is why gender is checked for null on the next lines.
            int selectedId = genderGroup.getCheckedRadioButtonId();
            gender = (RadioButton) view.findViewById(selectedId);
            genderS = gender == null ? "" : gender.getText().toString();

            // For example, a name of only spaces trims to "" and gets "Fill all the required
            // fields", while password "abc" and confirmation "abc " both trim to "abc" and pass
            // the match check.
            if (nameS.length() == 0 || emailIdS.length() == 0 || passwordS.length() == 0 || passwordConfirmS.length() == 0 || mobileNumberS.length() == 0 || cityS.length() == 0 || genderS.length() == 0) {
                Toast.makeText(getActivity(), "Fill all the required fields", Toast.LENGTH_LONG).show();
                return false;
            } else if (!passwordS.equals(passwordConfirmS)) {
                Toast.makeText(getActivity(), "Password mismatch", Toast.LENGTH_LONG).show();
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Takes no arguments; all of the fragment's state comes from the layout and the user's input
     * once onCreateDialog runs.
     */
    public static SignUpDialogFragment newInstance() {
        SignUpDialogFragment f = new SignUpDialogFragment();
        return f;
    }

}
