/*
 * Fetches one child's record from the server and folds it into the user's cached data. The GET
 * request carries a Basic Authorization header built from the user's email and access token. On a
 * successful reply, setChild parses the JSON into a Child, with help from getBlogIds, getQuestion
 * and setAnsweredQuestions for the nested arrays and objects. setChild then merges that Child into
 * the user's children list and writes the user to the cache under "user". Only after that does the
 * response handler broadcast the caller's action, bring up the home screen if it is not active,
 * and finish the calling context, which must therefore be an Activity.
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.app.Activity;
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
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.QuestionDetails;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChildDetails {
    /**
     * Relative path joined to Gdata.BASE_URL with a child_id query; for a child id "42" the
     * request goes to BASE_URL + "parent/child?child_id=42".
     */
    public static String URL = "parent/child";
    /**
     * Queues the request and returns at once; all work on the result happens later in the
     * listeners. progressBar may be null. action becomes the broadcast action on success.
     */
    public void getChildDetails(final ProgressBar progressBar, final Context context, final Child child, final User user, final String action) {
        if(progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);
        Logger.log(Logger.UPDATE_CHILD,URL + "?child_id="+child.getId());
        try {
            // Passing a null JSON body makes this a plain GET; Volley calls one of the two
            // listeners below when the request completes.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, Gdata.BASE_URL + URL + "?child_id="+child.getId(), (JSONObject) null
                    , new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.log(Logger.UPDATE_CHILD,"THE RESPONSE :"+response.toString());
                    if(progressBar!=null)
                        progressBar.setVisibility(View.INVISIBLE);
                    try {
                        // Both flags must agree: status true and error_status false. Otherwise
                        // nothing is broadcast and the Activity stays open. A missing key throws
                        // JSONException, which is caught below with the same outcome.
                        if(response.getBoolean("status") && !response.getBoolean("error_status")){
                            // setChild also updates the user and writes it to the cache before the
                            // broadcast, so receivers that read the cached "user" already see the
                            // new child.
                            Child child = setChild(response.getJSONObject("content"), user, context);
                            Intent intent = new Intent();
                            Logger.log(Logger.UPDATE_CHILD,"UPDATE CHILD ACTION :"+action);
                            // Only the "CHILD_UPDATED" action attaches the parsed Child as the
                            // "child" extra; any other action is sent as a bare intent.
                            if(action.equals("CHILD_UPDATED")) {
                                Logger.log(Logger.UPDATE_CHILD,"UPDATE CHILD action.equals(child.getId())");
                                intent.putExtra("child", child);
                            }
                            intent.setAction(action);
                            context.sendBroadcast(intent);
                            // If the home screen is not active, it is started with CLEAR_TOP so
                            // any instance already in the back stack is reused and the activities
                            // above it are removed; the current Activity is finished in either
                            // case.
                            if (!UpdatedMainActivity.HOME_ACTIVE) {
                                context.startActivity(new Intent(context, UpdatedMainActivity.class).addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                            ((Activity) context).finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error, the Volley error text is shown and the
                    // progress bar hidden; no broadcast is sent and the Activity is not finished.
                    Toast.makeText(context, "" + error.toString(), Toast.LENGTH_SHORT).show();
                    if(progressBar!=null)
                        progressBar.setVisibility(View.INVISIBLE);
                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", String.format("Basic %s",
                            Base64.encodeToString(String.format("%s:%s", user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjReq, "GET_CHILD_DETAILS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads required keys with getString or getJSONObject, and dates from each nested object's
     * "$date" field. If a key is missing, the exception is caught at the end. The partly filled
     * child is still returned, but the user list is not updated and the cache is not written.
     */
    private Child setChild(JSONObject childJson, User user, Context context) {
        Child child = new Child();
        try {
            Logger.log(Logger.BLOGS,"BLOG IDS CHILD JSON :" + childJson);
            child.setId(childJson.getString("child_id"));
            child.setAge(childJson.getString("age"));
            child.setName(childJson.getString("name"));
            Logger.log(Logger.EDIT_CHILD, "\nDate :"+childJson.getJSONObject("dob").getString("$date"));
            child.setBirthday(childJson.getJSONObject("dob").getString("$date"));
            child.setGender(childJson.getString("gender"));
            child.setWeight(childJson.getString("weight"));
            child.setHeight(childJson.getString("height"));

            // The presence of weight_comment decides both averages; height_comment is then read as
            // required, so if it is absent, getString throws and the rest of the parse is skipped.
            if(childJson.has("weight_comment")){
                Logger.log(Logger.EDIT_CHILD,"AVERAGE WEIGHT :"+childJson.getString("weight_comment"));
                Logger.log(Logger.EDIT_CHILD,"AVERAGE HEIGHT :"+childJson.getString("height_comment"));
                child.setAverageWeight(childJson.getString("weight_comment"));
                child.setAverageHeight(childJson.getString("height_comment"));
            }else{
                Logger.log(Logger.EDIT_CHILD,"NO AVERAGE WEIGHT ");
                Logger.log(Logger.EDIT_CHILD,"NO AVERAGE HEIGHT ");
            }
            child.setRegisteredDate(childJson.getJSONObject("registered_date").getString("$date"));
            child.setStatus(childJson.getString("status"));
            child.setLastUpdated(childJson.getJSONObject("last_updated").getString("$date"));
            child.setImageString(childJson.getString("picture"));
            Logger.log(Logger.BLOGS,"BLOG IDS :" + getBlogIds(childJson.getJSONArray("blog_ids")));
            child.setBlogIds(getBlogIds(childJson.getJSONArray("blog_ids")));
            child.setQuestionDetails(getQuestion(childJson.getJSONObject("questions")));
            // The child counts as answered when at least one eligible question has an entry in
            // questions_answered.
            if(child.getQuestionDetails().getQuestionAnswered().size()>0) {
                Logger.log(Logger.QUESTION_COMPLETE_LIST,"ANSWERED TRUE");
                child.setAnswered(true);
            }else{
                Logger.log(Logger.QUESTION_COMPLETE_LIST,"ANSWERED FALSE");
                child.setAnswered(false);
            }

            // True means the child was not found in the user's list and must be appended.
            boolean newChild = true;

            // Matches by id and replaces the first match in place. The replacement keeps the old
            // entry's saved notes, which this parse does not read from the JSON. If no id matches,
            // the child is appended below.
            for (int i = 0; i < user.getChildren().size(); i++) {
                if(user.getChildren().get(i).getId().equals(child.getId())){
                    child.setSavedNoteLIst(user.getChildren().get(i).getSavedNoteLIst());
                    user.getChildren().set(i, child);
                    newChild = false;
                    break;
                }
            }
            Logger.log(Logger.UPDATE_CHILD,"exist_child :"+newChild);
            if(newChild)
            user.getChildren().add(child);

            // Persists the whole user under the "user" key, so any code that later reads the cache
            // sees the merged list.
            CachingObj.writeObject(context, "user", user);
            Logger.log(Logger.UPDATE_CHILD,"------------ USER UPDATED------------");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return child;
    }

    /**
     * Each element is turned into text with toString, so a numeric id 7 becomes "7". If an element
     * fails to read, the ids collected so far are returned.
     */
    private ArrayList<String> getBlogIds(JSONArray blog_ids) {
        ArrayList<String> blogIds = new ArrayList<>();
        Logger.log(Logger.BLOGS,"BLOG IDS  BLOG IDS IN JSON ARRAY :" + blog_ids);

        try {
            for (int i = 0; i < blog_ids.length(); i++) {
                Logger.log(Logger.BLOGS,"\n" + i +"BLOG IDS BLOG IDS IN JSON ARRAY B_ID:" + blog_ids.get(i).toString());
                blogIds.add(blog_ids.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return blogIds;
    }

    /**
     * Reads the three counters, then the eligible and unanswered id arrays, then the answered map.
     * A missing key stops parsing at that point, and the partly filled QuestionDetails is
     * returned.
     */
    private QuestionDetails getQuestion(JSONObject questionJSONObj) {
        QuestionDetails questionDetails = new QuestionDetails();
        ArrayList<String> questionIds = new ArrayList<>();


        try {
            Logger.log(Logger.UPDATE_CHILD,"questionJSONObj :" + questionJSONObj);
            questionDetails.setNoOfQuestionsAnswered(questionJSONObj.getInt("no_of_questions_answered"));
            questionDetails.setNoOfQuestionsEligible(questionJSONObj.getInt("no_of_questions_eligible"));
            questionDetails.setNoOfQuestionsUnanswered(questionJSONObj.getInt("no_of_questions_unanswered"));

            ArrayList<String> questionsEligibleIds = new ArrayList<>();
            for (int i = 0; i < questionJSONObj.getJSONArray("questions_eligible").length(); i++) {
                Logger.log(Logger.UPDATE_CHILD,"\n" + i + ":" + questionJSONObj.getJSONArray("questions_eligible").get(i).toString());
                questionsEligibleIds.add(questionJSONObj.getJSONArray("questions_eligible").get(i).toString());
            }
            questionDetails.setQuestionsEligibleIds(questionsEligibleIds);

            ArrayList<String> questionsUnAnsweredIds = new ArrayList<>();
            for (int i = 0; i < questionJSONObj.getJSONArray("questions_unanswered").length(); i++) {
                Logger.log(Logger.UPDATE_CHILD,"\n" + i + ":" + questionJSONObj.getJSONArray("questions_eligible").get(i).toString());
                questionsUnAnsweredIds.add(questionJSONObj.getJSONArray("questions_unanswered").get(i).toString());
            }
            questionDetails.setQuestionsUnAnsweredIds(questionsUnAnsweredIds);
            // The eligible ids are passed along so that only answers to eligible questions become
            // Question objects.
            questionDetails.setQuestionAnswered(setAnsweredQuestions(questionJSONObj.getJSONObject("questions_answered"), questionsEligibleIds));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionDetails;
    }


    /**
     * questions_answered is an object keyed by question id, and the loop walks the eligible list
     * in order. For example, eligible ["q1","q2"] with only the key "q2" present gives one
     * Question with id "q2", holding its answer, response and answered date. Answered keys that
     * are not in the eligible list are ignored, and a failure partway returns the questions built
     * so far.
     */
    private ArrayList<Question> setAnsweredQuestions(JSONObject questions_answered, ArrayList<String> questionsEligibleIds) {
        Logger.log(Logger.UPDATE_CHILD,"setAnsweredQuestion");
        ArrayList<Question> questionAnswered = new ArrayList<>();
        try {
            // Look up each eligible question id among the answered ones
            for(int i=0 ;i<questionsEligibleIds.size();i++){
                if(questions_answered.has(questionsEligibleIds.get(i))){
                    JSONObject answeredQuestionObj = questions_answered.getJSONObject(questionsEligibleIds.get(i));
                    Question q = new Question();
                    q.setId(questionsEligibleIds.get(i));
                    q.setAnswer(answeredQuestionObj.getString("answer"));
                    q.setAnsweredDate(answeredQuestionObj.getJSONObject("answered_date").getString("$date"));
                    q.setResponse(answeredQuestionObj.getString("response"));
                    questionAnswered.add(q);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log(Logger.UPDATE_CHILD,"questionAnswered Size :"+questionAnswered.size());
        return questionAnswered;
    }

}
