/*
 * Posts a parent's yes/no answer to a child's question and, once the server accepts it, updates
 * the cached user and tells the app. sendAnswer shows a progress dialog, queues a form POST on the
 * shared Volley queue and signs it with HTTP Basic credentials from the cached user. On a true
 * status, a "no" answer goes through showPrecautionScreen, which picks a comment by comparing the
 * child's age with the server's max_age, while a "yes" goes straight to updateQuestion.
 * updateQuestion puts the edited question into the child and the child into the cached user, saves
 * the user, then broadcasts the child.
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.lanrarel.mychild.utils.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendQuestionAnswer {

    /**
     * Holds the dialog of the most recent sendAnswer call; both response callbacks dismiss
     * whatever it holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * answer is sent as the response field; the listener treats 0 as no, 1 as yes, and -1 or any
     * other value leaves the question unchanged.
     */
    public void sendAnswer(final Context context,
                           final Child c,
                           final Question qst,
                           final int answer) {

        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            StringRequest strReq = new StringRequest(Request.Method.POST,
                                                        Gdata.BASE_URL + "v1/answer" ,
                                                         new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                Logger.log(Logger.QUESTION, "RESPONSE :" + response);
                                // Drops anything before the first '{', e.g. OK{"status":"true"}
                                // becomes {"status":"true"}; with no '{' at all indexOf gives -1,
                                // substring throws, and the catch below only prints it.
                                response = response.substring(response.indexOf('{'), response.length());
                                JSONObject jObj = new JSONObject(response);
                                Logger.log(Logger.QUESTION, "ANSWER :" + answer);
                                // getString also turns a boolean true into "true", so both a
                                // string and a boolean status pass this test.
                                if (jObj.getString("status").equals("true")) {
                                    // Status 2 marks a no and status 1 a yes, each with matching
                                    // answer text stored on the question.
                                    switch(answer) {
                                        case 0 : {
                                            qst.setStatus(2);
                                            qst.setAnswer("You have answered NO");
                                            // A no needs the reply's data object, whose max_age
                                            // and comments decide the stored comment and tag
                                            // before saving.
                                            showPrecautionScreen(jObj.getJSONObject("data"), c, qst, context);
                                            break;
                                        }
                                        case 1 : {
                                            qst.setStatus(1);
                                            qst.setAnswer("You have answered YES");
                                            updateQuestion(qst, c, context);
                                            break;
                                        }
                                        case -1 : {
                                            break;
                                        }
                                    }
                                }
                                else {
                                    if (jObj.has("error")) {
                                        JSONObject errorJObj = jObj.getJSONObject("error");
                                        if (errorJObj.has("email")) {
                                            errorJObj.getString("email");
                                        }
                                        if (errorJObj.has("password")) {
                                            errorJObj.getString("password");
                                        }
                                    } else if (jObj.has("message")) {
                                        jObj.getString("message");
                                    }
                                }
                            }
                            catch (Exception e) {
                                // A parsing or cache failure is only printed and the question is
                                // not saved; the dialog was already dismissed above.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure only hides the dialog; the question keeps its old
                            // status and nothing is retried.
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }){
                @Override
                protected Map<String, String> getParams() {
                    // Volley sends these as form fields; the answer goes as text, so -1 is sent as
                    // "-1".
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("childid", c.getId());
                    params.put("questionid", qst.getId());
                    params.put("response", ""+answer);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    User user = (User) CachingObj.readObject(context, "user");
                    headers.put("Authorization", String.format("Basic %s",
                            Base64.encodeToString(String.format("%s:%s", user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(strReq , "EMAIL LOGIN");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the first question in the child's list with q's id, then the first cached child
     * with the child's id. If no cached child matches, nothing is saved or broadcast. Receivers of
     * "CHILD_QUESTION_ANSWERED" get the child under "child", after writeObject has returned.
     */
    private void updateQuestion(Question q, Child child, Context context) {

        try {
            CachingObj co = new CachingObj();
            User user = (User) co.readObject(context, "user");
            for (int k = 0; k < child.getQuestionLIst().size(); k++ ) {
                Logger.log(Logger.QUESTION, "#### k id:" + child.getQuestionLIst().get(k).getId() + "\nqid :" + q.getId());
                if (child.getQuestionLIst().get(k).getId().equals(q.getId())) {
                    Logger.log(Logger.QUESTION, "#### k:" + k + "\nqid :" + q.getId());
                    child.getQuestionLIst().set(k, q);
                    break;
                }
            }
            for (int i = 0; i < user.getChildren().size(); i++ ) {
                Logger.log(Logger.QUESTION, "#### iu id:" + user.getChildren().get(i).getId() + "\ncid :" + child.getId());
                if (child.getId().equals(user.getChildren().get(i).getId())) {
                    Logger.log(Logger.QUESTION, "#### i:" + i + "\ncid :" + child.getId());
                    user.getChildren().set(i, child);
                    co.writeObject(context, "user", user);
                    Intent communicationWithActivityIntent = new Intent();
                    communicationWithActivityIntent.setAction("CHILD_QUESTION_ANSWERED");
                    communicationWithActivityIntent.putExtra("child", child);
                    Logger.log(Logger.QUESTION, "&&&& Sending brd");
                    context.sendBroadcast(communicationWithActivityIntent);
                    Logger.log(Logger.QUESTION, "&&&& Sent brd");
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares max_age with the child's age from getDateDifference: max_age "24" with age 20 gives
     * comment and tag "m"; age 24 gives precaution_comment with the child id plus "w", e.g. "17w";
     * age 30 gives warning_comment with tag "m". A non-numeric max_age is printed and nothing is
     * saved.
     */
    private void showPrecautionScreen(JSONObject o, Child c, Question q, Context context) {

        try {
            String comment = "", tag = "m";
            int diff = getDateDifference(c.getBirthday());
            if (Integer.parseInt(o.getString("max_age")) > diff) {
                comment = o.getString("comment");
            }
            else if (Integer.parseInt(o.getString("max_age")) == diff){
                comment = o.getString("precaution_comment");
                tag = c.getId() + "w";
            }
            else if (Integer.parseInt(o.getString("max_age")) < diff) {
                comment = o.getString("warning_comment");
            }
            else {
                comment = o.getString("comment");
            }
            Logger.log(Logger.QUESTION, "##### tag: " + tag);
            Logger.log(Logger.QUESTION, "##### comment: " + comment);
            q.setTag(tag);
            q.setComment(comment);

            updateQuestion(q, c, context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a yyyy-MM-dd birthday and returns Utility.getDateDifference between now and that
     * date; a null or unparsable birthday is printed and gives 0.
     */
    private int getDateDifference(String date) {
        int diffDays = 0;
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar todayCalender = Calendar.getInstance();
            Date todayDate = new Date();
            Date birthday = formatter.parse(date);
            diffDays = Utility.getDateDifference(todayDate, birthday);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return diffDays;
    }

}
