/*
 * Shows a list of blogs chosen for one child, where the blog ids arrive as a comma-separated
 * string in the launching intent. onCreate collects the child's saved blog ids, registers a
 * broadcast receiver and asks GetBlogDetailsFromIds to fetch the blogs, using one string (child id
 * plus the blog ids) as both the request key and the broadcast action. When that broadcast
 * delivers its "json" extra, setBlogs parses it into Blog objects, marks the ones the child has
 * saved, and displayBlog binds them to the RecyclerView. Tapping a row hands that blog to
 * BlogFragment's static holder before opening the detail screen. A second path, getBlogs() and
 * displayBlog(JSONArray), requests blogs by tag instead and fills the list with
 * PrecuationsListAdapter.
 */
package com.lanrarel.mychild;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.localytics.android.Localytics;
import com.lanrarel.mychild.adapters.BlogListAdapter;
import com.lanrarel.mychild.adapters.PrecuationsListAdapter;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.fragments.BlogFragment;
import com.lanrarel.mychild.homescreen.apicalls.GetBlogDetailsFromIds;
import com.lanrarel.mychild.model.Author;
import com.lanrarel.mychild.model.Blog;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.FontLoader;
import com.lanrarel.mychild.utils.Gdata;
import com.lanrarel.mychild.utils.ItemClickSupport;
import com.lanrarel.mychild.utils.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Precautions extends AppCompatActivity {
    private Toolbar toolbar;
    RecyclerView blogsContainer;
    private ArrayList<Blog> blogsList = new ArrayList<Blog>();
    /**
     * Ids of the blogs the child already saved, filled once in onCreate and checked by both
     * parsers to set each blog's saved flag.
     */
    private ArrayList<String> savedBlogsId = new ArrayList<>();
    private BroadcastReceiver blogUpdateReceiver;
    private static Blog blog;
    /**
     * Static, so each onCreate overwrites it, and the receiver and adapters read whichever child
     * was loaded last.
     */
    private static Child child;
    private ProgressBar progressBar;
    /**
     * Comma-separated ids from the "blogIds" extra; besides selecting blogs, it forms part of the
     * broadcast action and request key.
     */
    private String blogIds = "";
    private String tag = "";
    ProgressDialog pDialog;
    ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_prec);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        setSupportActionBar(toolbar);
        TextView mTitle =(TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(MainActivity.fonts.aveirRegular());
        mTitle.setText("Relevant blogs for you");
        mTitle.setTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setBackButton();
        blogsContainer = (RecyclerView) findViewById(R.id.blogs_container);
        blogIds = getIntent().getStringExtra("blogIds");
        tag = getIntent().getStringExtra("tag");
        progress = (ProgressBar) findViewById(R.id.progress);

        // Any failure here, such as a missing "child" extra or a null saved list, finishes the
        // activity rather than leaving an empty screen.
        try {
            User user = (User) CachingObj.readObject(this, "user");
            child = (Child) getIntent().getSerializableExtra("child");
            for (int i = 0; i < child.getSavedBlogList().size(); i++) {
                savedBlogsId.add(child.getSavedBlogList().get(i).getBlog_id());
            }
            // The receiver is registered before the request starts, so the result broadcast on the
            // action passed last to getBlogDetails already has a listener.
            setBroadcastReceiver();
            GetBlogDetailsFromIds getBlogDetailsFromIds = new GetBlogDetailsFromIds();
            // The last argument repeats the action string built in setBroadcastReceiver; the two
            // must match for the result to reach this screen.
            getBlogDetailsFromIds.getBlogDetails(this, progressBar, blogIds, user, child, child.getId() + blogIds);
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }

    }

    private void setBroadcastReceiver() {
        try {
            Logger.log(Logger.BLOGS, "SetBroadCastReceiver");
            IntentFilter filter = new IntentFilter();
            Logger.log(Logger.BLOGS, "BLOG STRING\n" + child.getId() + blogIds);
            // The action is the child id followed by the raw id string, e.g. child "42" and ids
            // "a,b" give "42a,b", so only broadcasts for this child and this id set are received.
            filter.addAction(child.getId() + blogIds);
            blogUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(child.getId() + blogIds)) {
                        Logger.log(Logger.BLOGS, "&&&& CF HERE IN RECEIVER\n\n" + intent.getStringExtra("json"));
                        setBlogs(intent.getStringExtra("json"));

                        // The spinner shown during the fetch is hidden once the first result has
                        // been handled.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            };
            registerReceiver(blogUpdateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a top-aligned vertical list over blogsList with BlogListAdapter; it must run after
     * blogsList is replaced, because the adapter is given the list at that moment.
     */
    private void displayBlog() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            layoutManager.scrollToPosition(0);
            BlogListAdapter adapter = new BlogListAdapter(this, blogsList, child, 1);
            blogsContainer.setAdapter(adapter);
            blogsContainer.setLayoutManager(layoutManager);

            ItemClickSupport.addTo(blogsContainer).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The detail activity gets the blog through BlogFragment's static setter, not
                    // through the intent, so it must be set before startActivity.
                    BlogFragment.setBlogDetails(blogsList.get(position));
                    Intent i = new Intent(Precautions.this, BlogDetailViewUpdatedActivity.class);
                    i.putExtra("from", 0);
                    startActivity(i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try/catch because unregistering a receiver that was never registered
            // throws, which happens when onCreate failed before setBroadcastReceiver ran.
            unregisterReceiver(blogUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBackButton() {
        try {
            // Tints the support library's back arrow white so it matches the white title text.
            final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setBlogs(String response) {
        ArrayList<Blog> arrayList = new ArrayList<>();
        // Splits on commas and any surrounding spaces, e.g. "a , b,c" gives [a, b, c]; an empty
        // string still yields one empty id, so it takes the single-id branch.
        List<String> ids = Arrays.asList(blogIds.split("\\s*,\\s*"));
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A missing or JSON-null "content" shows a toast and closes the screen instead of
            // showing an empty list.
            if (jsonObject.isNull("content")) {
                Toast.makeText(this, "No blogs", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                JSONObject contentJson = jsonObject.getJSONObject("content");
                Blog blog = new Blog();
            Logger.log(Logger.BLOGS, "IDS SIZE :" + ids.size());
            // With one id the content object is itself the blog; with several it is keyed by id,
            // and ids not present in it are skipped.
            if (ids.size() == 1) {

                blog = getBlogs(contentJson, ids.get(0));
                arrayList.add(blog);

            } else {
                for (int i = 0; i < ids.size(); i++) {
                    if (contentJson.has(ids.get(i))) {
                        blog = getBlogs(contentJson.getJSONObject(ids.get(i)), ids.get(i));
                        arrayList.add(blog);
                    }

                }
            }
            // The list and adapter are replaced only when at least one blog was parsed; otherwise
            // the current display stays as it was.
            if (arrayList.size() > 0) {
                blogsList = arrayList;
                displayBlog();
            }
        }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one blog's JSON fields into a Blog. "blog_date.$date" is read as milliseconds since
     * the epoch and formatted as month-abbreviation/day/year. The first missing field throws, and
     * the caught exception returns the blog with only the fields set before it. The tag is taken
     * from "blog_comments".
     */
    private Blog getBlogs(JSONObject jsonObject, String id) {
        Blog blog = new Blog();
        try {
            JSONObject date = jsonObject.getJSONObject("blog_date");
            Date rawDate = new Date(date.getLong("$date"));
            SimpleDateFormat dt1 = new SimpleDateFormat("MMM/dd/yyyy");
            if (rawDate != null) {
                blog.setDate(dt1.format(rawDate));
            }
            blog.setAuthorString(jsonObject.getString("blog_author"));
            blog.setTitle(jsonObject.getString("blog_title"));
            blog.setBlog_id(id);
            blog.setCategory(jsonObject.getString("blog_category"));
            blog.setContent(jsonObject.getString("blog_content"));
            blog.setDescription(jsonObject.getString("blog_description"));
            blog.setFeature_img(jsonObject.getString("blog_image"));
            blog.setSaved(savedBlogsId.contains(id));
            blog.setSource_link(jsonObject.getString("blog_source_link"));
            blog.setStatus(jsonObject.getString("blog_status"));
            blog.setSource_name(jsonObject.getString("blog_source_name"));
            blog.setTag(jsonObject.getString("blog_comments"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return blog;
    }

    /**
     * Shows a progress dialog and sends a GET for blogs with a tag; a tag of "m" is replaced by
     * the value getDateDifference derives from the child's birthday. It always returns null, and
     * results arrive later through the response listener, which passes the "data" array to
     * displayBlog(JSONArray) when "status" is true.
     */
    private ArrayList<Blog> getBlogs() {
        ArrayList<Blog> arrayList = new ArrayList<>();
        try {
            pDialog = new ProgressDialog(Precautions.this);
            pDialog.setMessage("Please wait..");
            pDialog.show();

            String url;

            // A null tag throws here, and the outer catch swallows it, leaving the progress dialog
            // showing.
            if (tag.equals("m")) {
                url = String.format(Gdata.BASE_URL + "v1/blog?tag=%1$s", getDateDifference(child.getBirthday()));
            } else {
                url = String.format(Gdata.BASE_URL + "v1/blog?tag=%1$s", tag);
            }

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        BlogFragment.longInfo(response);
                        pDialog.hide();
                        JSONObject result = new JSONObject(response);
                        if (result.getBoolean("status")) {
                            displayBlog(result.getJSONArray("data"));

                        } else {
                            if (!result.has("error")) {
                                if (result.has("message")) {
                                }
                            }
                        }
                    } catch (Exception ex) {
                        pDialog.hide();
                        Toast.makeText(Precautions.this, "Please try again.", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures hide the dialog the same way the parse-error path
                    // does.
                    pDialog.hide();
                    Toast.makeText(Precautions.this, "Please try again", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", String.format("Basic %s", Base64.encodeToString((String.format("%s:%s", "YOUR_USERNAME", "YOUR_PASSWORD")).getBytes(), Base64.NO_WRAP)));

                    return params;
                }
            };

            // Queued under the "BLOGS" tag on the app-wide Volley queue.
            AppController.getInstance().addToRequestQueue(stringRequest, "BLOGS");
        } catch (Exception ex) {
            ex.printStackTrace();

        }


        return null;
    }

    /**
     * Appends, rather than replaces, each parsed blog to blogsList, then sets
     * PrecuationsListAdapter, which also receives blogIds. An exception on any item stops the
     * loop: earlier items stay in blogsList, but the adapter is not set.
     */
    private void displayBlog(JSONArray result) {
        try {
            Logger.log(Logger.MAIN_ACTIVITY, "Data Length :" + result.length());
            if (result.length() > 0) {
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jsonObject = result.getJSONObject(i);
                    Blog blog = new Blog();
                    blog.setCategory(setCategory(jsonObject.getJSONArray("category")));
                    blog.setBlog_id(jsonObject.getString("blogid"));
                    blog.setTitle(jsonObject.getString("title"));
                    blog.setContent(jsonObject.getString("content"));
                    blog.setTag(jsonObject.getString("tag"));
                    blog.setDate(jsonObject.getString("date"));
                    blog.setFeature_img(jsonObject.getString("feature_img"));
                    blog.setAuthor(setAuthor(jsonObject.getJSONObject("author")));
                    // Saved state comes from the child's saved ids gathered in onCreate, not from
                    // the server response.
                    if (savedBlogsId.contains(jsonObject.getString("blogid"))) {
                        blog.setSaved(true);
                    } else {
                        blog.setSaved(false);
                    }
                    blog.setSource_name(jsonObject.getString("source_name"));
                    blog.setSource_link(jsonObject.getString("source_link"));
                    blog.setDescription(jsonObject.getString("description"));
                    blog.setStatus((jsonObject.getString("status")));
                    blogsList.add(blog);
                }


                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(OrientationHelper.VERTICAL);
                layoutManager.scrollToPosition(0);
                PrecuationsListAdapter adapter = new PrecuationsListAdapter(this, blogsList, child, 1, blogIds);
                blogsContainer.setAdapter(adapter);
                blogsContainer.setLayoutManager(layoutManager);

                ItemClickSupport.addTo(blogsContainer).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        try {
                            // Any exception from this lookup, including an index outside
                            // blogsList, is caught, and the tap then opens nothing.
                            BlogFragment.setBlogDetails(blogsList.get(position - 1));
                            Intent i = new Intent(Precautions.this, BlogDetailViewUpdatedActivity.class);
                            i.putExtra("from", 0);
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The list is made visible only when the array had at least one item; an empty
                // array leaves the container as the layout set it.
                blogsContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Blog getBlogDetails() {
        return blog;
    }


    // Returns the name of the first category, or null if there is none
    private String setCategory(JSONArray jsonArray) {
        String category = null;
        try {
            // The loop body runs at most once, so only index 0 is read; an empty or non-object
            // array falls into the catch and yields null.
            for (int i = 0; i < 1; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                return jsonObject.getString("name");
            }
        } catch (Exception e) {

        }
        return category;
    }

    /**
     * Returns null, not a partly filled Author, when any of "userid", "name" or "picture" is
     * missing.
     */
    private Author setAuthor(JSONObject jsonObject) {
        Author author = null;
        try {
            author = new Author();
            author.setId(jsonObject.getString("userid"));
            author.setName(jsonObject.getString("name"));
            author.setImg(jsonObject.getString("picture"));
        } catch (Exception e) {
            author = null;
        }
        return author;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean mResult;
        switch (item.getItemId()) {
            // The toolbar's up button closes this screen instead of navigating to a parent
            // activity.
            case android.R.id.home:
                finish();
                mResult = true;
                break;
            default:
                mResult = super.onOptionsItemSelected(item);
                break;
        }
        return mResult;
    }

    /**
     * Parses a yyyy-MM-dd birthday and returns Utility.getDateDifference(now, birthday). A null or
     * unparsable date keeps the default of 4, so the tag request still gets a value.
     */
    private int getDateDifference(String date1) {
        int difference = 4;

        try {
            DateFormat dateFormat;
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            Date date2 = new Date();
            Date value = dateFormat.parse(date1);
            difference = Utility.getDateDifference(date2, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return difference;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a Localytics screen view each time the screen returns to the foreground, not
        // only when it is created.
        Localytics.tagScreen("Precaution Screen");
    }
}
