/*
 * Shows a child's saved blogs as a vertical list and opens a blog's detail screen when one is
 * tapped. newInstance stores the child in a static field. onCreateView reads it through getBlogs,
 * and displayBlog then binds a BlogListAdapter to the list. The tapped blog is handed over through
 * BlogFragment's static setter; the intent carries only "from" set to 0.
 */
package com.lanrarel.mychild.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrarel.mychild.BlogDetailViewUpdatedActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.adapters.BlogListAdapter;
import com.lanrarel.mychild.model.Blog;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.utils.ItemClickSupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the saved blogs of the child its caller hands on; tapping one opens its detail screen.
 */
public class SavedBlogFragment extends Fragment {

    private RecyclerView blogListContainer;
    private ProgressDialog pDialog;
    /**
     * Static and set only by newInstance, so creating another instance changes the child that any
     * instance reads the next time its view is created.
     */
    private static Child child;
    private ArrayList<Blog> blogsList = new ArrayList<>();
    private View view;

    public SavedBlogFragment() {
    }

    /**
     * Must be called before the fragment's view is created, because getBlogs reads the static
     * child.
     */
    public static SavedBlogFragment newInstance(Child c) {
        child = c;
        SavedBlogFragment fragment = new SavedBlogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_blogs, container, false);
        blogListContainer = (RecyclerView) view.findViewById(R.id.blogs_container);
        getBlogs();
        return view;
    }

    /**
     * Recurses on everything after the first 4000 characters. For example, 9000 characters recurse
     * on 5000, then on 1000, and stop there. Nothing is returned.
     */
    public static void longInfo(String str) {
        if (str.length() > 4000) {
            longInfo(str.substring(4000));
        }

    }


    /**
     * Stores the child's list in blogsList and displays it. It returns null in every case. If
     * child is null the exception is printed and nothing is shown.
     */
    private ArrayList<Blog> getBlogs() {
        try {

            blogsList = child.getSavedBlogList();
            displayBlog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void displayBlog() {

        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.scrollToPosition(0);
            BlogListAdapter adapter = new BlogListAdapter(getActivity(), blogsList, child, 0);
            blogListContainer.setAdapter(adapter);
            blogListContainer.setLayoutManager(layoutManager);
            ItemClickSupport.addTo(blogListContainer).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                    // The click position indexes blogsList directly, because the adapter was given
                    // the same list.
                    BlogFragment.setBlogDetails(blogsList.get(position));
                    Intent intent = new Intent(getActivity(), BlogDetailViewUpdatedActivity.class);
                    intent.putExtra("from", 0);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the object's "name", or null when the key is missing or unreadable.
     */
    private String setAuthor(JSONObject object) {
        String name = null;
        try {
            name = object.getString("name");
        } catch (Exception e) {

        }
        return name;
    }

    /**
     * The loop returns on its first pass, so only the first element's "name" is read. An empty
     * array or any error gives null.
     */
    private String setCategory(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                return jsonArray.getJSONObject(i).getString("name");
            }
        } catch (Exception e) {

        }
        return null;
    }
}
