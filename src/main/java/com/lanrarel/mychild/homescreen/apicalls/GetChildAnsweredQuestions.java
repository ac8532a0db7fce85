/*
 * Fetches a child's question results from the server and sends the "content" part of the reply to
 * the rest of the app as a broadcast. The action is the child's id followed by "QUESTION_DETAILS".
 * getChildQuestions shows an optional progress bar, sends an authenticated GET through the shared
 * Volley queue, and broadcasts only when status is true and error_status is false. Private helpers
 * turn child JSON into entries in the user's children list and parse the question block into
 * QuestionDetails with Question entries. They read date fields from nested "$date" objects and
 * return partial results when a key is missing.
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

/**
 * This class is used to get the answered Questions
 *
 */

public class GetChildAnsweredQuestions {


    /**
     * A path relative to Gdata.BASE_URL; the child id is added as a query parameter when the
     * request is built.
     */
    public static String URL = "parent/child/questions";

    /**
     * The progress bar may be null. The user must carry an email and access token, because
     * getHeaders builds its credentials from this argument rather than from the cache.
     */
    public void getChildQuestions(final ProgressBar progressBar, final Context context, final Child child, final User user) {


        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        Logger.log(Logger.RESULTS, URL + "?child_id=" + child.getId());

        try {
            // Passing a null JSONObject body means the GET request sends no body, and the child id
            // travels only in the query string.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    Gdata.BASE_URL + URL + "?child_id=" + child.getId(), (JSONObject) null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.log(Logger.RESULTS, "THE RESPONSE :" + response.toString());


                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }


                            try {

                                // Both flags must agree before anything is broadcast; a status of
                                // true with error_status also true is ignored without any message.
                                if (response.getBoolean("status")) {
                                    if (!response.getBoolean("error_status")) {

                                        Intent intent = new Intent();
                                        // Putting the child id in the action lets a receiver
                                        // register for one child's results only; the payload is
                                        // sent as a JSON string, so receivers must parse it again.
                                        intent.setAction(child.getId() + "QUESTION_DETAILS");
                                        intent.putExtra("json", response.getJSONObject("content").toString());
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
                    // Unlike the success path, a failure is shown to the user as a toast with the
                    // error text.
                    Toast.makeText(context, "" + error.toString(), Toast.LENGTH_SHORT).show();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // Builds HTTP Basic credentials from "email:token"; NO_WRAP keeps the Base64
                    // output on one line so it is valid in a header.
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
     * This is used to set the fetched Children Details to the User object
     */
    private void setChild(JSONObject childrenObject, User user, Context context) {

        /** Declareing the child object so that we can set or update the existing variables */
        Child child = null;

        // Tells the loop's match apart from the case where no child in the user has the returned
        // child_id.
        boolean exist_child = false;

        try {

            /** Traverse to check the Child Exist in the Object or not */
            for (int i = 0; i < user.getChildren().size(); i++) {

                // Children are matched by comparing their id with the JSON's child_id; only the
                // first match is updated, because of the break.
                if (user.getChildren().get(i).getId().equals(childrenObject.getString("child_id"))) {


                    Logger.log(Logger.QUESTION, "CHILD_EXIST :" + exist_child);

    /** Returned JSONOBJECT ID exists , EXISTING CHILD ID -- THEN UPDATE THE  EXISTING CHILD */

                    child = user.getChildren().get(i);


                    /** set the Question Details */
                    child.setQuestionDetails(getQuestion(childrenObject.getJSONObject("questions")));


                    exist_child = true;

                    user.getChildren().set(i, child);

                    Logger.log(Logger.QUESTION, "CHILD_EXIST SET COMPLETE :" + exist_child);

                    break;
                }
            }


    /** If the user never exist , then create new and STORE IN ARRAY*/
            if (!exist_child) {
                child.setId(childrenObject.getString("child_id"));
                child.setAge(childrenObject.getString("age"));
                child.setName(childrenObject.getString("name"));

                Logger.log(Logger.LOGIN, "\nDate :" + childrenObject.getJSONObject("dob").getString("$date"));
                // Dates come from the server as objects holding a "$date" string, and they are
                // stored as that raw string without parsing.
                child.setBirthday((childrenObject).getJSONObject("dob").getString("$date"));


                child.setGender(childrenObject.getString("gender"));
                child.setWeight(childrenObject.getString("weight"));
                child.setHeight(childrenObject.getString("height"));

                child.setRegisteredDate(childrenObject.getJSONObject("registered_date").getString("$date"));

                child.setStatus(childrenObject.getString("status"));
                child.setLastUpdated(childrenObject.getJSONObject("last_updated").getString("$date"));

                child.setImageString(childrenObject.getString("picture"));

                /** This is used to get the Blog Ids */
                Logger.log(Logger.BLOGS, String.valueOf(getBlogIds(childrenObject.getJSONArray("blog_ids"))));
                // Blog ids are read twice, once for the log and once to store; each pass builds
                // its own list.
                child.setBlogIds(getBlogIds(childrenObject.getJSONArray("blog_ids")));


    /** set the Question Details */
                child.setQuestionDetails(getQuestion(childrenObject.getJSONObject("questions")));


                Logger.log(Logger.QUESTION, "CHILD_EXIST :" + exist_child);

                // A new child goes at the end of the list, which puts it in the last-child
                // position that GetBlogs checks before opening the home screen.
                user.getChildren().add(child);
            }


            Logger.log(Logger.LOGIN, "\n-------------------------" + childrenObject + "\n-------------------------");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * This is used to get the respective BlogIds to the Children
     */
    private ArrayList<String> getBlogIds(JSONArray blog_array) {

        // Each element is stored as its toString form, so numeric ids become decimal strings; if
        // an element can't be read, the ids collected before it are returned.
        ArrayList<String> blog_ids = new ArrayList<String>();

        try {
            for (int i = 0; i < blog_array.length(); i++) {
                Logger.log(Logger.LOGIN, "\n" + i + "B_ID:" + blog_array.get(i).toString());
                /** ADD THE BLOG IDS */
                blog_ids.add(blog_array.get(i).toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return blog_ids;
    }


    /*
    *
    *
    * "questions": {
          "no_of_questions_answered": 25,
          "no_of_questions_eligible": 47,
          "no_of_questions_unanswered": 7,
          "questions_eligible": [
            "q18",
            "q16",
            "q20",
            "q1",
            "q3",
            ],  IDS UNAN
          "questions_unanswered": [
            "q18",
            "q16",
            "q20",
            "q1",
          },
          "questions_answered": {
            "q18": {
              "response": "Don't know",
              "answer": "doesnot_work",
              "answered_date": {
                "$date": "2015-10-07T18:23:18.000Z"
              }
            },
            "q16": {
              "response": "Don't know",
              "answer": "doesnot_work",
              "answered_date": {
                "$date": "2015-10-07T18:23:18.000Z"
              }
            }
          ]
        }

    *
    * */
    private QuestionDetails getQuestion(JSONObject questionJSONObj) {

        // Returned even when parsing fails, so a missing key leaves the later fields of the
        // details unset rather than making the result null.
        QuestionDetails questionDetails = new QuestionDetails();
        ArrayList<Question> answeredQuestionList = new ArrayList<>();
        try {

            questionDetails.setNoOfQuestionsAnswered(questionJSONObj.getInt("no_of_questions_answered"));
            questionDetails.setNoOfQuestionsEligible(questionJSONObj.getInt("no_of_questions_eligible"));
            questionDetails.setNoOfQuestionsUnanswered(questionJSONObj.getInt("no_of_questions_unanswered"));

            /** Setting the ELIGIBLE Question IDS of the CHILD */
            ArrayList<String> questionsEligibleIds = new ArrayList<>();

            // The JSON array is looked up again on each pass through the loop; the order of the
            // ids follows the server's order.
            for (int f = 0; f < questionJSONObj.getJSONArray("questions_eligible").length(); f++) {

                questionsEligibleIds.add(questionJSONObj.getJSONArray("questions_eligible").get(f).toString());
            }

            questionDetails.setQuestionsEligibleIds(questionsEligibleIds);


            ArrayList<String> questionsUnAnsweredIds = new ArrayList<>();

            for (int f = 0; f < questionJSONObj.getJSONArray("questions_unanswered").length(); f++) {
                Logger.log(Logger.QUESTION, "\n" + f + ":" + questionJSONObj.getJSONArray("questions_eligible").get(f).toString());
                questionsUnAnsweredIds.add(questionJSONObj.getJSONArray("questions_unanswered").get(f).toString());
            }

            questionDetails.setQuestionsUnAnsweredIds(questionsUnAnsweredIds);


            Logger.log(Logger.QUESTION, "QUESTION ANSWERED :" + questionJSONObj.getJSONObject("questions_answered"));

            // The eligible ids give the keys to look up in the answered object, so only answered
            // questions that also appear in that list can be found.
            questionDetails.setQuestionAnswered(setAnsweredQuestions(questionJSONObj.getJSONObject("questions_answered"), questionsEligibleIds));


        } catch (Exception e) {
            e.printStackTrace();
        }

        return questionDetails;
    }


    /*
    *
    *     *  "questions_answered": {
                "q18": {
                  "response": "Don't know",
                  "answer": "doesnot_work",
                  "answered_date": {
                    "$date": "2015-10-07T18:23:18.000Z"
                  }
               }

    * */
    private ArrayList<Question> setAnsweredQuestions(JSONObject questions_answered, ArrayList<String> questionIds) {

        Logger.log(Logger.QUESTION, "setAnsweredQuestion");
        ArrayList<Question> questionAnswered = new ArrayList<>();


        try {
            // The loop runs once per key in questions_answered and checks eligible id i against
            // it; with eligible [q18, q16, q20] and answered {q18, q16}, it checks q18 and q16 and
            // builds two Questions.
            for (int i = 0; i < questions_answered.length(); i++) {

                /**Check for availabilty */
                if (questions_answered.has(questionIds.get(i))) {


                    /** Get the JSONOject of the Int key -- qIDS are passed */
                    JSONObject answeredQuestionObj = questions_answered.getJSONObject(questionIds.get(i));


            /** Set the details  of  the Answered question */
                    Question q = new Question();

                    q.setId(questionIds.get(i));
                    q.setAnswer(answeredQuestionObj.getString("answer"));
                    // The answered date is kept as the raw "$date" string from the nested object,
                    // for example an ISO timestamp ending in Z.
                    q.setAnsweredDate(answeredQuestionObj.getJSONObject("answered_date").getString("$date"));
                    q.setResponse(answeredQuestionObj.getString("response"));


                    questionAnswered.add(q);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        Logger.log(Logger.QUESTION, "questionAnswered Size :" + questionAnswered.size());
        return questionAnswered;

    }


}
