/*
 * Lists the answered questions for one child in a RecyclerView. onCreateView registers a receiver
 * for two actions built from the child's id. It then starts GetChildAnsweredQuestions with the
 * progress bar, the activity, the child and the cached user. A broadcast ending in
 * QUESTION_DETAILS carries a "json" extra: setQuestion parses it into Question objects, stores
 * them in the static questionList and calls displayQuestions. displayQuestions rebuilds the
 * adapter and saves the child's pending-question count in AppPreference. A broadcast ending in
 * QUESTION UPDATED AGAIN only redisplays the list already held, and the receiver lives from
 * onCreateView until onDestroyView.
 */
package com.lanrarel.mychild.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.TestActivity;
import com.lanrarel.mychild.adapters.AttentedQuestionListAdapter;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.homescreen.apicalls.GetChildAnsweredQuestions;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;
import com.lanrarel.mychild.utils.ItemClickSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnsweredQuestionFragment extends Fragment {
    private Child child;
    private RecyclerView answeredQuestionListContainer;
    private ProgressDialog pDialog;
    private View view;
    /**
     * Static, so every instance of this fragment shares one list and getQuestionList hands it out.
     * It is replaced only when a parse yields at least one question, so an empty or failed parse
     * leaves the previous child's questions in place.
     */
    private static ArrayList<Question> questionList = new ArrayList<>();
    private ProgressBar progressBar;
    private AttentedQuestionListAdapter adapter = null;
    private String questionIds = "";
    private BroadcastReceiver questionUpdateReceiver;

    public AnsweredQuestionFragment() {}

    /**
     * The child travels as a Serializable argument so onCreate can read it back, including when
     * the system recreates the fragment from its arguments.
     */
    public static AnsweredQuestionFragment newInstance(Child c) {
        Bundle args = new Bundle();
        args.putSerializable("child", c);
        AnsweredQuestionFragment fragment = new AnsweredQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below dereferences child (action names, parsing, counts), so a fragment built
        // without newInstance fails here or later with a NullPointerException.
        child = (Child) getArguments().getSerializable("child");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_answered_questions, container, false);
        answeredQuestionListContainer = (RecyclerView) view.findViewById(R.id.answered_question_container);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The receiver is registered before the fetch starts, so it is already listening when the
        // result is broadcast.
        setBroadcastReceiver();

        try {
            CachingObj cachingObj = new CachingObj();
            // A missing or wrongly typed cached user throws; the exception is only printed, so no
            // fetch starts and the progress bar stays as the layout left it.
            User u = (User) cachingObj.readObject(getActivity(), "user");
            new GetChildAnsweredQuestions().getChildQuestions(progressBar, getActivity(), child, u);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void setBroadcastReceiver() {
        try{
            IntentFilter filter = new IntentFilter();
            // Prefixing the child id keeps each fragment to its own child's broadcasts; for a
            // child id "42" the actions are "42QUESTION_DETAILS" and "42QUESTION UPDATED AGAIN".
            filter.addAction(child.getId() + "QUESTION_DETAILS");
            filter.addAction(child.getId() + "QUESTION UPDATED AGAIN");
            questionUpdateReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    if (intent.getAction()
                            .equals(child.getId() + "QUESTION_DETAILS")) {
                        Logger.log(Logger.QUESTION, "&&&& AnsweredQuestionFragent\n\n" + intent.getStringExtra("json"));
                        try {
                            JSONObject object = new JSONObject(intent.getStringExtra("json"));
                            setQuestion(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The spinner is hidden after any details broadcast, even when the JSON
                        // failed to parse.
                        if(progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    if(intent.getAction().equals(child.getId() + "QUESTION UPDATED AGAIN")){
                        Logger.log(Logger.QUESTION_COMPLETE_LIST, "IN NEW BROADCAST FOR UPDATING THE LIST_VIEW");
                        // Because questionList is static, it can hold questions set by another
                        // instance of this fragment.
                        if(questionList.size() > 0){
                            displayQuestions();
                        }

                    }
                }
            };
            // Registered on the hosting activity, so it must be unregistered there as well, which
            // onDestroyView does.
            getActivity().registerReceiver(questionUpdateReceiver, filter);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the case where setBroadcastReceiver threw before the receiver was
        // assigned.
        if (questionUpdateReceiver != null) getActivity().unregisterReceiver(questionUpdateReceiver);
    }

    /**
     * Walks the child's eligible question ids in order, so the list order follows that id list and
     * not the order of keys in the JSON. Ids missing from "questions_answered" or mapped to null
     * are skipped. Any other missing or badly typed field throws and aborts the whole parse;
     * questionList is assigned only at the end, so it stays untouched.
     */
    private void setQuestion(JSONObject jsonObject){
        try {
            Logger.log(Logger.QUESTION_COMPLETE_LIST, "JSON OBJ:" + jsonObject);
            ArrayList<Question> questions = new ArrayList<Question>();
            for (int i = 0; i < child.getQuestionDetails().getQuestionsEligibleIds().size(); i++) {
                // Looked up again on each pass; with an empty eligible-id list the loop never runs
                // and nothing changes.
                JSONObject questionJson = jsonObject.getJSONObject("questions_answered");
                if(questionJson.has(child.getQuestionDetails().getQuestionsEligibleIds().get(i))) {
                    Logger.log(Logger.QUESTION_COMPLETE_LIST, "questionJson ID :" + child.getQuestionDetails()
                            .getQuestionsEligibleIds()
                            .get(i));
                    // org.json's getString turns a JSON null into the text "null", so this test
                    // skips ids whose answer entry is null.
                    if(!questionJson.getString(child.getQuestionDetails().getQuestionsEligibleIds().get(i)).equals("null")){
                        JSONObject q = questionJson.getJSONObject(child.getQuestionDetails()
                                .getQuestionsEligibleIds()
                                .get(i));
                        Logger.log(Logger.QUESTION_COMPLETE_LIST, "questionJson\n----------------\n" + q);
                        Question quest = new Question();
                        // Status 1 means YES and 2 means NO; status 0 is what displayQuestions and
                        // onResume count as pending.
                        if (q.getBoolean("answer")) {
                            quest.setAnswer("You have answered YES");
                            quest.setStatus(1);
                        } else {
                    quest.setAnswer("You have answered NO");
                            quest.setStatus(2);
                        }
                        quest.setQuestionText(q.getString("question"));
                        quest.setId(q.getString("question_id"));
                        quest.setQuestionDetails(q.getString("question_description"));
                        quest.setDisorder(null);
                        quest.setFlag(q.getString("flag"));
                        quest.setPrecaution(q.getString("precaution"));
                        ArrayList<Integer> ageL = new ArrayList<>();
                        for (int j = 0; j <
                                q.getJSONArray("question_age_range").length()
                                ; j++) {
                            Logger.log(Logger.QUESTION, "\n" + i + ":" + q.getJSONArray("question_age_range").get(j).toString());
                            // Each element goes through toString then parseInt, so numbers and
                            // numeric strings both work: [3, "6"] gives [3, 6]. An element like
                            // 3.5 throws NumberFormatException and aborts the parse.
                            ageL.add(Integer.parseInt(q.getJSONArray("question_age_range")
                                    .get(j)
                                    .toString()));
                        }
                        quest.setQuestionAgeRange(ageL);
                        quest.setComment(q.getString("question_comment"));
                        // Both dates are kept as the raw string found under the nested "$date"
                        // key, with no parsing.
                        quest.setQuestionCreatedDate(q.getJSONObject("question_created_date")
                                .getString("$date"));
                        quest.setQuestionLastUpdatedDate(q.getJSONObject("question_last_update")
                                .getString("$date"));
                        quest.setQuestionWeek(q.getString("question_week"));
                        quest.setQuestionWaring(q.getString("warning"));
                        questions.add(quest);
                    }
                }
            }
            // When nothing matched, the old list and the current display are kept.
            if(questions.size() > 0) {
                questionList = questions;
                displayQuestions();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    private void getQuestions() {

        try {


            final User user = (User) CachingObj.readObject(getActivity(), "user");
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait..");
            pDialog.show();

            String uri = String.format(Gdata.BASE_URL+"v1/question?childid="+"%1$s", HomeFragment.getChild().getId());
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    uri, new Response.Listener<String>() {

                @Override public void onResponse(String response) {
                    try {


                        BlogFragment.longInfo(response);
                        pDialog.hide();
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.getBoolean("status") && !jsonObject.has("error")) {
                            if(jsonObject.has("message")){
                                String err_msg = jsonObject.getString("message");
                            }
                        }

                    } catch (Exception e) {
                        pDialog.hide();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override public void onErrorResponse(VolleyError error) {
                    pDialog.hide();
                    Toast.makeText(getActivity(),
                            "Please try agian.", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("childid", child.getId());
                    return params;
                }

                /**
                 * Passing some request headers
                 * */
                @Override public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    String creds = String.format("%s:%s", user.getEmail(), user.getMyChildAccessToken());
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(),
                            Base64.NO_WRAP);
                    params.put("Authorization", auth);
                    return params;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "QUESTIONS");

        } catch (Exception e) {

            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
    }
    /**
     * Each call builds a new layout manager and adapter over the current questionList, so the list
     * always restarts at the top.
     */
    private void displayQuestions() {
        try {
            LinearLayoutManager layout = new LinearLayoutManager(getActivity());
            layout.setOrientation(LinearLayoutManager.VERTICAL);
            layout.scrollToPosition(0); //set the position of pointer
            adapter = new AttentedQuestionListAdapter(getActivity(), questionList);
            // The pending count comes from the child's own question list, not from questionList.
            // Statuses [0, 1, 0, 2] give 2, stored per child id.
            int pendingQuestionCount = 0;
            for (int i = 0; i < child.getQuestionLIst().size(); i++) {
                if(child.getQuestionLIst().get(i).getStatus() == 0) {
                    pendingQuestionCount++;
                }
            }
            AppPreference appPreference = new AppPreference(getActivity());
            appPreference.setUnAnsweredQuestionCount(pendingQuestionCount,child.getId());
            answeredQuestionListContainer.setAdapter(adapter);
            answeredQuestionListContainer.setLayoutManager(layout);
            //setting recycler view linear vertical

            ItemClickSupport.addTo(answeredQuestionListContainer).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("child", child);
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared static list itself, so callers see later replacements only by calling
     * again.
     */
    public static ArrayList<Question> getQuestionList(){
        return questionList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The count is redone only once a non-empty adapter exists. Status changes made to the
        // child's questions while another activity was in front then reach the stored count and
        // the visible rows.
        if(adapter != null && adapter.getItemCount() > 0) {
            int pendingQuestionCount = 0;

            for (int i = 0; i < child.getQuestionLIst().size(); i++) {
                if(child.getQuestionLIst().get(i).getStatus() == 0) {
                    pendingQuestionCount++;
                }
            }
            Logger.log(Logger.MAIN_ACTIVITY,"Count in onResume :" + pendingQuestionCount);

            AppPreference appPreference = new AppPreference(getActivity());
            appPreference.setUnAnsweredQuestionCount(pendingQuestionCount,child.getId());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

}
