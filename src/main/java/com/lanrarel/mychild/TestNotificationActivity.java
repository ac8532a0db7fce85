/*
 * Shows a single question opened from a notification and sends the parent's yes or no answer to
 * the server. onCreate starts getQuestion with the "questionId" extra. Its reply goes to
 * setQuestion, which fills the views and attaches the answer buttons. Each button calls
 * sendAnswer, which posts the answer for the "childId" extra. A confirmed NO then goes through
 * showPrecautionScreen, which picks a comment by comparing the child's age with the question's max
 * age and opens Precautions. The fields quest and pDialog are shared across these steps: quest
 * stays null until the question reply is parsed.
 */
package com.lanrarel.mychild;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.localytics.android.Localytics;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestNotificationActivity extends AppCompatActivity {

    private LinearLayout questionDetails;
    private LinearLayout yesOrNo;
    private TextView question;
    private TextView explanation;
    /**
     * Shows the current answer. A click sets its text at once, and a failed send puts back quest's
     * recorded answer.
     */
    private TextView myAnswer;
    private FloatingActionButton yes;
    private FloatingActionButton no;
    private TextView swipeToNext;

    private User user;
    /**
     * Holds the loaded question. sendAnswer's parameters and callbacks and showPrecautionScreen
     * all read it.
     */
    private Question quest;
    /**
     * Shared by both requests. Each request replaces it, and every callback path dismisses
     * whichever dialog is current.
     */
    private ProgressDialog pDialog;

    private CachingObj cachingObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_question);

        questionDetails = (LinearLayout)findViewById(R.id.question_details);
        yesOrNo = (LinearLayout)findViewById(R.id.yes_or_no);

        question = (TextView)findViewById(R.id.question);
        explanation = (TextView)findViewById(R.id.explanation);
        myAnswer = (TextView)findViewById(R.id.my_answer);

        swipeToNext = (TextView)findViewById(R.id.swipe_to_next);
        // Hidden because this screen shows one question and there is nothing to swipe to.
        swipeToNext.setVisibility(View.INVISIBLE);

        no = (FloatingActionButton)findViewById(R.id.no);
        yes = (FloatingActionButton)findViewById(R.id.yes);

        // The "childId" extra is read later, when the answer is posted and when the precaution
        // screen is built.
        getQuestion(getIntent().getStringExtra("questionId"));
        Map<String, String> event = new HashMap<String, String>();
        event.put("Answering Activity", "Launched");
        // Tagged once per creation, so recreating the activity tags the launch again.
        Localytics.tagEvent("Question through Notification", event);
    }

    /*fetch the question by its id*/
    private void getQuestion(final String questionId){
        try {
            pDialog = new ProgressDialog(TestNotificationActivity.this);
            pDialog.setMessage("Please wait..");
            pDialog.show();
            // The id goes into the query string, for example questionid=17, so the request sends
            // no body parameters.
            String url = String.format(Gdata.BASE_URL + "v1/question?questionid=%1$s", questionId);
            Logger.log(Logger.MAIN_ACTIVITY, "URL :" + url);
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        Logger.log(Logger.MAIN_ACTIVITY, "RESPONSE \n" + response);
                        // Dismissed before parsing. The catch block dismisses it too, so the
                        // dialog closes on both good and malformed replies.
                        pDialog.dismiss();
                        JSONObject jObj = new JSONObject(response);
                        // A true "status" means success. Only then is "data" read as an array of
                        // questions.
                        boolean status = jObj.getBoolean("status");

                        if (status) {
                            setQuestion(jObj.getJSONArray("data"));
                        } else {
                            if (!jObj.has("error") && jObj.has("message")) {
                                String message = jObj.getString("message");

                            }
                            // Every failure status shows the same generic toast, whatever message
                            // the server sent.
                            Toast.makeText(TestNotificationActivity.this, "Please try again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // JSON error
                        pDialog.dismiss();
                        Toast.makeText(TestNotificationActivity.this, "Please try again", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.dismiss();
                    Toast.makeText(TestNotificationActivity.this, "Please try again", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // Builds HTTP Basic auth from "user:password" Base64-encoded. NO_WRAP keeps a
                    // line break out of the header value.
                    headers.put("Authorization", String.format("Basic %s",
                            Base64.encodeToString(String.format("%s:%s", "YOUR_API_USER", "YOUR_API_PASSWORD").getBytes(), Base64.NO_WRAP)));
                    return headers;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "QUESTION");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*show the question and wire up the answer buttons*/
    private void setQuestion(JSONArray questions){
        try {
            // Only the first element is used. An empty array throws here and is caught below, so
            // the views keep their layout text and the buttons get no listeners.
            JSONObject questionJObj = questions.getJSONObject(0);

            quest = new Question();
            quest.setAnswer("Not answered");
            quest.setQuestionText(questionJObj.getString("text"));
            quest.setId(questionJObj.getString("questionid"));
            quest.setQuestionDetails(questionJObj.getString("explain"));
            JSONArray blogs = questionJObj.optJSONArray("relevant_blogs");
            // Joins blog ids with commas, for example ["12","40"] becomes "12,40". When the key is
            // absent the field is left unset.
            for (int j = 0; blogs != null && j < blogs.length(); j++)
                quest.setRelavent_blogs(j == 0 ? blogs.getString(j) : quest.getRelavent_blogs() + "," + blogs.getString(j));

            question.setText(quest.getQuestionText());
            explanation.setText(quest.getQuestionDetails());
            myAnswer.setText(quest.getAnswer());

            // Listeners are attached only here, so answering works only after a question has
            // loaded and quest is set.
            no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The label changes right away, before the server confirms; a failed send
                    // puts the recorded answer back.
                    sendAnswer(0);
                    myAnswer.setText("You have answered NO");
                    myAnswer.setTextColor(getResources().getColor(R.color.no_red_color));
                }
            });

            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendAnswer(1);
                    myAnswer.setText("You have answered YES");
                    myAnswer.setTextColor(getResources().getColor(R.color.yes_green_color));
                }
            });



        } catch (Exception e) {
            // JSON error
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The toolbar home arrow closes the screen, and other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tagged on every resume, including returns from the precaution screen.
        Localytics.tagScreen("Test through notification Screen");
    }

    /*post the answer (0 = no, 1 = yes)*/
    private void sendAnswer(final int ans){
        try {
            // Each answer gets its own dialog, and it overwrites the field used by the question
            // request.
            pDialog = new ProgressDialog(TestNotificationActivity.this);
            pDialog.setMessage("Please wait..");
            pDialog.show();
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    Gdata.BASE_URL + "v1/answer", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        Logger.log(Logger.MAIN_ACTIVITY, "Response :" + response);
                        pDialog.dismiss();
                        // Parsing starts at the first '{' to skip any text before the JSON, for
                        // example "ok{...}" parses "{...}". With no '{', indexOf gives -1,
                        // substring throws, and the catch only dismisses the dialog.
                        JSONObject jObj = new JSONObject(response.substring(response.indexOf('{'), response.length()));
                        // getString turns a boolean true into "true", so a boolean or a string
                        // status both pass this check.
                        String status = jObj.getString("status") ;

                        if (status.equals("true"))
                        {
                            // Status 1 means yes and 2 means no, the same codes
                            // AttentedQuestionListAdapter uses to colour answers.
                            switch (ans) {
                                case 0:
                                    quest.setStatus(2);
                                    quest.setAnswer("You have answered NO");
                                    // Only a NO answer opens the precaution screen, using the
                                    // reply's "data" object.
                                    showPrecautionScreen(jObj.getJSONObject("data"));
                                    break;
                                case 1:
                                    quest.setStatus(1);
                                    quest.setAnswer("You have answered YES");
                                    break;
                            }

                        } else {
                            if (jObj.has("error")) {
                                JSONObject errorJObj = jObj.getJSONObject("error");
                                if (errorJObj.has("email")){
                                    String emailError = errorJObj.getString("email");
                                }
                                if (errorJObj.has("password")){
                                    String passwordError = errorJObj.getString("password");
                                }
                            } else if (jObj.has("message")) {
                                String message = jObj.getString("message");
                            }
                            // Puts back the last answer the server confirmed, which is "Not
                            // answered" if none has succeeded yet.
                            myAnswer.setText(quest.getAnswer());
                            Toast.makeText(TestNotificationActivity.this, "Please try again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // JSON error
                        pDialog.dismiss();
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.dismiss();
                    // A network or HTTP failure puts the label back the same way as a false status
                    // does.
                    myAnswer.setText(quest.getAnswer());
                    Toast.makeText(TestNotificationActivity.this, "Please try again", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Sends the child id from the launching intent and "0" or "1" as the response.
                    params.put("childid", getIntent().getStringExtra("childId"));
                    params.put("questionid", quest.getId());
                    params.put("response", "" +ans);

                    return params;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", String.format("Basic %s",
                            Base64.encodeToString(String.format("%s:%s", "YOUR_API_USER", "YOUR_API_PASSWORD").getBytes(), Base64.NO_WRAP)));
                    return headers;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "ANSWERED QUESTION");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPrecautionScreen(JSONObject data){
        try{
            String tag = "m";
            cachingObj = new CachingObj();
            // Reads the cached user stored under "user". A null result throws on getChildren, is
            // caught below, and no screen opens.
            user = (User) CachingObj.readObject(this, "user");
            Child c = new Child();
            String childId = getIntent().getStringExtra("childId");
            ArrayList<Child> childrenList = user.getChildren();
            // Linear search by id. If nothing matches, c stays a freshly built Child.
            for (int i = 0; i < childrenList.size(); i++) {
                if (childrenList.get(i).getId().equals(childId)) {
                    c = childrenList.get(i);
                    break;
                }
            }

            int age = getDateDifference(c.getBirthday());
            String comment;
            // Compares the age against max_age. With max_age "3", age 2 picks "comment", age 3
            // picks "precaution_comment", and age 4 picks "warning_comment". A non-numeric max_age
            // throws and is caught, so nothing opens.
            if (Integer.parseInt(data.getString("max_age")) > age) {
                comment = data.getString("comment");
            } else if (Integer.parseInt(data.getString("max_age")) == age) {
                comment = data.getString("precaution_comment");
                // Only the equal-age case gets a question-specific tag, such as "17w" for question
                // 17. The other cases keep "m".
                tag = quest.getId() + "w";
            } else if (Integer.parseInt(data.getString("max_age")) < age) {
                comment = data.getString("warning_comment");
            } else {
                comment = data.getString("comment");
            }

            // Precautions receives the chosen comment, the tag, the comma-joined blog ids and the
            // matched child.
            Intent precautions = new Intent(this, Precautions.class);
            precautions.putExtra("comment", comment);
            precautions.putExtra("tag", tag);
            precautions.putExtra("blogIds", quest.getRelavent_blogs());
            precautions.putExtra("child", c);
            startActivity(precautions);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private int getDateDifference(String selectedDate){
        int dateDiff = 0;
        try{
            // Birthdays must be yyyy-MM-dd. A null or unparsable value is caught and the method
            // returns 0.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            Date currentDate = new Date();
            Date birthday = dateFormat.parse(selectedDate);
            // The unit and sign of the difference come from Utility.getDateDifference, with
            // today's date passed first.
            dateDiff = Utility.getDateDifference(currentDate, birthday);
        }catch (Exception e){
            e.printStackTrace();
        }
        return dateDiff;
    }

}
