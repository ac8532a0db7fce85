/*
 * A Child arrives through the argument bundle, is kept in a field from onCreate, and the add-child
 * layout is inflated as the fragment's view. The class also holds private helpers that send
 * authenticated Volley GET requests for a child's details and analysis. Their JSON replies become
 * average height and weight on the child, or AreaOfConcern entries in a list. Both requests take
 * the child id from HomeFragment.getChild() rather than from the argument field. Both build the
 * same Basic authorization header from the user read out of CachingObj before the request is
 * created.
 */
package com.lanrarel.mychild.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.model.AreaOfConcern;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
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

public class ChildEditFragment extends Fragment {


    private RecyclerView childDetailsContainer;

    /**
     * Root view inflated in onCreateView and handed back to the host.
     */
    private View view;
    /**
     * Restored from the "child" argument in onCreate; getInfo writes the average height and weight
     * into this object.
     */
    private Child child;
    private ArrayList<AreaOfConcern> areaOfConcernList = new ArrayList<>();
    /**
     * Created and shown by getInfo; every response path, success, parse error or network error,
     * dismisses it.
     */
    private ProgressDialog pDialog;

    public ChildEditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ChildEditFragment.
     */
    public static ChildEditFragment newInstance(Child c) {
        // The key "child" must match the one onCreate reads back; Child must be Serializable for
        // putSerializable.
        Bundle args = new Bundle();
        args.putSerializable("child", c);

        ChildEditFragment fragment = new ChildEditFragment();
        // Arguments are kept by the framework when it recreates the fragment, while constructor
        // parameters would be lost, so the child travels here.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws NullPointerException if the fragment was built with the empty constructor and no
        // arguments, so create it through newInstance.
        child = (Child) getArguments().getSerializable("child");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the container attaches the returned view itself.
        view = inflater.inflate(R.layout.activity_add_child, container, false);

        return view;
    }

    /**
     * Fetches the child's record, shows a progress dialog while waiting, and copies the first
     * entry's average height and weight into the child field.
     */
    private void getInfo() {
        try {
            // Declared final so the anonymous getHeaders below can read it when Volley builds the
            // request headers.
            final User user = (User) CachingObj.readObject(getActivity(), "user");
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait..");
            pDialog.show();

            // The %1$s placeholder takes the id of HomeFragment's child, e.g. id 42 gives BASE_URL
            // + "/v1/child?childid=42".
            String uri = String.format(Gdata.BASE_URL + "/v1/child?childid=%1$s", HomeFragment.getChild().getId());

            StringRequest stringRequest = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // Dismissed before parsing so the dialog closes whether or not the
                                // JSON below is valid.
                                pDialog.dismiss();

                                JSONObject jsonObject = new JSONObject(response);
                                // getBoolean throws JSONException if "status" is missing or not a
                                // boolean; the catch below handles it.
                                boolean status = jsonObject.getBoolean("status");
                                if (status) {

                                    JSONArray analysisArray = jsonObject.getJSONArray("data");
                                    // Only the first element of "data" is read, and its nested
                                    // "info" object must hold "height" and "weight" or getString
                                    // throws.
                                    if (analysisArray.length() > 0) {

                                        JSONObject avarageDataObj = analysisArray.getJSONObject(0).getJSONObject("info");

                                        child.setAverageHeight(avarageDataObj.getString("height"));
                                        child.setAverageWeight(avarageDataObj.getString("weight"));
                                    }

                                } else {

                                    // A message toast appears only when status is false, there is
                                    // no "error" key and a "message" key exists; other failures
                                    // stay silent.
                                    if (!jsonObject.has("error")) {
                                        if (jsonObject.has("message")) {
                                            String msg = jsonObject.getString("message");
                                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                }

                            } catch (Exception e) {
                                pDialog.dismiss();
                                e.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    pDialog.dismiss();
                    // Network and HTTP errors show "Login failed" followed by Volley's error text.
                    Toast.makeText(getActivity(), "Login failed \n" + error.toString(), Toast.LENGTH_LONG).show();

                }
            }) {


                @Override
                protected Map<String, String> getParams() {
                    // An empty map, so no form parameters are added to the request.
                    Map<String, String> prams = new HashMap<String, String>();
                    return prams;


                }


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("Authorization",
                            String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));

                    return params;
                }

            };
            // Volley delivers the response callbacks on the main thread, so they may touch the
            // dialog and show toasts directly.
            AppController.getInstance().addToRequestQueue(stringRequest, "BLOGS");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void longInfo(String str) {
        if (str.length() > 4000) {

            longInfo(str.substring(4000));
        }

    }

    /**
     * Requests the child's analysis and turns each known section of the reply into an
     * AreaOfConcern with its own icon.
     */
    private void getConsernAreas() {
        try {
            final User user = (User) CachingObj.readObject(getActivity(), "user");
            // Same id source as getInfo: the child held by HomeFragment, not the argument field.
            String uri = String.format(Gdata.BASE_URL + "/analysis?childid=%1$s", HomeFragment.getChild().getId());

            StringRequest stringRequest = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                longInfo(response);

                                JSONObject jsonObject = new JSONObject(response);
                                boolean status = jsonObject.getBoolean("status");
                                if (status) {

                                    JSONObject jsonDat = jsonObject.getJSONObject("analysis");

                                    // Sections are checked in the order Neurological, Physical,
                                    // Speech, which fixes their order in the list.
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

                                    // When no section added an entry and the list was empty
                                    // beforehand, a single "Perfect" entry is added, so the list
                                    // is never left empty on success.
                                    if (areaOfConcernList.size() == 0) {

                                        AreaOfConcern itmes = new AreaOfConcern();
                                        itmes.setTitle("Perfect");
                                        itmes.setDesc("Your child is perfect");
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

                                e.printStackTrace();
                                // Any parse failure, such as a missing "analysis" object, is
                                // logged and the user is asked to retry.
                                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network or HTTP failure shows the same retry message as a parse failure.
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

                    // Same Basic header as getInfo, built from the cached user's email and access
                    // token.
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

    private void displayConsernArea() {
        try {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            ((LinearLayoutManager) mLayoutManager).scrollToPosition(0);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Parses a yyyy-MM-dd string and passes today's date and the parsed date, in that order, to
     * Utility.getDateDifference.
     */
    private int getDateDifference(String selectedDate) {
        try {

            // SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing
            // one.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            Date currentDate = new Date();
            Date date = format.parse(selectedDate);


            return Utility.getDateDifference(currentDate, date);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reached only when parsing fails, so a bad date string gives 0, the same value a zero
        // difference would give.
        return 0;
    }


}
