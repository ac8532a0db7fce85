/*
 * Downloads a child's question list and turns each entry into a Question according to its
 * response. It records on the child whether anything is left to answer and stores the list in the
 * cached user. Then it starts a GetBlogs request for the updated child. A ProgressDialog is shown
 * while the request is pending and is dismissed in both the success and the error listener. The
 * Authorization header is built from the cached user when Volley asks for headers.
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuestions {
    private  ArrayList<Question> questionList = new ArrayList<>();
    /**
     * Shared by getQuestions and its listeners and replaced on every call, so the listeners
     * dismiss the dialog from the most recent call.
     */
    private ProgressDialog progressDialog;

    /**
     * Returns the questionList field straight after queuing, before any response has arrived; the
     * parsed questions reach the caller only through the cached user and the child.
     */
    public ArrayList<Question> getQuestions(final Child child, final Context context) {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Updating question list. Please wait...");
            progressDialog.show();
            // For child id "42" the URL is BASE_URL + "v1/question?childid=42".
            String uri = String.format(Gdata.BASE_URL + "v1/question?childid=%1$s", child.getId());
            StringRequest stringRequest = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String questionResponse) {
                    try {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(questionResponse);
                        // Only a true "status" leads to parsing "data" and chaining the blog
                        // request; any other reply leaves the child and the cache unchanged.
                        if (jsonObject.getBoolean("status")) {
                            Child childNew = saveQuestions(jsonObject.getJSONArray("data"), child, context);
                            Logger.log(Logger.QUESTION, "questionList Size :" + questionList.size());

                            GetBlogs getBlogs = new GetBlogs();
                            getBlogs.getBlogs(childNew, context);
                        }else{
                            if(!jsonObject.has("error")){
                                if(jsonObject.has("message")) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }) {
                /**
                 * Passing some request parameters
                 */
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("childid", child.getId());
                    return params;
                }

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Uses the same Basic "email:token" scheme as the other calls, read from the
                    // cache each time headers are built; a null cached user throws here.
                    User user = (User) CachingObj.readObject(context, "user");
                    params.put("Authorization", String.format("Basic %s",
                            Base64.encodeToString(String.format("%s:%s", user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, "QUESTIONS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionList;
    }

    /**
     * Replaces the first child with a matching id. It then writes the user to the cache whether or
     * not a match was found, and returns the child unchanged.
     */
    private Child setUser(User user, Child child, Context context) {
        for(int i=0 ;i<user.getChildren().size();i++){
            if(child.getId().equals(user.getChildren().get(i).getId())){
                try {
                    Logger.log(Logger.QUESTION,"### getQuestionAnswerStatus in set :" + child.getQuestionAnswerStatus());
                    user.getChildren().set(i, child);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        CachingObj.writeObject(context, "user", user);
        return child;
    }


    /**
     * Maps each response to a status: the text "null" gives 0 (unanswered), "1" gives 1 (yes),
     * anything else gives 2 (no). The child's status is 0 for an empty array, 1 if any question is
     * unanswered, and 2 if every question is answered. For example, responses ["1","null"] give
     * statuses [1,0], and the child's status is 1.
     */
    private Child saveQuestions(JSONArray data, Child child, Context context) {
        ArrayList<Question> questionList = new ArrayList<>();
        try {
            boolean havetoAnswer = false;

            int count = 0;
            if(data.length()>0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    Question question = new Question();
                    if (jsonObject.getString("response").equals("null")) {
                        question.setStatus(0);
                        question.setAnswer("Not answered");
                        havetoAnswer = true;
                        count++;
                    } else if (jsonObject.getString("response").equals("1")) {
                        question.setStatus(1);
                        question.setAnswer("You have answered YES");
                    } else {
                        question.setStatus(2);
                        question.setAnswer("You have answered NO");
                    }
                    question.setQuestionText(jsonObject.getString("text"));
                    question.setId(jsonObject.getString("questionid"));
                    question.setQuestionDetails(jsonObject.getString("explain"));
                    questionList.add(question);
                }

                if (havetoAnswer) {
                    Logger.log(Logger.QUESTION, "### Have to answer :" + havetoAnswer);
                    child.setQuestionAnswerStatus(1);
                } else {
                    Logger.log(Logger.QUESTION, "### Have to answer :" + havetoAnswer);
                    child.setQuestionAnswerStatus(2);
                }
            }else{
                child.setQuestionAnswerStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reverses the list, so the last entry in "data" becomes the first question. The list is
        // then stored on the child and persisted through setUser.
        Collections.reverse(questionList);
        child.setQuestionLIst(questionList);
        User user = (User)CachingObj.readObject(context, "user");
        return setUser(user, child, context);
    }
}
