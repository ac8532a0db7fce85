/*
 * Logs a parent in with email and password and stores the returned client key on the cached user.
 * sendUserDetails posts a request whose only credentials are a Basic authorization header. A
 * success response goes to saveAccessToken, which writes the key into the User cached under "user"
 * and moves on to DisclamerActivity. GetUserDetails and SendAnswer later send that key as the
 * password half of their own Basic headers.
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.app.Activity;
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
import com.lanrarel.mychild.DisclamerActivity;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login {

    public static final String URL = "login";

    /**
     * context must be an Activity, since a successful login finishes it; progress may be null.
     */
    public void sendUserDetails(final ProgressBar progress,final Context context, final String email, final String password){
        try {
            if(progress!=null){
                progress.setVisibility(View.VISIBLE);
            }


            // The POST carries no body, so email and password travel only in the header built in
            // getHeaders.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Gdata.BASE_URL + URL, (JSONObject) null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Logger.log(Logger.LOGIN,"Response :"+response);

                        // There are three outcomes. Status false shows a generic retry message,
                        // status true with error_status true shows the server's own text from
                        // "content", and status true with error_status false saves the key. Only
                        // the two failure branches hide the progress bar; the success branch
                        // leaves it visible while saveAccessToken switches screens.
                        if (response.getBoolean("status")) {
                            Logger.log(Logger.LOGIN,"FIRST TRUE");

                            if (response.getBoolean("error_status")) {
                                Logger.log(Logger.LOGIN,"SECOND TRUE");
                                /*Some error occured*/

                                Toast.makeText(context, response.getString("content"), Toast.LENGTH_SHORT).show();
                                if(progress!=null){
                                    progress.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                Logger.log(Logger.LOGIN,"SECOND FALSE");
                                saveAccessToken(response,context);
                            }
                        } else {
                            Toast.makeText(context,"Please try again",Toast.LENGTH_LONG).show();
                            if(progress!=null){
                                progress.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors get the same generic message as a false status,
                    // without the error detail.
                    Toast.makeText(context,"Please try again",Toast.LENGTH_LONG).show();
                    if(progress!=null){
                        progress.setVisibility(View.INVISIBLE);
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String,String>();
                    Logger.log(Logger.LOGIN,"email     :"+email);
                    // Same Basic scheme as the other calls, but with the password in place of an
                    // access token; for example, "a:b" encodes to "YTpi".
                    params.put("Authorization", String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", email, password).getBytes(), Base64.NO_WRAP)));
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjReq, "EMAIL LOGIN");
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Needs a User already cached under "user", since the key is set on the object read back. If
     * the read, the "client_key" lookup or the write fails, the exception is caught and no
     * navigation happens.
     */
    private void saveAccessToken(JSONObject jsonObject, Context context) {
        try{
            Logger.log(Logger.MAIN_ACTIVITY,":"+jsonObject);
            CachingObj obj = new CachingObj();
            User userObj = (User)obj.readObject(context,"user");
            String accessToken = jsonObject.getString("client_key");
            userObj.setMyChildAccessToken(accessToken);
            obj.writeObject(context,"user",userObj);
            // This path always passes the extra "from" as 0 to DisclamerActivity.
            context.startActivity(DisclamerActivity.getIntent(context).putExtra("from",0));
            ((Activity)context).finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
