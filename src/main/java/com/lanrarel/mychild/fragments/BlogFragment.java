/*
 * Lists blogs for one child in a RecyclerView. onCreate collects the ids of the child's saved
 * blogs. onCreateView seeds the list from the child and builds an action from the child id plus up
 * to ten comma-joined blog ids. It registers a receiver for that action, then starts
 * GetBlogDetailsFromIds with the same id string and action. On the broadcast, setBlogs parses the
 * "content" object into Blog objects, marks saved ones, and displayBlog shows them. A tapped blog
 * is placed in the static field behind getBlogDetails before BlogDetailViewUpdatedActivity starts.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lanrarel.mychild.BlogDetailViewUpdatedActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.adapters.BlogListAdapter;
import com.lanrarel.mychild.homescreen.apicalls.GetBlogDetailsFromIds;
import com.lanrarel.mychild.model.Author;
import com.lanrarel.mychild.model.Blog;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.ItemClickSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogFragment extends Fragment {
    private Child child = null;
    private RecyclerView blogListContainer;
    private ProgressDialog pDialog;
    private View view;
    private ArrayList<Blog> blogsList = new ArrayList<>();
    private ArrayList<String> savedBlogsId = new ArrayList<>();
    /**
     * Static, so it is shared by all instances; it holds the last blog tapped or whatever
     * setBlogDetails last stored.
     */
    private static Blog blog ;
    private String blogIds = "";
    private ProgressBar progressBar;
    BroadcastReceiver blogUpdateReceiver;

    public BlogFragment() {
    }

    public static BlogFragment newInstance(Child c) {
        Logger.log(Logger.BLOGS, "onCreate");
        BlogFragment fragment = new BlogFragment();
        Bundle args = new Bundle();
        args.putSerializable("child", c);
        fragment.setArguments(args);
        return fragment;
    }

    public static Blog getBlogDetails(){
        return blog;
    }

    public static void setBlogDetails(Blog blog1){
        blog = blog1;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Logger.BLOGS, "onCreate");
        child = (Child) getArguments().getSerializable("child");
        // Collect the ids of the child's saved blogs
        if (child != null) {
            // These ids let getBlogs mark each parsed blog as saved or not.
            for (int i = 0; i < child.getSavedBlogList().size(); i++) {
                savedBlogsId.add(child.getSavedBlogList().get(i).getBlog_id());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_blogs, container, false);
        blogListContainer = (RecyclerView) view.findViewById(R.id.blogs_container);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Until a broadcast arrives, taps still index this seeded list.
        if(child.getBlogsLIst() != null){
            blogsList = child.getBlogsLIst();
        }
        // This call must come before the fetch below, because it fills blogIds. Otherwise the
        // fetch would get an empty id string and an action the receiver is not listening for.
        setBroadcastReceiver();

        CachingObj cachingObj = new CachingObj();
        User u = (User) cachingObj.readObject(getActivity(), "user");
        GetBlogDetailsFromIds getBlogDetailsFromIds = new GetBlogDetailsFromIds();
        getBlogDetailsFromIds.getBlogDetails(getActivity(), progressBar, blogIds, u, child,child.getId()+blogIds);
        return view;
    }

    private void setBroadcastReceiver(){
        try{
            Logger.log(Logger.BLOGS, "SetBroadCastReceiver");
            IntentFilter filter = new IntentFilter();
            // Join up to the first 10 blog ids into a comma separated list
            if (child.getBlogIds().size() > 0) {
                // At most the first ten ids are joined. Ids [a, b, c] give "a,b,c"; twelve ids
                // give only the first ten. With no ids, blogIds stays "" and the action is the
                // child id alone.
                int number = 10;
                if(child.getBlogIds().size() < 10){
                    number = child.getBlogIds().size();
                }
                for (int i = 0; i < number; i++) {
                    if(i == 0) {
                        blogIds = child.getBlogIds().get(i);
                    } else {
                        blogIds = blogIds + "," + child.getBlogIds().get(i);
                    }
                }
            }
            Logger.log(Logger.BLOGS, "BLOG STRING\n"+child.getId()+ blogIds);
            filter.addAction(child.getId()+blogIds);
            blogUpdateReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    // The same child-id-plus-ids string serves as the action filter and the check
                    // here, so both stay in step as long as blogIds is not changed after
                    // registration.
                    if(intent.getAction().equals(child.getId()+blogIds)) {
                        Logger.log(Logger.BLOGS, "&&&& CF HERE IN RECEIVER\n\n" + intent.getStringExtra("json"));
                        setBlogs(intent.getStringExtra("json"));
                        if(progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            };
            getActivity().registerReceiver(blogUpdateReceiver, filter);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Looks up every blog id of the child, not only the first ten sent with the request, and keeps
     * the child's id order. If none are found, the previous list and display stay as they were. A
     * missing "content" object throws and is only printed.
     */
    private void setBlogs(String json){
        ArrayList<Blog> blogs = new ArrayList<>();
        try {
            JSONObject blogJson = new JSONObject(json);
            JSONObject blo = blogJson.getJSONObject("content");



            Blog b = new Blog();
            for (int i = 0; i < child.getBlogIds().size(); i++) {
                if (blo.has(child.getBlogIds().get(i))) {
                    JSONObject jsonObject = blo.getJSONObject(child.getBlogIds().get(i));
                    Blog blogOne = getBlogs(jsonObject, child.getBlogIds().get(i));
                    blogs.add(blogOne);
                }
            }
            if(blogs.size() > 0){
                blogsList = blogs;
                displayBlog();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fields are filled in order, and the first missing or wrongly typed one stops the rest. The
     * partly filled Blog is still returned and added to the list.
     */
    private Blog getBlogs(JSONObject blo, String blog_id){
        Blog blog = new Blog();
        try {
                JSONObject jsonDate = blo.getJSONObject("blog_date");
                // "$date" is read as milliseconds since the epoch and formatted as month/day/year
                // in the default locale.
                Date date = new Date(jsonDate.getLong("$date"));
                SimpleDateFormat dt1 = new SimpleDateFormat("MMM/dd/yyyy");

                if (date != null) {
                    blog.setDate(dt1.format(date));
                }
                blog.setAuthorString(blo.getString("blog_author"));
                blog.setTitle(blo.getString("blog_title"));
                blog.setBlog_id(blog_id);
                blog.setCategory(blo.getString("blog_category"));
                blog.setContent(blo.getString("blog_content"));
                blog.setDescription(blo.getString("blog_description"));
                blog.setFeature_img(blo.getString("blog_image"));
                blog.setSaved(savedBlogsId.contains(blog_id));
                blog.setSource_link(blo.getString("blog_source_link"));
                blog.setStatus(blo.getString("blog_status"));
                blog.setSource_name(blo.getString("blog_source_name"));
                blog.setTag(blo.getString("blog_comments"));
        }catch ( Exception e ){
            e.printStackTrace();
        }

        return blog;
    }

        public static void longInfo(String str) {
            if(str.length() > 4000) {
                longInfo(str.substring(4000));
            }
        }

    private void displayBlog(){
        try {
            LinearLayoutManager layout = new LinearLayoutManager(getActivity());
            layout.setOrientation(LinearLayoutManager.VERTICAL);
            layout.scrollToPosition(0); //set the position of pointer

            BlogListAdapter adapter = new BlogListAdapter(getActivity(), blogsList, child,1);
            blogListContainer.setAdapter(adapter);
            blogListContainer.setLayoutManager(layout);
            ItemClickSupport.addTo(blogListContainer).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The tapped blog goes into the static field before the activity starts, and
                    // the position indexes the current blogsList.
                    blog = blogsList.get(position);
                    Intent intent = new Intent(getActivity(), BlogDetailViewUpdatedActivity.class);
                    intent.putExtra("from", 0);
                    startActivity(intent);
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    private Author setAuthor(JSONObject authorJson){
        try {
            Author author = new Author();
            author.setId(authorJson.getString("userid"));
            author.setName(authorJson.getString("name"));
            author.setImg(authorJson.getString("picture"));
            return author;
        }catch (Exception e){
        }
        return null;
    }

    private String setCategory(JSONArray category){
        try {
            for (int i = 0; i < category.length(); i++) {
                return category.getJSONObject(i).getString("name");
            }
        }catch (Exception e){}
        return null;
    }

    /**
     * Unregistering sits in a try because it throws when the receiver is null or was never
     * registered, for example after setBroadcastReceiver failed. That throw is only printed, and
     * super still runs.
     */
    @Override public void onDestroyView() {
        try {
            getActivity().unregisterReceiver(blogUpdateReceiver);
        } catch ( Exception e){e.printStackTrace();}

        super.onDestroyView();
    }
}
