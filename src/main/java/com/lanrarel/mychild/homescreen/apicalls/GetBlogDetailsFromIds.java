/*
 * Requests one or more blog posts by id with an authenticated GET and hands the raw response on by
 * broadcast, under an action chosen by the caller, so the caller's receiver does the parsing. A
 * single id goes to the blog endpoint and a comma-separated list goes to blog/all. The optional
 * progress bar is shown until a callback runs, and network errors become toasts.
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

public class GetBlogDetailsFromIds {

    /**
     * This is instance state, not a constant: once switched to blog/all, it stays so for later
     * calls on the same object, even with a single id.
     */
    public String URL = "blog";

    public void getBlogDetails(final Context context, final ProgressBar progressBar, final String blogIds, final User user, final Child child, final String action) {

        try {

            if(progressBar != null)progressBar.setVisibility(View.VISIBLE);

            // For example, 12,15 contains a comma, so the request goes to BASE_URL followed by
            // blog/all?blog_id=12,15, while 12 alone uses blog?blog_id=12.
            if(blogIds.contains(",")) {
                URL = "blog/all";
            }

            Logger.log(Logger.BLOGS,"*************** URL :"+URL+"\nUPDATED URL :"+URL+"?"+blogIds);


            // No body is sent; the cast null selects the JsonObjectRequest constructor taking a
            // JSONObject.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    Gdata.BASE_URL + URL+"?blog_id="+blogIds, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.log(Logger.BLOGS,"&&&&&&\n"+response.toString() +"\n&&&&&&&");
                            Logger.log(Logger.BLOG_NOTIFICATION,"&&&&&&\n"+response.toString() +"\n&&&&&&&");

                            if(progressBar != null)progressBar.setVisibility(View.INVISIBLE);

                            try {
                                // Any response with status true is broadcast whatever its
                                // error_status, so receivers see error replies too and must read
                                // the flags in the JSON.
                                if(response.getBoolean("status")){

                                    Intent intent = new Intent();
                                    intent.setAction(action);
                                    intent.putExtra("json",response.toString());
                                    context.sendBroadcast(intent);

                                    response.getBoolean("error_status");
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


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The email and token of the passed User are sent as HTTP Basic credentials,
                    // the base64 of email:token without line breaks.
                    params.put("Authorization",
                            String.format("Basic %s", Base64.encodeToString(
                                    String.format("%s:%s",user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));

                    return params;
                }

            };
            AppController.getInstance().addToRequestQueue(jsonObjReq, "GET_BLOG_DETAILS_FROM_ID");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
