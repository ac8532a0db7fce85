/*
 * A child's analysis is shown as a list of AreaOfConcern cards. onCreateView registers a broadcast
 * receiver whose action is built from the child id, then starts GetAnalysis with the progress bar,
 * child and cached user. When a matching broadcast arrives, the receiver parses its "json" extra
 * and fills areaOfConcernList, either through setConcernAreas or with a single placeholder entry.
 * displayConsernArea then binds the list to the RecyclerView through ChildInfoListAdapter and
 * publishes the child to HomeFragment. The receiver is unregistered in onDestroyView. The class
 * also holds an older direct-request parser and a date helper that use the same list and the child
 * field.
 */
package com.lanrarel.mychild.fragments;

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
import com.lanrarel.mychild.adapters.ChildInfoListAdapter;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.homescreen.apicalls.GetAnalysis;
import com.lanrarel.mychild.model.AreaOfConcern;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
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

import org.json.JSONObject;

public class ChildInfoFragment extends Fragment {


    /**
     * Found in onCreateView; displayConsernArea gives it a fresh adapter and layout manager each
     * time results arrive.
     */
    private RecyclerView childDetailsContainer;

    private View view;
    private Child child;
    /**
     * Filled by the receiver path; the receiver clears it at the start of each broadcast, so a
     * repeated result replaces the cards instead of adding to them.
     */
    private ArrayList<AreaOfConcern> areaOfConcernList = new ArrayList<>();
    /**
     * Passed to GetAnalysis and hidden by the receiver once a matching broadcast arrives.
     */
    private ProgressBar progressBar;
    /**
     * Kept so onDestroyView can unregister it; stays null if onCreateView failed before
     * setBroadcastReceiver ran.
     */
    private BroadcastReceiver childInfoReceiver;

    public ChildInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ChildInfoFragment.
     */
    public static ChildInfoFragment newInstance(Child c) {
        Bundle args = new Bundle();
        args.putSerializable("child", c);

        ChildInfoFragment fragment = new ChildInfoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same key as newInstance; without arguments this throws NullPointerException.
        child = (Child) getArguments().getSerializable("child");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_child_info, container, false);

        // Both views must exist in fragment_child_info or later calls on them throw.
        childDetailsContainer = (RecyclerView) view.findViewById(R.id.child_info_container);
        progressBar = (android.widget.ProgressBar) view.findViewById(R.id.progressBar);
        try {

            // A null child throws here and lands in the catch below, which shows the error toast
            // and finishes the host activity.
            String date = child.getBirthday();

            Logger.log(Logger.QUESTION_COMPLETE_LIST, "BIRTH DATE :" + date);

                // The receiver is registered before the analysis call starts, so a broadcast sent
                // during or right after that call is not missed.
                setBroadcastReceiver();

                GetAnalysis getAnalysis = new GetAnalysis();
                User user = (User) CachingObj.readObject(getActivity(), "user");
                // The progress bar is handed over so GetAnalysis can show loading while the
                // receiver hides it afterwards.
                getAnalysis.getAnalysis(progressBar, getActivity(), child, user);


            if (child != null) {


                // An empty result string is replaced with "Normal" before display; equals throws
                // if the result is null, and the catch handles that.
                if (child.getResult().equals("")) {
                    child.setResult("Normal");

                }


            }
            else {
                Toast.makeText(getActivity(), "Unknown error", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }

        } catch (Exception e) {
            // Any failure while setting up closes the host activity after a short error toast.
            Toast.makeText(getActivity(), "Unknown error", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Registers a receiver on the host activity for the action childId + "CHILD_INFO_OBTAINED",
     * e.g. id 7 gives "7CHILD_INFO_OBTAINED", so each child's results reach only the fragment
     * showing that child.
     */
    private void setBroadcastReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(child.getId() + "CHILD_INFO_OBTAINED");

        childInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.log(Logger.ANALYSIS, "&&&& CF ACTION in onReceive : " + intent.getAction());
                try {


                    // The filter already restricts the action; this comparison repeats that check
                    // using the current child id.
                    if (intent.getAction().equals(child.getId() + "CHILD_INFO_OBTAINED")) {

                        if (progressBar.getVisibility() == android.view.View.VISIBLE)
                            progressBar.setVisibility(android.view.View.INVISIBLE);
                        Logger.log(Logger.ANALYSIS, "JSON IN RECEIVER :\n " + intent.getStringExtra("json"));

                        // The "json" extra must be present and valid JSON, otherwise parsing
                        // throws and the user is asked to try again.
                        JSONObject responseObj = new JSONObject(intent.getStringExtra("json"));
                        // Cleared before either branch adds entries, so only the latest
                        // broadcast's cards remain.
                        areaOfConcernList.clear();

                        // "content" is read as an array whose element 0 is a boolean and whose
                        // element 1 holds the analysis object, e.g. [true, {...}] goes to
                        // setConcernAreas while [false] gives the placeholder card.
                        if (responseObj.getJSONArray("content").getBoolean(0)) {

                            Logger.log(Logger.ANALYSIS, "JSON IN RECEIVER :\n " + responseObj.getJSONArray("content"));

                            JSONObject analysisContent = responseObj.getJSONArray("content").getJSONObject(1);
                            setConcernAreas(analysisContent);
                        } else {
                            Logger.log(Logger.ANALYSIS, "JSON IN RECEIVER :\n FALSE _____________  ");

                            // Placeholder card with id "101" and flag "Insufficient Information",
                            // telling the user all questions for this child must be answered
                            // first.
                            AreaOfConcern itmes = new AreaOfConcern();
                            itmes.setId("101");
                            itmes.setDisorder("All questions not answered");
                            itmes.setTitle("");
                            itmes.setDesc("We can do the analysis only after answering all the questions allocated to " + child.getName());
                            itmes.setFlag("Insufficient Information");
                            itmes.setDrawable(R.drawable.delayed__nudev);
                            areaOfConcernList.add(itmes);
                            displayConsernArea();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
                }
            }
        };

        // Registered on the activity, so it must be unregistered on the same activity, which
        // onDestroyView does.
        getActivity().registerReceiver(childInfoReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check matters: unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (childInfoReceiver != null) getActivity().unregisterReceiver(childInfoReceiver);

    }

    public static void longInfo(String str) {
        if (str.length() > 4000) {

            longInfo(str.substring(4000));
        }

    }


    /**
     * Builds one card for each of "neural", "physical" and "speech" present in the analysis
     * object, in that order, then displays the list.
     */
    private void setConcernAreas(JSONObject analysisObj) {
        try {


            // A key present with a JSON null value is skipped, since getJSONObject would throw on
            // it.
            if (analysisObj.has("neural") && !analysisObj.isNull("neural")) {

                // Each section must contain analysis_id, analysis_title, analysis_disorder_concern
                // and analysis_flag; a missing one throws, the catch logs it, and
                // displayConsernArea is not reached for that broadcast.
                JSONObject neuralJson = analysisObj.getJSONObject("neural");

                AreaOfConcern itmes = new AreaOfConcern();
                itmes.setId(neuralJson.getString("analysis_id"));
                itmes.setDisorder("Neural");
                itmes.setTitle(neuralJson.getString("analysis_title"));
                itmes.setDesc(neuralJson.getString("analysis_disorder_concern"));
                itmes.setFlag(neuralJson.getString("analysis_flag"));
                itmes.setDrawable(R.drawable.delayed__nudev);
                areaOfConcernList.add(itmes);
            }

            if (analysisObj.has("physical") && !analysisObj.isNull("physical")) {

                JSONObject physicalJson = analysisObj.getJSONObject("physical");

                AreaOfConcern itmes = new AreaOfConcern();
                itmes.setId(physicalJson.getString("analysis_id"));
                itmes.setDisorder("Physical");
                itmes.setTitle(physicalJson.getString("analysis_title"));
                itmes.setDesc(physicalJson.getString("analysis_disorder_concern"));
                itmes.setFlag(physicalJson.getString("analysis_flag"));
                itmes.setDrawable(R.drawable.delayed_motor_coor);
                areaOfConcernList.add(itmes);
            }

            if (analysisObj.has("speech") && !analysisObj.isNull("speech")) {

                JSONObject speechJson = analysisObj.getJSONObject("speech");

                AreaOfConcern itmes = new AreaOfConcern();
                itmes.setId(speechJson.getString("analysis_id"));
                itmes.setDisorder("Speech");
                itmes.setTitle(speechJson.getString("analysis_title"));
                itmes.setDesc(speechJson.getString("analysis_disorder_concern"));
                itmes.setFlag(speechJson.getString("analysis_flag"));
                itmes.setDrawable(R.drawable.delayed_speech);
                areaOfConcernList.add(itmes);
            }

            // With no section present, a single "Perfect" card with a congratulation message is
            // shown instead of an empty list.
            if (areaOfConcernList.size() == 0) {

                AreaOfConcern itmes = new AreaOfConcern();
                itmes.setTitle("Perfect");
                itmes.setDesc("Congratulations! Your little one is growing up perfectly okay. There is nothing for you to worry about so far. Good job on taking care of your parenting role so well and raising a healthy and fit kid. Keep answering the questions on time so that you don't miss a single tick box of your baby's health and stay tuned for more blogs and news related to your baby.");
                itmes.setDrawable(R.drawable.delayed_speech);
                areaOfConcernList.add(itmes);
            }

            displayConsernArea();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the analysis directly by this fragment's child id and maps the capitalised keys
     * Neurological, Physical and Speech to cards; unlike the receiver path it does not clear the
     * list first.
     */
    private void getConsernAreas() {
        try {
            final User user = (User) CachingObj.readObject(getActivity(), "user");
            String uri = String.format(Gdata.BASE_URL + "/analysis?childid=%1$s", child.getId());

            StringRequest stringRequest = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                longInfo(response);

                                JSONObject jsonObject = new JSONObject(response);
                                boolean status = jsonObject.getBoolean("status");
                                // On status false, the message is read when there is no "error"
                                // key, but nothing is shown to the user.
                                if (status) {

                                    JSONObject jsonDat = jsonObject.getJSONObject("analysis");

                                    if (jsonDat.has("Neurological")) {

                                        AreaOfConcern itmes = new AreaOfConcern();
                                        itmes.setTitle("Neurological");
                                        itmes.setDesc(jsonDat.getString("Neurological"));
                                        itmes.setDrawable(R.drawable.delayed__nudev);
                                        areaOfConcernList.add(itmes);
                                    }

                                    if (jsonDat.has("Physical")) {

                                        AreaOfConcern itmes = new AreaOfConcern();
                                        itmes.setTitle("Physical");
                                        itmes.setDesc(jsonDat.getString("Physical"));
                                        itmes.setDrawable(R.drawable.delayed_motor_coor);
                                        areaOfConcernList.add(itmes);
                                    }

                                    if (jsonDat.has("Speech")) {

                                        AreaOfConcern itmes = new AreaOfConcern();
                                        itmes.setTitle("Speech");
                                        itmes.setDesc(jsonDat.getString("Speech"));
                                        itmes.setDrawable(R.drawable.delayed_speech);
                                        areaOfConcernList.add(itmes);
                                    }

                                    if (areaOfConcernList.size() == 0) {

                                        AreaOfConcern itmes = new AreaOfConcern();
                                        itmes.setTitle("Perfect");
                                        itmes.setDesc("Congratulations! Your little one is growing up perfectly okay. There is nothing for you to worry about so far. Good job on taking care of your parenting role so well and raising a healthy and fit kid. Keep answering the questions on time so that you don't miss a single tick box of your baby's health and stay tuned for more blogs and news related to your baby.");
                                        itmes.setDrawable(R.drawable.delayed_speech);
                                        areaOfConcernList.add(itmes);
                                    }

                                    displayConsernArea();


                                } else {

                                    if (!jsonObject.has("error")) {
                                        if (jsonObject.has("message")) {
                                            String msg = jsonObject.getString("message");
                                        }
                                    }

                                }

                            } catch (Exception e) {

                                // Parse failures here are only logged; network failures below show
                                // a retry toast.
                                e.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();

                }
            }) {


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> prams = new HashMap<String, String>();
                    return prams;


                }


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // Basic header of Base64 "email:token" with NO_WRAP, identical to the one in
                    // ChildEditFragment.
                    params.put("Authorization",
                            String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));

                    return params;
                }

            };
            AppController.getInstance().addToRequestQueue(stringRequest, "BLOGS");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list display from areaOfConcernList with a vertical layout starting at the top.
     */
    private void displayConsernArea() {
        try {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            ((LinearLayoutManager) mLayoutManager).scrollToPosition(0);

            // Publishes this child through HomeFragment's static setter, the same one
            // ChildEditFragment's requests read through HomeFragment.getChild().
            HomeFragment.setChild(child);

            // A new adapter is built on every call, so the displayed cards always reflect the list
            // as it is at this moment.
            ChildInfoListAdapter adapter = new ChildInfoListAdapter(getActivity(), areaOfConcernList, child);
            childDetailsContainer.setAdapter(adapter);
            childDetailsContainer.setLayoutManager(mLayoutManager);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private int getDateDifference(String selectedDate) {
        try {

            // Expects yyyy-MM-dd input; a new formatter per call avoids sharing a
            // SimpleDateFormat, which is not thread-safe.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            Date currentDate = new Date();
            Date date = format.parse(selectedDate);


            // Argument order is today first, then the parsed date, as passed to
            // Utility.getDateDifference.
            return Utility.getDateDifference(currentDate, date);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // A parse failure returns 0, which cannot be told apart from a real difference of zero.
        return 0;
    }


}
