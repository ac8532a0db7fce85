/*
 * Shows one entry of the shared answered-question list, chosen by the page number in the fragment
 * arguments, and lets the parent change that answer. The yes and no buttons send the answer to the
 * server through SendAnswer, update the shared list entry and the label at once, and broadcast an
 * action built from the child id. The private request path posts a numeric answer itself and
 * parses the JSON reply. On a "no" it picks a comment by comparing the child's age with the
 * reply's max_age and opens the Precautions screen with it.
 */
package com.lanrarel.mychild.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.Precautions;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.homescreen.apicalls.SendAnswer;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.FontLoader;
import com.lanrarel.mychild.utils.Gdata;
import com.lanrarel.mychild.utils.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A fragment showing one answered question of the child's test and letting the answer be changed.
 */
public   class TestQuestionFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPageNumber;
    /**
     * Created and shown only by sendAnswer, and hidden by each of its response and error paths.
     */
    private ProgressDialog pDialog;
    /**
     * Read from the "child" argument in onCreate; its id is part of every request and broadcast
     * action.
     */
    private Child child;
    private static Question question;


    /**
     * Builds a new fragment rather than configuring this one, so the caller must use the returned
     * instance. The arguments it sets are the ones onCreate later reads.
     */
    public TestQuestionFragment create(int pageNumber,Child c) {
        TestQuestionFragment fragment = new TestQuestionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args. putSerializable("child",c);
        fragment.setArguments(args);
        return fragment;
    }

    public TestQuestionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment came from create; a fragment built
        // through the bare constructor has no Bundle here and this call fails.
        mPageNumber = getArguments().getInt(ARG_PAGE);
        child = (Child) getArguments().getSerializable("child");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.item_question, container, false);

        // The page number indexes AnsweredQuestionFragment's static list, so it must lie between 0
        // and size minus one. When the list is empty, only the "No Question" text is set and
        // neither button gets a listener.
        if(AnsweredQuestionFragment.getQuestionList().size() > 0) {
            final TextView question=(TextView) rootView.findViewById(R.id.question);
            final TextView explanation=(TextView) rootView.findViewById(R.id.explanation);
            final TextView answer=( (TextView) rootView.findViewById(R.id.my_answer));

            question.setText(AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).getQuestionText());
            explanation.setText(AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).getQuestionDetails());
            answer.setText(AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).getAnswer());
            question.setTypeface(MainActivity.fonts.aveirRegular());
            explanation.setTypeface(MainActivity.fonts.aveirRegular());
            answer.setTypeface(MainActivity.fonts.aveirRegular());
            // The colour is picked by exact text match, so any answer string other than these two
            // keeps the layout's default colour.
            if (answer.getText().toString().equals("You have answered NO")) {
                answer.setTextColor(getResources().getColor(R.color.no_red_color));
            } else if (answer.getText().toString().equals("You have answered YES")) {
                answer.setTextColor(getResources().getColor(R.color.yes_green_color));

            }

            ((FloatingActionButton) rootView.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The "no" path is wrapped in try/catch, so a failure here is printed and
                        // leaves the list and label unchanged from the failing step onward.
                        Logger.log(Logger.QUESTION_COMPLETE_LIST,"NO CLICKED IN TEST");
                        Logger.log(Logger.QUESTION_COMPLETE_LIST,"Q ID"+ AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).getId() +"\nC ID:"+child.getId());


                        User user = ( User ) CachingObj.readObject(getActivity(), "user");
                        final SendAnswer mSendAnswer=new SendAnswer();
                        // Passes false for "no". The list entry, label and colour below are
                        // updated right after this call returns, without waiting for a server
                        // reply.
                        mSendAnswer.sendAnswer(null, getActivity(), child, user, AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).getId(), false);
                        AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).setAnswer("You have answered NO");
                        answer.setText("You have answered NO");
                        answer.setTextColor(getResources().getColor(R.color.no_red_color));
                        // Status 2 marks a "no" answer and 1 a "yes", the same mapping
                        // sendAnswer's reply handler applies.
                        AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).setStatus(2);
                        Intent intentt = new Intent();
                        // The action is the child id followed by a fixed suffix; for a child id
                        // "17" it is "17QUESTION UPDATED AGAIN", so only receivers registered for
                        // that child's action hear it.
                        intentt.setAction(child.getId() + "QUESTION UPDATED AGAIN");
                        getActivity().sendBroadcast(intentt);


                        Logger.log(Logger.QUESTION_COMPLETE_LIST,"NO CLICKED IN TEST");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((FloatingActionButton) rootView.findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Logger.log(Logger.QUESTION_COMPLETE_LIST,"YES CLICKED IN TEST");

                    Logger.log(Logger.QUESTION_COMPLETE_LIST,"Q ID"+ AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).getId() +"\nC ID:"+child.getId());

                    User user = ( User ) CachingObj.readObject(getActivity(), "user");
                    SendAnswer mSendAnswer=new SendAnswer();
                    // Same sequence as the "no" handler, but with true and status 1, and with no
                    // try/catch, so an exception here propagates out of the click handler.
                    mSendAnswer.sendAnswer(null, getActivity(), child, user, AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).getId(), true);
                    AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).setAnswer("You have answered YES");
                    AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).setStatus(1);
                    answer.setText("You have answered YES");
                    answer.setTextColor(getResources().getColor(R.color.yes_green_color));
                    Intent intentt = new Intent();
                    intentt.setAction(child.getId() + "QUESTION UPDATED AGAIN");
                    getActivity().sendBroadcast(intentt);
                    Logger.log(Logger.QUESTION_COMPLETE_LIST,"YES CLICKED IN TEST");


                }
            });
        }else{
            ( (TextView) rootView.findViewById(R.id.question)).setText("No Question");
            ( (TextView) rootView.findViewById(R.id.question)).setTypeface(MainActivity.fonts.aveirRegular());
        }
        return rootView;
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Posts childid, questionid and the answer as form parameters. The answer is sent as its
     * decimal text, so 0 becomes "0" and 1 becomes "1". The dialog is shown before the request is
     * queued and hidden on success, parse failure and network error alike.
     */
    private void sendAnswer(final Question question, final int answer) {
        try {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait..");
            pDialog.show();


            StringRequest stringRequest = new StringRequest(Request.Method.POST, Gdata.BASE_URL +"v1" + "/answer", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        pDialog.hide();

                        // Parsing starts at the first '{', which drops any text the server puts
                        // before the JSON. If the reply has no '{', indexOf gives -1, substring
                        // throws, and the catch below hides the dialog.
                        JSONObject jsonObject = new JSONObject(response.substring(response.indexOf('{'), response.length()));

                        // "status" is compared as a string, so only the exact text "true" counts
                        // as success.
                        if (jsonObject.getString("status").equals("true")) {
                            switch (answer) {
                                case 0:
                                    // The list entry is found by this fragment's page number, not
                                    // from the question parameter, so both must refer to the same
                                    // question.
                                    AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).setStatus(2);
                                    AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).setAnswer("You have answered NO");


                                    // Only a "no" (answer 0) opens the precaution screen, passing
                                    // the reply's "data" object.
                                    showPrecautionScreen(jsonObject.getJSONObject("data"));
                                    break;
                                case 1:
                                    AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).setStatus(1);
                                    AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).setAnswer("You have answered YES");
                                    break;
                            }
                        } else if (jsonObject.has("error")) {

                            JSONObject errorJObj = jsonObject.getJSONObject("error");

                            if (errorJObj.has("email"))
                                errorJObj.getString("email");

                            if (errorJObj.has("password"))
                                errorJObj.getString("password");
                        } else if (jsonObject.has("message")) {
                            jsonObject.getString("message");

                        }

                    } catch (Exception e) {
                        pDialog.hide();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    pDialog.hide();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    // Volley calls getParams when it builds the POST body, so child and question
                    // are read then, not when the request is created.
                    params.put("childid", child.getId());
                    params.put("questionid", question.getId());
                    params.put("response", "" + answer);

                    return params;
                }


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // Sends HTTP Basic authentication: the "user:password" text is Base64-encoded
                    // with NO_WRAP so no line break ends up inside the header value.
                    params.put(
                            "Authorization", String.format("Basic %s", Base64.encodeToString
                                    (String.format("%s:%s",
                                            "api.user@mail.example", "PASSWORD_PLACEHOLDER").getBytes(), Base64.NO_WRAP)));

                    return params;
                }


            };


            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest, "EMAIL LOGIN");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of three comments by comparing the child's age with max_age. For max_age 24: age
     * 20 gives "comment" with tag "m"; age 24 gives "precaution_comment" with tag set to the
     * question id plus "w" (for example "5w"); age 30 gives "warning_comment" with tag "m".
     */
    private void showPrecautionScreen(JSONObject jsonObject) {

        try {
            String comment = "";
            String tag = "m";
            // The age comes from HomeFragment's child, not this fragment's child field.
            int mAge = getDateDifference(HomeFragment.getChild().getBirthday());
            // max_age arrives as a string and is parsed each time; a non-numeric value throws
            // NumberFormatException, which the catch below prints, and no screen is opened.
            if (Integer.parseInt(jsonObject.getString("max_age")) > mAge) {
                comment = jsonObject.getString("comment");
            } else if (Integer.parseInt(jsonObject.getString("max_age")) == mAge) {
                comment = jsonObject.getString("precaution_comment");
                tag = AnsweredQuestionFragment.getQuestionList().get(getPageNumber()).getId() + "w";
            } else if (Integer.parseInt(jsonObject.getString("max_age")) < mAge) {
                comment = jsonObject.getString("warning_comment");
            } else {
                comment = jsonObject.getString("comment");
            }
            Intent mIntent = new Intent(getActivity(), Precautions.class);
            mIntent.putExtra("comment", comment);
            mIntent.putExtra("tag", tag);
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Expects a birthday in yyyy-MM-dd form and returns Utility.getDateDifference of now and that
     * date. Unparseable or null input is caught and yields 0, and 0 then compares against max_age
     * like a real age.
     */
    private int getDateDifference(String selectedDate) {
        int mAge=0;
        try {

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            Date d1 = new Date();
            Date d2 = dateFormat.parse(selectedDate);
            // Arguments are passed as (now, birthday); the unit and sign of the result are
            // whatever Utility.getDateDifference defines for that order.
            mAge = Utility.getDateDifference(d1, d2);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mAge;
    }







}
