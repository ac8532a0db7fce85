/*
 * Registers a new child for the signed-in parent by posting the child's details as JSON to the
 * parent/child endpoint through the shared Volley queue. A progress bar, if given, is shown while
 * the request runs and hidden when either callback fires. On a successful insert, the server's
 * child_id is written into the passed Child. The flow then continues with GetChildDetails, tagged
 * CHILD_ADDED, which reuses the same progress bar and context. Server-side refusals and network
 * errors are reported as short toasts.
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

public class AddChild {

    public final static String URL = "parent/child";

    public void addChild(final ProgressBar progressBar, final Context context, final User user, final Child child){

        if(progressBar != null)progressBar.setVisibility(View.VISIBLE);

        // Every field is turned into text with String.valueOf and escaped by JSONObject.quote, so
        // all values are sent as JSON strings. A height of 92.5 becomes "92.5", and a null name
        // becomes the text "null" rather than JSON null.
        String jsonString = "{" +
                "\"name\":" + JSONObject.quote(String.valueOf(child.getName())) + "," +
                "\"height\":" + JSONObject.quote(String.valueOf(child.getHeight())) + "," +
                "\"weight\":" + JSONObject.quote(String.valueOf(child.getWeight())) + "," +
                "\"dob\":" + JSONObject.quote(String.valueOf(child.getBirthday())) + "," +
                "\"gender\":" + JSONObject.quote(String.valueOf(child.getGender())) +
                "}";

        Logger.log(Logger.ADD_CHILD,"\nJSON STRING : "+jsonString);

        try {

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    Gdata.BASE_URL + URL, new JSONObject(jsonString),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.log(Logger.ADD_CHILD, "ADD CHILD RESPONSE \n" + response.toString());

                            if(progressBar != null)progressBar.setVisibility(View.INVISIBLE);

                            try {
                                // Only a response with status true is acted on. With error_status
                                // true, the content field holds a message to show; otherwise it is
                                // an object carrying the new id.
                                if(response.getBoolean("status")){
                                    if(response.getBoolean("error_status")){
                                        Toast.makeText(context,response.getString("content"),Toast.LENGTH_SHORT).show();
                                    }
                                    else/*error status is false and it is child inserted successfully*/ {
                                        JSONObject content = response.getJSONObject("content");
                                        // The id must be stored before the follow-up call, which
                                        // receives this same Child object.
                                        child.setId(content.getString("child_id"));
                                        GetChildDetails getChildDetails = new GetChildDetails();
                                        getChildDetails.getChildDetails(progressBar,context,child,user,"CHILD_ADDED");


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
                    // Volley asks for headers when it sends the request, so the email and token
                    // are read from the User at that moment. They are sent as HTTP Basic
                    // credentials: the base64 of email:token without line breaks.
                    Map<String, String> params = new HashMap<String, String>();
                    Logger.log(Logger.ADD_CHILD, "Email  :"+user.getEmail());
                    params.put("Authorization",
                            String.format("Basic %s", Base64.encodeToString(
                                    String.format("%s:%s",user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));

                    return params;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "ADD_CHILD");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
