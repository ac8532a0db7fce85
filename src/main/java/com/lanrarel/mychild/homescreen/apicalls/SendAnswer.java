/*
 * Submits one yes-or-no answer for a child's question and updates that child in memory when the
 * server accepts it. sendAnswer builds a JSON body and sends it as an authenticated PUT. When the
 * response has status true, it removes the question from the child's pending lists and broadcasts
 * the changed child. The Child passed in is changed directly, so the caller's object reflects the
 * update.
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

public class SendAnswer {
    public static final String URL = "parent/child/question/update";

    /**
     * context is used only for the broadcast and the toasts, so unlike the login flows it is never
     * cast to an Activity. progressBar may be null.
     */
    public void sendAnswer(final ProgressBar progressBar, final Context context, final Child child, final User user, final String questionId, final boolean answer){
        try{
            if(progressBar!=null){
                progressBar.setVisibility(View.VISIBLE);
            }
            JSONObject body = new JSONObject();
            // Ids are sent as strings and the answer as a JSON boolean, e.g.
            // {"child_id":"7","question_id":"q2","answer":true}.
            body.put("child_id", String.valueOf(child.getId()));
            body.put("question_id", String.valueOf(questionId));
            body.put("answer", answer);
            String jsonString = body.toString();
            Logger.log(Logger.QUESTION_COMPLETE_LIST,"SEND ANSWER :JSON STRING\n"+jsonString);
try{
            // The body is rebuilt from its string form, so the request holds its own JSONObject,
            // separate from body.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.PUT,Gdata.BASE_URL + URL,new JSONObject(jsonString),new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log(Logger.QUESTION_COMPLETE_LIST,"SEND ANSWER RESPONSE :"+response.toString());
                        if(progressBar!=null){
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        try{
                            // Only status is checked and error_status is not read. A false status
                            // leaves the child unchanged and shows no message.
                            if(response.getBoolean("status")){
                                // Removes only the first question with a matching id, then stops.
                                // answered is set to true only when such a question was found.
                                for (int i = 0 ; i<child.getQuestionLIst().size();i++){
                                    if(child.getQuestionLIst().get(i).getId().equals(questionId)){
                                        child.getQuestionLIst().remove(i);
                                        child.setAnswered(true);
                                        break;
                                    }
                                }

                                // The broadcast goes out only while the id is still in the
                                // unanswered list, so a repeated success for the same question
                                // changes nothing here and sends nothing.
                                if(child.getQuestionDetails().getQuestionsUnAnsweredIds().contains(questionId)){
                                    Logger.log(Logger.QUESTION_COMPLETE_LIST,"UnAnsweredId contains question id");
                                    child.getQuestionDetails().getQuestionsUnAnsweredIds().remove(child.getQuestionDetails().getQuestionsUnAnsweredIds().indexOf(questionId));
                                    Intent intent = new Intent();
                                    // The action is the child id followed by
                                    // "CHILD_QUESTION_ANSWERED", so only receivers registered for
                                    // that child's action get the updated child in the "child"
                                    // extra.
                                    intent.setAction(child.getId() + "CHILD_QUESTION_ANSWERED");
                                    intent.putExtra("child",child);
                                    context.sendBroadcast(intent);


                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                },new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(Logger.GCM, "Error: " + error.getMessage());
                        if(progressBar!=null){
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        Toast.makeText(context,"Please try again",Toast.LENGTH_LONG).show();
                    }
                }){
                   @Override
                   public Map<String, String> getHeaders() throws AuthFailureError {
                       Map<String,String> params = new HashMap<String,String>();
                       // Same Basic header as GetUserDetails, built from the user's email and the
                       // client key saved at login.
                       params.put("Authorization", String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));
                       return params;
                   }
               };

                AppController.getInstance().addToRequestQueue(jsonObjReq,"SEND_GCM_ID");
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
