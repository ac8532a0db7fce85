/*
 * Shows the answered questions for one child as a scrolling list. newInstance stores the Child in
 * the fragment arguments. onCreateView reads it back along with the cached User, registers a
 * broadcast receiver for that child, and then starts GetChildAnsweredQuestions. When the broadcast
 * arrives, its "json" extra is parsed into Question objects, ordered by the child's eligible ids.
 * displayResults binds them to the RecyclerView, or the host activity is finished if none were
 * answered. The receiver is unregistered in onDestroyView, so each created view registers exactly
 * one receiver that must be released.
 */
package com.lanrarel.mychild.homescreen.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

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

public class ResultsFragment extends Fragment {
    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    private View view;
    /**
     * Kept in a field so onDestroyView unregisters the same instance that setBroadcastReceiver
     * registered.
     */
    private BroadcastReceiver questionResultsReceiver;

    private RecyclerView resultsContainer;
    private ProgressBar progressBar;
    private PrecuationQuestionListAdapter adapter;

    /**
     * Read from the arguments in onCreateView. Its id builds the broadcast action, and its
     * eligible ids decide which answers are shown and in what order.
     */
    private Child child;

    /**
     * Stores the child as a Serializable under "child", the key onCreateView reads. A fragment
     * made with the plain constructor has no arguments, so getArguments() would return null there.
     */
    public static ResultsFragment newInstance(Child child){
        ResultsFragment fragment = new ResultsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("child", child);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_answered_questions, container, false);
        resultsContainer = (RecyclerView)view.findViewById(R.id.answered_question_container);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        child = (Child)getArguments().getSerializable("child");
        // The user comes from the object cache under the key "user" and is only handed on to the
        // API call.
        User user = (User)CachingObj.readObject(getActivity(), "user");

        // The receiver is registered before the request starts, so a reply broadcast by that
        // request already has a listener.
        setBroadcastReceiver();

        GetChildAnsweredQuestions apiCall = new GetChildAnsweredQuestions();
        // The progress bar is passed in so the request can use it, and the receiver hides it once
        // a reply arrives.
        apiCall.getChildQuestions(progressBar, getActivity(), child, user);

        Logger.log(Logger.QUESTION, "###### :"+ child.getQuestionLIst().size());
        return view;
    }

    private void setBroadcastReceiver(){
        try {
            IntentFilter filter = new IntentFilter();
            // The action is unique per child. For example, child id "42" gives
            // "42QUESTION_DETAILS", so replies for other children are not delivered here.
            filter.addAction(child.getId()+"QUESTION_DETAILS");
            questionResultsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(child.getId()+"QUESTION_DETAILS")){
                        Logger.log(Logger.QUESTION, "&&&& AnsweredQuestionFragent\n\n" + intent.getStringExtra("json"));
                        try {
                            // A malformed or missing "json" extra is printed and ignored, and the
                            // progress bar below is still hidden.
                            setResultQuestions(new JSONObject(intent.getStringExtra("json")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(progressBar.getVisibility()==View.VISIBLE){
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            };
            // Registered on the host activity, which is why onDestroyView must unregister it
            // through the same activity.
            getActivity().registerReceiver(questionResultsReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Expects "questions_answered" to be an object keyed by question id, whose values are JSON
     * null or objects with the fields read below. Any missing field or wrong type throws, and the
     * catch at the end drops the whole reply, so neither a list nor finish() follows.
     */
    private void setResultQuestions(JSONObject jsonObject){
        try{
            Logger.log(Logger.QUESTION_COMPLETE_LIST, "JSON OBJ:" +jsonObject);
            ArrayList<Question> questionArrayList = new ArrayList<>();

            //for all eligible question ids of the child
            for(int i=0; i< child.getQuestionDetails().getQuestionsEligibleIds().size();i++){
                JSONObject answerObj = jsonObject.getJSONObject("questions_answered");
                if (answerObj.has(child.getQuestionDetails().getQuestionsEligibleIds().get(i)) == true) {
                    //skip ids whose answer entry is null
                    Logger.log(Logger.QUESTION_COMPLETE_LIST, "questionJson ID :" + child.getQuestionDetails().getQuestionsEligibleIds().get(i));
                    if (answerObj.getString(child.getQuestionDetails().getQuestionsEligibleIds().get(i)).equals("null") == false) {
                        JSONObject questionJson = answerObj.getJSONObject(child.getQuestionDetails().getQuestionsEligibleIds().get(i));
                        Logger.log(Logger.QUESTION_COMPLETE_LIST, "questionJson\n----------------\n" + questionJson);
                        Question quest = new Question();
                        // True maps to status 1 and false to status 2, leaving Question's default
                        // 0 for questions that are not answered.
                        if(questionJson.getBoolean("answer")) {
                            quest.setAnswer("You have answered YES");
                            quest.setStatus(1);
                        } else {
                            quest.setAnswer("You have answered NO");
                            quest.setStatus(2);
                        }
                        quest.setQuestionText(questionJson.getString("question"));
                        quest.setId(questionJson.getString("question_id"));
                        // The server's "question_description" fills questionDetails. Question's
                        // separate questionDescription field is left at its empty default.
                        quest.setQuestionDetails(questionJson.getString("question_description"));
                        quest.setDisorder(null);
                        quest.setFlag(questionJson.getString("flag"));
                        quest.setPrecaution(questionJson.getString("precaution"));

                        ArrayList<Integer> questionAgeRange = new ArrayList<>();
                        // Each element is turned into text and then parsed, so both 6 and "12"
                        // give 6 and 12. A value like 3.5 throws and drops the whole reply.
                        for(int j=0; j<questionJson.getJSONArray("question_age_range").length(); j++){
                            Logger.log(Logger.QUESTION,"\n"+i+":"+questionJson.getJSONArray("question_age_range").get(j).toString());
                            questionAgeRange.add(Integer.parseInt(questionJson.getJSONArray("question_age_range").get(j).toString()));
                        }
                        quest.setQuestionAgeRange(questionAgeRange);

                        quest.setComment(questionJson.getString("question_comment"));
                        // Dates are taken from the nested "$date" field and stored unparsed as
                        // strings.
                        quest.setQuestionCreatedDate(questionJson.getJSONObject("question_created_date").getString("$date"));
                        quest.setQuestionLastUpdatedDate(questionJson.getJSONObject("question_last_update").getString("$date"));
                        quest.setQuestionWeek(questionJson.getString("question_week"));
                        quest.setQuestionWaring(questionJson.getString("warning"));
                        questionArrayList.add(quest);
                    }
                }
            }

            // With zero answered questions, the host activity is closed instead of showing an
            // empty list.
            if(questionArrayList.size()>0) {
                displayResults(questionArrayList);
            }else{
                getActivity().finish();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every reply, replacing any earlier one. It lays the results out in a
     * vertical, non-reversed list.
     */
    private void displayResults(ArrayList<Question> results){
        try{
            adapter = new PrecuationQuestionListAdapter(getActivity(), child, results);
            resultsContainer.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // Tells the RecyclerView that its own size does not depend on the adapter contents.
            resultsContainer.setHasFixedSize(true);
            resultsContainer.setAdapter(adapter);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in setBroadcastReceiver, so no reply is delivered
        // after the view is gone.
        getActivity().unregisterReceiver(questionResultsReceiver);
    }
}
