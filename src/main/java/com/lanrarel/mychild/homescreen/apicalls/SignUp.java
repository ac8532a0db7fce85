/*
 * Registers a new parent and then logs in with the same email and password. sendSignUpDetails
 * shows the progress bar, builds a JSON body from the User, and posts it on the shared Volley
 * queue with no credentials header. A true status with no error, or an error that reports the
 * email as already registered in one of two known ways, hands on to Login.sendUserDetails with the
 * progress bar still visible; any other reply hides the bar and shows a toast.
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp {

    /**
     * Path appended to Gdata.BASE_URL for the sign-up POST.
     */
    public static final String URL = "parent";

    /**
     * progressBar may be null; each visibility change checks it first. The password comes
     * separately from newUser and goes into the body as given.
     */
    public void sendSignUpDetails(final ProgressBar progressBar, final Context context, final User newUser,final String password) {

        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        String fb_id = "";
        // fb_id is filled only for type-1 users; any other type sends an empty string.
        if (newUser.getTypeOfUser() == 1)
            fb_id = newUser.getFbId();
        // values are quoted and escaped so that they cannot break the JSON body
        final String jsonString = "{" +
                "\"email\":" + JSONObject.quote(String.valueOf(newUser.getEmail())) + "," +
                "\"password\":" + JSONObject.quote(String.valueOf(password)) + "," +
                "\"city\":" + JSONObject.quote(String.valueOf(newUser.getCity())) + "," +
                "\"device_id\":" + JSONObject.quote(String.valueOf(newUser.getDeviceId())) + "," +
                "\"first_name\":" + JSONObject.quote(String.valueOf(newUser.getName())) + "," +
                "\"fb_id\":" + JSONObject.quote(String.valueOf(fb_id)) + "," +
                "\"mobile\":" + JSONObject.quote(String.valueOf(newUser.getMobile())) + "," +
                "\"gender\":" + JSONObject.quote(String.valueOf(newUser.getGender())) +
                "}";
        // Only the log copy has the quoted password swapped for "***"; the request body keeps it.
        // E.g. password pa"ss is quoted as "pa\"ss", and that exact text is what the replace looks
        // for.
        Logger.log(Logger.LOGIN, "\nJSON STRING :" + jsonString.replace(JSONObject.quote(String.valueOf(password)), "\"***\""));
        try {
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    Gdata.BASE_URL + URL, new JSONObject(jsonString),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.log(Logger.LOGIN, response.toString());
                            try {
                                // A false status hides the progress bar and asks the user to
                                // try again.
                                if (response.getBoolean("status")) {
                                    if (response.getBoolean("error_status")) {
                                        // Already registered

                                        Logger.log(Logger.LOGIN, "ERROR STATUS IS TRUE");
                                            // The server reply is matched against exact text. Any
                                            // other error content skips login and is shown as a
                                            // toast.
                                            if (response.getString("content").equals("Email already registered !!!")) {
                                            Logger.log(Logger.LOGIN, "EMAIL REGISTERED");

                                            // Login gets the same progress bar, which is still
                                            // visible at this point, and the same email and
                                            // password that were just sent.
                                            Login login = new Login();
                                            login.sendUserDetails(progressBar, context, newUser.getEmail(), password);
                                        }
                                        else if(response.getString("content").contains("Email registered through Facebook Login")) {
                                                Logger.log(Logger.LOGIN, "FACEBOOK REGISTERED");
                                            Login login = new Login();
                                            login.sendUserDetails(progressBar, context, newUser.getEmail(), password);
                                        }
                                        else {
                                            if (progressBar != null)
                                                progressBar.setVisibility(View.INVISIBLE);
                                            Toast.makeText(context, response.getString("content"), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Logger.log(Logger.LOGIN, "EVERTYTHING IS TRUE LOGIN IN ELSE");

                                        Login login = new Login();
                                        login.sendUserDetails(progressBar, context, newUser.getEmail(), password);
                                    }

                                }
                                else {
                                    if (progressBar != null)
                                        progressBar.setVisibility(View.INVISIBLE);
                                    Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A missing or wrongly typed status, error_status or content key
                                // throws JSONException, which is only printed; no toast or login
                                // follows.
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors hide the progress bar and ask the user to try again; no
                    // login follows.
                    Logger.log(Logger.LOGIN, "Error: " + error.getMessage());
                    if (progressBar != null)
                        progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Only a JSON content type is set; this request carries no Authorization
                    // header.
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

            };
            AppController.getInstance().addToRequestQueue(jsonObjReq, "SIGN_UP_PARENT");
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

}
