/*
 * Fetches the doctors for the current city and speciality and shows them in a vertical
 * RecyclerView. onCreateView inflates the layout and calls getDocs, which shows a progress dialog
 * and queues a GET request. The response handler parses the "doctors" JSON array into Doctor
 * objects, with getAvailableDays turning each nested availability object into a day-to-boolean
 * map. displayDoctors then attaches an adapter over the accumulated list. The speciality comes
 * from DoctorsTypeFragment.TYPE and the child from HomeFragment.getChild, both static state that
 * must be set before this fragment is created.
 */
package com.lanrarel.mychild.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.adapters.DoctorsListAdapter;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Doctor;
import com.lanrarel.mychild.model.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorsListFragment extends Fragment {

    private View view;
    private RecyclerView doctorsListContainer;
    /**
     * Static, so every instance shares it and each newInstance call overwrites it; it holds
     * whatever HomeFragment.getChild returned at that moment and is read when the request builds
     * its parameters.
     */
    private static Child child;
    /**
     * Filled only by the response handler in getDocs and never cleared, so entries accumulate for
     * the life of this fragment instance; displayDoctors builds the adapter over this same list.
     */
    private ArrayList<Doctor> doctorsList = new ArrayList<>();
    private DoctorsListAdapter adapter = null;
    private ProgressDialog pDialog;

    /**
     * Captures the current child into the static field before creating the fragment, so
     * HomeFragment must already have a child to return when this runs.
     */
    public static DoctorsListFragment newInstance() {
        child = HomeFragment.getChild();
        DoctorsListFragment fragment = new DoctorsListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_doctors_list, container, false);
        doctorsListContainer = (RecyclerView) view.findViewById(R.id.doctors_list_container);
        getDocs();
        return view;
    }

    /**
     * Recurses on everything past the first 4000 characters until 4000 or fewer remain, and has no
     * other effect; a 9000-character string gives calls with 9000, 5000 and 1000 characters.
     */
    public static void longInfo(String str) {
        if(str.length() > 4000) {
            longInfo(str.substring(4000));
        }
    }
    private void getDocs(){
        try {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait..");
            pDialog.show();

            // The base address comes from the mychild.doctors.url system property when it is set,
            // then the three positional placeholders are filled; with TYPE at its default the
            // query ends in sort_by=practo_ranking&speciality=general-physician.
            String uri = String.format(System.getProperty("mychild.doctors.url", "https://api.practo.com/search/") + "?city=%1$s&sort_by=%2$s&speciality=%3$s",
                    MainActivity.CITY,"practo_ranking",DoctorsTypeFragment.TYPE);
            Logger.log(Logger.MAIN_ACTIVITY, "TEST"+uri);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        longInfo(response);
                        // The dialog is dismissed before parsing, so a malformed body leaves no
                        // spinner, and the catch dismisses it again harmlessly.
                        pDialog.dismiss();

                        JSONObject jsonObject = new JSONObject(response);
                        // getJSONArray throws when "doctors" is absent, which lands in the catch
                        // below and shows the no-doctors toast.
                        JSONArray jsonArray = jsonObject.getJSONArray("doctors");

                        Doctor doctor = null;
                        // An empty array shows the no-doctors toast and leaves both the list and
                        // the RecyclerView untouched.
                        if (jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject docObj = jsonArray.getJSONObject(i);
                                doctor = new Doctor();

                                // Each field uses getString, which throws when a key is absent;
                                // one incomplete entry ends the loop, skips displayDoctors and
                                // shows the toast, while doctors added before it stay in
                                // doctorsList.
                                doctor.setName(docObj.getString("doctor_name"));
                                doctor.setCusltationFee(docObj.getString("consultation_fees"));
                                doctor.setId(docObj.getString("doctor_id"));
                                doctor.setDoctorPractiseUrl(docObj.getString("practice_profile_url"));
                                doctor.setHospital(docObj.getString("practice_name"));
                                doctor.setExperience(docObj.getString("experience_years"));
                                doctor.setViews(docObj.getString("reviews_count"));
                                doctor.setPlace(docObj.getString("locality"));
                                doctor.setRecomendationCount(docObj.getString("recommendation"));

                                // getJSONObject throws if the nested object is missing, with the
                                // same effect as a missing field above.
                                JSONObject availableObj = docObj.getJSONObject("availibility");
                                doctor.setAvailableDays(getAvailableDays(availableObj));

                                doctorsList.add(doctor);
                            }
                            displayDoctors();
                        } else{
                            Toast.makeText(getActivity(), "No doctors to display", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e){
                        pDialog.dismiss();
                        Toast.makeText(getActivity(), "No doctors to display", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures only dismiss the dialog; no toast is shown and the
                    // list is left as it was.
                    pDialog.dismiss();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Dereferences the static child, so newInstance must have captured a non-null
                    // child.
                    params.put("childid", child.getId());

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("X-API-KEY", "YOUR_API_KEY");
                    params.put("X-CLIENT-ID", "YOUR_CLIENT_ID");

                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, "QUESTIONS");
        } catch (Exception e){
            try {
                // Failures while building or queueing the request are only printed.
                e.printStackTrace();
            } catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads the seven weekdays in a fixed order, and the first missing or non-boolean key stops
     * reading, so the map keeps only the days already put; if thursday is missing, the result
     * holds just wednesday and monday.
     */
    private HashMap<String, Boolean> getAvailableDays(JSONObject availableObj){
        HashMap<String, Boolean> availableDays = new HashMap<>();

        try {
            availableDays.put("wednesday", availableObj.getBoolean("wednesday"));
            availableDays.put("monday", availableObj.getBoolean("monday"));
            availableDays.put("thursday", availableObj.getBoolean("thursday"));
            availableDays.put("sunday", availableObj.getBoolean("sunday"));
            availableDays.put("saturday", availableObj.getBoolean("saturday"));
            availableDays.put("tuesday", availableObj.getBoolean("tuesday"));
            availableDays.put("friday", availableObj.getBoolean("friday"));
        } catch (Exception e){
            e.printStackTrace();
        }
        return availableDays;
    }

    /**
     * Builds a fresh adapter and vertical layout manager over doctorsList on each call, positioned
     * at the top of the list.
     */
    private void displayDoctors(){
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.scrollToPosition(0);

            adapter = new DoctorsListAdapter(getActivity(), doctorsList);
            doctorsListContainer.setAdapter(adapter);
            doctorsListContainer.setLayoutManager(layoutManager);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The doctors this fragment has listed so far.
     */
    public ArrayList<Doctor> getDoctorList(){
        // Returns the field itself rather than a copy, so callers see later additions and can
        // modify the list that was handed to the adapter.
        return doctorsList;
    }
}
