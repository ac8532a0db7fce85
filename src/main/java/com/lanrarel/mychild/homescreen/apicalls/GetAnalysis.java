/*
 * Fetches the analysis data for one child with an authenticated GET on parent/child/analysis,
 * passing the child's id as the child_id query parameter. The result is not returned to the
 * caller. On success the whole response is broadcast as a JSON string, so a receiver registered
 * for that child's action must parse it. The optional progress bar is visible from the call until
 * either callback runs, and failures are shown as toasts.
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.content.Context;
import android.content.Intent;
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

public class GetAnalysis {

    public static String URL = "parent/child/analysis";

    public void getAnalysis(final ProgressBar progressBar, final Context context, final Child child, final User user) {

        if(progressBar != null)progressBar.setVisibility(View.VISIBLE);

        // The logged path omits the base URL that the request itself prepends.
        Logger.log(Logger.ANALYSIS, URL+"?child_id="+child.getId());

        try {
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    Gdata.BASE_URL + URL+"?child_id="+child.getId(), (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.log(Logger.ANALYSIS,"THE RESPONSE :"+response.toString());
                            if(progressBar != null)progressBar.setVisibility(View.INVISIBLE);


                            try {
                                // A status of false is ignored silently. With error_status true,
                                // the content field is a message for the user.
                                if(response.getBoolean("status")){
                                    if(response.getBoolean("error_status")){
                                        Toast.makeText(context, response.getString("content"),Toast.LENGTH_SHORT).show();
                                    }
                                    else/*error status is false and recieved information about child*/ {
                                        Intent intent = new Intent();
                                        // The action joins the child id and a fixed suffix, so for
                                        // child id 7 it is 7CHILD_INFO_OBTAINED. Receivers
                                        // listening for another child never get this result.
                                        intent.setAction(child.getId() + "CHILD_INFO_OBTAINED");
                                        intent.putExtra("json",response.toString());
                                        context.sendBroadcast(intent);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Toast.makeText(context, ""+error.toString(), Toast.LENGTH_SHORT).show();
                    if(progressBar != null)progressBar.setVisibility(View.INVISIBLE);
                }
            }){
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Credentials come from the User passed in and are sent as HTTP Basic auth,
                    // the base64 of email:token without line breaks.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization",
                            String.format("Basic %s", Base64.encodeToString(
                                    String.format("%s:%s",user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));

                    return params;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "GET_ANALYSIS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
