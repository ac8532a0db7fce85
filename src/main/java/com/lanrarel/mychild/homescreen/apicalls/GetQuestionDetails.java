/*
 * Requests one question by id and relays the server's "content" object as a JSON string in a
 * broadcast. The broadcast's action is the child's id joined to the question id, so only a
 * receiver registered for that exact pair gets it. The request adds no extra headers and sends
 * nothing when "status" is false. setQuestion turns such an object's entries for the child's
 * unanswered ids into Question objects on the child. It then hands the child to updateChild, which
 * writes the child back into the cached user.
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetQuestionDetails {
    /**
     * Relative path joined to Gdata.BASE_URL together with the question_id query.
     */
    public String URL = "question/all";


 /**
  * Queues the request and returns at once; the child supplies only its id for the broadcast
  * action, and progressBar may be null.
  */
 public void getQuestion(final ProgressBar progressBar, final Context context, final String question_id, final Child child, final User user) {
     try {
         if(progressBar!=null)
             progressBar.setVisibility(View.VISIBLE);
         // %1$s is replaced by the first argument, so question id "17" gives BASE_URL +
         // "question/all?question_id=17".
         String uri = String.format(Gdata.BASE_URL + URL + "?question_id=%1$s", question_id);
         Logger.log(Logger.QUESTION, "URL :" + uri);
         // The anonymous subclass below overrides nothing, so the request uses Volley's default
         // headers.
         JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, uri,(JSONObject) null,
                 new Response.Listener<JSONObject>() {
                     @Override
                     public void onResponse(JSONObject jsonObject) {
                         try {
                             if (progressBar != null)
                                 progressBar.setVisibility(View.INVISIBLE);

                             Logger.log(Logger.QUESTION, "RESPONSE" + "\n" + jsonObject.toString());
                             // The content travels as a string because JSONObject is neither
                             // Parcelable nor Serializable and so cannot be an Intent extra.
                             if (jsonObject.getBoolean("status")) {
                                 Intent intent = new Intent();
                                 // The action is plain concatenation; child "5" with question "17"
                                 // gives the action "517".
                                 intent.setAction(child.getId()+question_id);
                                 intent.putExtra("json", jsonObject.getJSONObject("content").toString());
                                 context.sendBroadcast(intent);
                             }
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 }, new com.android.volley.Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 // On error, the Volley error text is shown and the progress bar hidden; no
                 // broadcast is sent.
                 Toast.makeText(context, "" + error.toString(), Toast.LENGTH_SHORT).show();
                 if (progressBar != null)
                     progressBar.setVisibility(View.INVISIBLE);
             }
         }) {};
         String tag_json_obj = "GET_UNANSWERED_QUESTIONS_FROM_ID";
         AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
     } catch (Exception e) {
         e.printStackTrace();
     }
 }

    /**
     * For each unanswered id that is also a key of jsonObject, builds a Question with status 0 and
     * "Not answered" and appends it to the child's question list. The child's answer status is set
     * to 1 once any id matches and stays untouched if none do. A non-numeric age range entry
     * throws NumberFormatException, which is caught below, and then updateChild is never called.
     */
    private void setQuestion(JSONObject jsonObject, Context context, Child child) {
        try {
            for(int i = 0; i< child.getQuestionDetails().getQuestionsUnAnsweredIds().size(); i++) {
                if(jsonObject.has(child.getQuestionDetails().getQuestionsUnAnsweredIds().get(i))){
                    JSONObject questionJson = jsonObject.getJSONObject(child.getQuestionDetails().getQuestionsUnAnsweredIds().get(i));
                    Logger.log(Logger.QUESTION,"questionJson\n----------------\n"+questionJson);
                    Question quest = new Question();
                    quest.setStatus(0);
                    quest.setAnswer("Not answered");
                    quest.setQuestionText(questionJson.getString("question"));
                    quest.setId(questionJson.getString("question_id"));
                    child.setQuestionAnswerStatus(1);
                    quest.setQuestionDetails(questionJson.getString("question_description"));
                    quest.setDisorder(null);
                    quest.setFlag(questionJson.getString("flag"));
                    quest.setPrecaution(questionJson.getString("precaution"));
                    ArrayList<Integer> questionAgeRange = new ArrayList<>();
                    for (int j = 0; j < questionJson.getJSONArray("question_age_range").length(); j++) {
                        Logger.log(Logger.LOGIN, "\n" + i + ":" + questionJson.getJSONArray("question_age_range").get(j).toString());
                        questionAgeRange.add(Integer.parseInt(questionJson.getJSONArray("question_age_range").get(j).toString()));
                    }
                    quest.setQuestionAgeRange(questionAgeRange);
                    quest.setComment(questionJson.getString("question_comment"));
                    quest.setQuestionCreatedDate(questionJson.getJSONObject("question_created_date").getString("$date"));
                    quest.setQuestionLastUpdatedDate(questionJson.getJSONObject("question_last_update").getString("$date"));
                    quest.setQuestionWeek(questionJson.getString("question_week"));
                    quest.setQuestionWaring(questionJson.getString("warning"));
                    child.getQuestionLIst().add(quest);
                }
            }
            updateChild(context, child);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached user, replaces each child with the same id and writes the cache after each
     * replacement. With no match, the cache is left as it was. A null cached user throws, and the
     * exception is caught here.
     */
    private void updateChild( Context context, Child child) {
        try {

            User user = (User) CachingObj.readObject(context, "user");
            for (int i = 0; i < user.getChildren().size(); i++) {
                if (user.getChildren().get(i).getId().equals(child.getId())) {
                    user.getChildren().set(i, child);
                    CachingObj.writeObject(context, "user", user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
