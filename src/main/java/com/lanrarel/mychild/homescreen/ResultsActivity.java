/*
 * Shows a child's answered screening questions. onCreate reads the child from the intent and the
 * user from the cache, registers a receiver keyed on the child's id, then starts the
 * answered-questions request. When a matching broadcast arrives, its JSON becomes Question
 * objects, ordered by the child's eligible question ids, and they are handed to a
 * PrecuationQuestionListAdapter. An empty result shows a toast and closes the screen. The analyse
 * button opens ChildInfoActivity with the same child, and the receiver is unregistered in
 * onDestroy.
 */
package com.lanrarel.mychild.homescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.mychild.ChildInfoActivity;
import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.homescreen.adapter.PrecuationQuestionListAdapter;
import com.lanrarel.mychild.homescreen.apicalls.GetChildAnsweredQuestions;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.User;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResultsActivity extends AppCompatActivity {

    private PrecuationQuestionListAdapter adapter;
    private RecyclerView resultsContainer;
    /**
     * Registered in setBroadcastReceiver and released in onDestroy; it stays null if registration
     * throws, and the exception from unregistering it is then caught.
     */
    private BroadcastReceiver questionResultsReceiver;
    /**
     * Read from the "child" extra; its id names the broadcast action, and its eligible question
     * ids decide which answers are shown and in what order.
     */
    private Child child;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private Button analyse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.updated_fragment_answered_questions);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        setSupportActionBar(toolbar);

        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(MainActivity.fonts.aveirRegular());
        mTitle.setText("Results");
        mTitle.setTextColor(getResources().getColor(R.color.white));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be read before setBroadcastReceiver runs, because that method builds the action
        // name from child.getId().
        child = (Child) getIntent().getSerializableExtra("child");

        setBackButton();
        // The receiver is registered before GetChildAnsweredQuestions is started below, so it is
        // already listening for this child's results when that call begins.
        setBroadcastReceiver();

        analyse = (Button) findViewById(R.id.analyse);
        analyse.setVisibility(View.VISIBLE);

        /**
         * results container
         */
        resultsContainer = (RecyclerView)findViewById(R.id.answered_question_container);

        User user = (User) CachingObj.readObject(ResultsActivity.this, "user");

        /**
         * SET RESULTS
         */
        GetChildAnsweredQuestions getChildAnsweredQuestions = new GetChildAnsweredQuestions();
        // The same progress bar is hidden by the receiver once a matching broadcast has been
        // handled.
        getChildAnsweredQuestions.getChildQuestions(progressBar, ResultsActivity.this, child, user);

        analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResultsActivity.this, ChildInfoActivity.class);
                intent.putExtra("child", child);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button only closes this activity; no parent activity is started.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints the back arrow white
     */
    private void setBackButton(){

        try {
            // SRC_ATOP recolours every opaque pixel of the arrow white while keeping its
            // transparent areas.
            Drawable backArrow=getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            backArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(backArrow);
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    private void setBroadcastReceiver() {

        try {

            IntentFilter filter = new IntentFilter();
            // With a child id of, say, 42, the action is "42QUESTION_DETAILS", so broadcasts for
            // other children never reach this receiver.
            filter.addAction(child.getId() + "QUESTION_DETAILS");

            questionResultsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(child.getId() + "QUESTION_DETAILS")) {
                        Logger.log(Logger.RESULTS, "&&&& AnsweredQuestionFragent\n\n" + intent.getStringExtra("json"));
                        try {
                            // A missing or malformed "json" extra throws here and is caught, so no
                            // list is shown but the spinner is still hidden below.
                            setResultQuestions(new JSONObject(intent.getStringExtra("json")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs whether or not parsing succeeded, so a failed parse still ends the
                        // loading indicator.
                        if(progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.INVISIBLE);

                    }
                }
            };

            registerReceiver(questionResultsReceiver, filter);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            unregisterReceiver(questionResultsReceiver);
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Builds one Question per eligible id found in "questions_answered", then shows them or closes
     * the screen. Any missing or mistyped field throws to the outer catch, which drops every
     * question parsed so far and leaves the activity open with no list.
     */
    private void setResultQuestions(JSONObject jsonObject){
        try{
            Logger.log(Logger.QUESTION_COMPLETE_LIST, "JSON OBJ:"+jsonObject);

            ArrayList<Question> questionArrayList = new ArrayList<Question>();

            // Iterates the child's eligible ids rather than the JSON keys, so rows follow the
            // eligible order and answers for ids outside that list are dropped.
            for(int i = 0; i < child.getQuestionDetails().getQuestionsEligibleIds().size(); i++){

                JSONObject answerObj = jsonObject.getJSONObject("questions_answered");

                if(answerObj.has(child.getQuestionDetails().getQuestionsEligibleIds().get(i))){

                    Logger.log(Logger.QUESTION_COMPLETE_LIST, "questionJson ID :" + child.getQuestionDetails().getQuestionsEligibleIds().get(i));

                    // Entries whose value reads as the string "null" are skipped before
                    // getJSONObject, which would throw on a value that is not an object.
                    if(answerObj.getString(child.getQuestionDetails().getQuestionsEligibleIds().get(i)).equals("null"))
                        continue;

                    JSONObject questionJson = answerObj.getJSONObject(
                            child.getQuestionDetails().getQuestionsEligibleIds().get(i));

                    Logger.log(Logger.RESULTS, "questionJson\n----------------\n" + questionJson);
                    Question quest = new Question();

                    quest.setResponse(questionJson.getString("response"));

                    // true maps to status 1 with the YES text and false to status 2 with the NO
                    // text; the adapter colours the row and shows the blogs link from this status.
                    if (questionJson.getBoolean("answer")) {
                        quest.setAnswer("You have answered YES");
                        quest.setStatus(1);
                    } else {
                        quest.setAnswer("You have answered NO");
                        quest.setStatus(2);
                    }

                    /**
                     * GET RELEVANT BLOGS, then pass string with , in between
                     */
                    if (questionJson.has("relevant_blogs")) {

                        /**
                         * GET RELEVANT BLOGS
                         */
                        String relevantBlogIds = "";
                        Logger.log(Logger.RESULTS, "HAS RELEVANT BLOGS :" + questionJson.getJSONArray("relevant_blogs").length());

                        // Joins the ids with commas and no trailing separator, e.g. [12, 40] gives
                        // "12,40"; an empty array leaves the empty string.
                        for (int j = 0; j < questionJson.getJSONArray("relevant_blogs").length(); j++) {
                            if (j == 0)
                                relevantBlogIds = questionJson.getJSONArray("relevant_blogs").get(j).toString();
                            else

                                relevantBlogIds = relevantBlogIds +
                                        "," + questionJson.getJSONArray("relevant_blogs").get(j).toString();
                        }
                        Logger.log(Logger.RESULTS, "HAS RELEVANT BLOGS :" + relevantBlogIds);
                        quest.setRelavent_blogs(relevantBlogIds);
                    } else
                        Logger.log(Logger.RESULTS, "HAS NOT RELEVANT BLOGS");

                    quest.setQuestionText(questionJson.getString("question"));
                    quest.setId(questionJson.getString("question_id"));
                    quest.setQuestionDetails(questionJson.getString("question_description"));
                    quest.setDisorder(null);

                    quest.setFlag(questionJson.getString("flag"));
                    quest.setPrecaution(questionJson.getString("precaution"));

                    /**
                     * set question age range
                     */
                    ArrayList<Integer> questionAgeRange = new ArrayList<Integer>();
                    for(int j = 0; j < questionJson.getJSONArray("question_age_range").length(); j++){
                        Logger.log(Logger.QUESTION, "\n" + i + ":" + questionJson.getJSONArray(
                                "question_age_range").get(j).toString());

                        // Each age entry is parsed from its string form, so a non-integer value
                        // such as 2.5 throws and aborts the whole parse.
                        questionAgeRange.add(Integer.parseInt(
                                questionJson.getJSONArray("question_age_range").get(j).toString()));
                    }

                    quest.setQuestionAgeRange(questionAgeRange);
                    quest.setComment(questionJson.getString("question_comment"));

                    // Both dates are read from the "$date" field of a nested object, so a plain
                    // string value here throws.
                    quest.setQuestionCreatedDate(questionJson.getJSONObject("question_created_date").getString("$date"));
                    quest.setQuestionLastUpdatedDate(questionJson.getJSONObject("question_last_update").getString("$date"));

                    quest.setQuestionWeek(questionJson.getString("question_week"));
                    quest.setQuestionWaring(questionJson.getString("warning"));

                    questionArrayList.add(quest);

                }
            }

            // An empty list, including one where every entry was skipped, shows a toast and closes
            // the screen instead of showing a blank list.
            if(questionArrayList.size() > 0)
                displayResults(questionArrayList);
            else {
                Toast.makeText(this, "Not answered questions", Toast.LENGTH_SHORT).show();
                finish();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates a new adapter on each call, replacing any earlier one, with a vertical non-reversed
     * layout.
     */
    private void displayResults(ArrayList<Question> results){

        try{
            adapter = new PrecuationQuestionListAdapter(ResultsActivity.this, child, results);
            resultsContainer.setLayoutManager(new LinearLayoutManager(ResultsActivity.this, LinearLayoutManager.VERTICAL, false));
            resultsContainer.setHasFixedSize(true);
            resultsContainer.setAdapter(adapter);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
