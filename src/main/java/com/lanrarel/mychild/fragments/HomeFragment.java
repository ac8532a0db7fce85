/*
 * Shows a two-column grid of six tiles for one child: info, screening, blogs, saved links, notes
 * and find doctors. Tapping a tile opens the matching screen. Every onResume looks the child up
 * again from MainActivity's tab adapter using the "position" argument and rebuilds the tiles, so
 * their counts refresh when the user returns. The child is kept in a static field that
 * NoteFragment reads through getChild, so the last value set applies to all instances. After the
 * grid's first layout, its height is copied into MainActivity.RECYCLERVIEWHEIGHT.
 */
package com.lanrarel.mychild.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.lanrarel.mychild.AnsweredQuestionActivity;
import com.lanrarel.mychild.BlogActivity;
import com.lanrarel.mychild.ChildInfoActivity;
import com.lanrarel.mychild.DoctorsListActivity;
import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.NoteActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.adapters.HomeListAdapter;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.HomeItmes;
import com.lanrarel.mychild.utils.ItemClickSupport;
import com.lanrarel.mychild.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private RecyclerView childDetailsContainer;
    private View view;
    /**
     * Static, so one value is shared by every HomeFragment. setView and setChild both overwrite
     * it.
     */
    private static Child child = null;
    private String childId = "";
    private Bundle b;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept so onResume can read "position"; a missing key reads as 0.
        b = getArguments();
        view = inflater.inflate(R.layout.fragment_home, container, false);
        childDetailsContainer = (RecyclerView) view.findViewById(R.id.child_details_container);
        // The listener is registered now because the RecyclerView has a real height only after
        // layout.
        getHeight();

        return view;
    }


    /**
     * Rebuilds the tile list and adapter on every call. Tile order here must match the click cases
     * below, which count from 0 while i counts from 1; for example, i = 4 (saved links) is click
     * position 3.
     */
    private void setView(int postion) {

        child = MainActivity.getTabAdapter().getChild(postion);
        AppPreference appPreference = new AppPreference(getActivity());
        List<HomeItmes> homeItmesList = new ArrayList<HomeItmes>();
        for (int i = 1; i < 7; i++) {
            HomeItmes homeItmes = new HomeItmes();
            switch (i) {
                case 1:
                    homeItmes.setTitle("INFO");
                    homeItmes.setSubTitle(child.getName());
                    break;
                case 2:
                    homeItmes.setTitle("SCREENING");
                    // -1 gives "Not attended yet"; any other count, such as 3, gives "3
                    // remaining".
                    if (appPreference.getUnAnsweredQuestionCount(child.getId()) == -1) {
                        homeItmes.setSubTitle("Not attended yet");
                    } else {
                        homeItmes.setSubTitle(appPreference.getUnAnsweredQuestionCount(child.getId()) + " remaining");
                    }
                    break;
                case 3:
                    homeItmes.setTitle("BLOGS");
                    homeItmes.setSubTitle("");
                    break;
                case 4:
                    homeItmes.setTitle("SAVED LINKS");
                    // A size of 1 gives "1 Blog"; any other size, including 0, gives for example
                    // "0 Blogs".
                    if (child.getSavedBlogList().size() == 1) {
                        homeItmes.setSubTitle(child.getSavedBlogList().size() + " Blog");
                    } else {

                        homeItmes.setSubTitle(child.getSavedBlogList().size() + " Blogs");
                    }

                    break;
                case 5:
                    homeItmes.setTitle("NOTES");
                    homeItmes.setSubTitle(child.getSavedNoteLIst().size() + " Notes");
                    // 1 gives "1 Note"; any other count gives "N Notes".
                    if (child.getSavedNoteLIst().size() == 1) {
                        homeItmes.setSubTitle(child.getSavedNoteLIst().size() + " Note");
                    } else {

                        homeItmes.setSubTitle(child.getSavedNoteLIst().size() + " Notes");
                    }
                    break;
                case 6:
                    homeItmes.setTitle("FIND DOCTORS");
                    homeItmes.setSubTitle("");
                    break;
            }
            homeItmesList.add(homeItmes);
        }


        // Two columns, scrolling vertically.
        final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        HomeListAdapter adapter = new HomeListAdapter(getActivity(), homeItmesList, appPreference);
        childDetailsContainer.setAdapter(adapter);
        childDetailsContainer.setLayoutManager(gridLayoutManager);

        // The listener is set again on every setView call, so positions always refer to the tile
        // list just built.
        ItemClickSupport.addTo(childDetailsContainer).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                switch (position) {
                    case 0:
                        Intent childIntent = new Intent(getActivity(), ChildInfoActivity.class);
                        startActivityForResult(childIntent, 100);
                        break;
                    case 1:
                        Intent answeredQuestionIntent = new Intent(getActivity(), AnsweredQuestionActivity.class);
                        startActivity(answeredQuestionIntent);
                        break;

                    case 2:
                        Intent blogIntent = new Intent(getActivity(), BlogActivity.class);
                        Bundle b = new Bundle();
                        // Blogs and saved links both open BlogActivity with the child as an extra.
                        // They differ only by "type": 1 here and 2 below.
                        b.putInt("type", 1);
                        blogIntent.putExtra("blogs_bundle", b);
                        blogIntent.putExtra("child", child);
                        startActivity(blogIntent);
                        break;
                    case 3:

                        // With no saved blogs a toast is shown and nothing is opened.
                        if (child.getSavedBlogList().size() == 0) {
                            Toast.makeText(HomeFragment.this.getActivity(), "Nothing saved", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent savedIntent = new Intent(getActivity(), BlogActivity.class);
                            Bundle bSave = new Bundle();
                            bSave.putInt("type", 2);
                            savedIntent.putExtra("blogs_bundle", bSave);
                            savedIntent.putExtra("child", child);
                            startActivity(savedIntent);
                        }

                        break;
                    case 4:
                        Intent noteIntent = new Intent(getActivity(), NoteActivity.class);
                        startActivity(noteIntent);
                        break;

                    case 5:
                        // Doctors open only when Utility.isCountrySupports accepts the device's
                        // country; otherwise a toast is shown.
                        if (Utility.isCountrySupports(getActivity())) {

                            Intent docIntent = new Intent(getActivity(), DoctorsListActivity.class);
                            startActivity(docIntent);
                        } else {
                            Toast.makeText(getActivity(), "Not supported in your country", Toast.LENGTH_SHORT).show();
                        }

                        break;
                }

            }
        });


    }

    public static Child getChild() {
        return child;
    }

    /**
     * Waits for the first global layout, records the height through init, and then removes itself
     * so it runs only once.
     */
    private void getHeight() {
        ViewTreeObserver vto = childDetailsContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                init();
                childDetailsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    protected void init() {
        MainActivity.RECYCLERVIEWHEIGHT = childDetailsContainer.getHeight();
    }


    public static void setChild(Child child) {
        HomeFragment.child = child;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so counts changed on other screens show when the user returns.
        setView(b.getInt("position"));

    }
}
