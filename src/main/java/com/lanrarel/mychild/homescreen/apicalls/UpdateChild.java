/*
 * Sends a child's edited name, height, weight, birthday and gender to the server and, on success,
 * reloads that child's details. updateChild shows the progress bar, builds a JSON body from the
 * Child, and PUTs it on the shared Volley queue with HTTP Basic credentials from the given user. A
 * reply with a true status and no error stores the returned child_id on the child and starts
 * GetChildDetails with "CHILD_UPDATED"; an error reply shows its content as a toast.
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChild {

    /**
     * Path appended to Gdata.BASE_URL for the PUT.
     */
    public static final String URL = "parent/child/update";

    /**
     * The header uses the passed user, not the cache, so user must carry a current email and
     * access token. child is changed in place, since its id is overwritten from the reply.
     */
    public void updateChild(final ProgressBar progressBar, final Context context, final User user, final Child child) {

        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);



        // values are quoted and escaped so that they cannot break the JSON body
        final String jsonString = "{" +
                "\"child_id\":" + JSONObject.quote(String.valueOf(child.getId())) + "," +
                "\"name\":" + JSONObject.quote(String.valueOf(child.getName())) + "," +
                "\"height\":" + JSONObject.quote(String.valueOf(child.getHeight())) + "," +
                "\"weight\":" + JSONObject.quote(String.valueOf(child.getWeight())) + "," +
                "\"dob\":" + JSONObject.quote(String.valueOf(child.getBirthday())) + "," +
                "\"gender\":" + JSONObject.quote(String.valueOf(child.getGender())) +
                "}";
        Logger.log(Logger.EDIT_CHILD, "\nJSON STRING : " + jsonString);
        try {
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.PUT,
                    Gdata.BASE_URL + URL, new JSONObject(jsonString),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.log(Logger.EDIT_CHILD, "UPDATE CHILD RESPONSE \n" + response.toString());
                            // The bar is hidden as soon as any reply arrives, before its fields
                            // are read, so a false status ends with the bar hidden and no message.
                            if (progressBar != null)
                                progressBar.setVisibility(View.INVISIBLE);
                            try {
                                if (response.getBoolean("status")) {
                                    if (response.getBoolean("error_status")) {
                                        Toast.makeText(context, response.getString("content"), Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        JSONObject content = response.getJSONObject("content");
                                        // The server's child_id replaces the child's own id before
                                        // the follow-up call, so GetChildDetails receives the
                                        // child with that id.
                                        child.setId(content.getString("child_id"));
                                        GetChildDetails getChildDetails = new GetChildDetails();
                                        getChildDetails.getChildDetails(progressBar, context, child, user, "CHILD_UPDATED");
                                    }
                                }
                            } catch (JSONException e) {
                                // A missing key or a non-object content throws JSONException,
                                // which is only printed; the bar is already hidden.
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the progress bar is hidden, the user is asked to try
                    // again, and nothing is retried.
                    Logger.log(Logger.LOGIN, "Error: " + error.getMessage());
                    if (progressBar != null)
                        progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    Logger.log(Logger.ADD_CHILD, "Email  :" + user.getEmail());
                    // The credentials are the email and access token joined by a colon and
                    // Base64-encoded with NO_WRAP, so the header holds no line break.
                    params.put("Authorization", String.format("Basic %s",
                            Base64.encodeToString(String.format("%s:%s", user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjReq, "ADD_CHILD");
        } catch (Exception e) {
            e.printStackTrace();
        }



    }
}
