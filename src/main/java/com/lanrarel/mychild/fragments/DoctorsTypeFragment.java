/*
 * Shows the available doctor specialities as a vertical list. A tap records the matching query
 * value in the static TYPE and replaces the root layout with a DoctorsListFragment. The labels and
 * the query values come from two string arrays read by the same index. Their entries must
 * therefore stay in the same order, and the values array must be at least as long as the labels
 * array.
 */
package com.lanrarel.mychild.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrarel.mychild.R;
import com.lanrarel.mychild.adapters.DoctorsTypeAdapter;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.utils.ItemClickSupport;

public class DoctorsTypeFragment extends Fragment {

    private View view;
    private RecyclerView doctorsListContainer;
    private DoctorsTypeAdapter adapter = null;
    private static Child child;
    /**
     * DoctorsListFragment reads this when it builds its request URL; it keeps this default until
     * an item is tapped, and because it is static it keeps the last tapped value across instances.
     */
    public static String TYPE = "general-physician";

    public static DoctorsTypeFragment newInstance() {
        child = HomeFragment.getChild();
        DoctorsTypeFragment fragment = new DoctorsTypeFragment();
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

        String[] doctorsType = getActivity().getResources().getStringArray(R.array.doctors_support_type);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        adapter = new DoctorsTypeAdapter(getActivity(), doctorsType);
        doctorsListContainer.setAdapter(adapter);
        doctorsListContainer.setLayoutManager(layoutManager);

        ItemClickSupport.addTo(doctorsListContainer).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                String[] doctorsType = getActivity().getResources().getStringArray(R.array.doctors_support_type_params);
                // TYPE must be set before DoctorsListFragment.newInstance runs, because that
                // fragment reads it while creating its view; the transaction replaces the list
                // without adding a back stack entry, so Back does not return here.
                TYPE = doctorsType[position];
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.root_layout, DoctorsListFragment.newInstance(), "doctorsList")
                        .commit();
            }
        });

        return view;
    }
    /**
     * Behaves like the copy in DoctorsListFragment: it recurses on the part past 4000 characters
     * until 4000 or fewer remain and does nothing else.
     */
    public static void longInfo(String str) {
        if(str.length() > 4000) {
            longInfo(str.substring(4000));
        }
    }
}
