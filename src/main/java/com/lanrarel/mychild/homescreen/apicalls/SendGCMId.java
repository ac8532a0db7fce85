/*
 * Registers the device's push token with the server. It PUTs {"gcm_id": token} to BASE_URL +
 * "parent/gcm" through the shared Volley queue, with HTTP Basic auth built from the user's email
 * and access token. The optional progress bar is shown while the request runs and hidden on either
 * outcome. Only a response with status true and error_status false calls
 * setGCMTokenBooleanStatus(true). Any other reply leaves the flag as it was.
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device's push token to the server for the signed-in parent; once the server has it,
 * the "sentTokenToServer" preference is set.
 */
public class SendGCMId {
    public static final String URL = "parent/gcm";

    public void sendGCMId(final ProgressBar progressBar, final Context context, String token, final User user) {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            JSONObject body = new JSONObject();
            body.put("gcm_id", token);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.PUT, Gdata.BASE_URL + URL, body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (progressBar != null) {
                        // INVISIBLE hides the bar but keeps its layout space.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    try {
                        // getBoolean throws JSONException when either key is missing or not a
                        // boolean; that is caught below and the flag stays unset.
                        if (response.getBoolean("status") && !response.getBoolean("error_status")) {
                            new AppPreference(context).setGCMTokenBooleanStatus(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.log(Logger.GCM, "Error: " + error.getMessage());
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));
                    return params;
                }
            };
            // The tag lets the queue cancel these requests by tag.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "SEND_GCM_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
