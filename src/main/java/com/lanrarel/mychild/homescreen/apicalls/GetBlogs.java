/*
 * Fetches the blog posts for one child from the server, stores them on that child inside the
 * cached user, and opens the home screen once the last child in that user's list has been updated.
 * getBlogs shows a progress dialog and sends an authenticated GET through the shared Volley queue.
 * On a successful response, displayBlogs turns the JSON array into Blog objects in reverse order,
 * with setCategory and setAuthor filling nested fields. setUser then writes the list back into the
 * cached user. The blogsList field is shared by these steps and is never cleared, so reusing one
 * instance adds new blogs to the ones already held.
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.lanrarel.mychild.model.Author;
import com.lanrarel.mychild.model.Blog;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBlogs {

    /**
     * Filled by displayBlogs and handed to the child; because it belongs to the instance, a second
     * call on the same object appends to and re-reverses the earlier contents.
     */
    private ArrayList<Blog> blogsList = new ArrayList<Blog>();
    private ProgressDialog progressDialog;


    /**
     * Needs a child with an id and a birthday, and a context that can show a dialog; the response
     * handlers run later on Volley's callback thread, so the caller gets nothing back directly.
     */
    public void getBlogs(final Child child, final Context context) {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Updating blogs list. Please wait..");
            progressDialog.show();

            /** Set the NET URL */
            String URL = String.format(Gdata.BASE_URL + "v1/blog?tag=%1$s&childid=%2$s", getDateDifference(child.getBirthday()), child.getId());


            /** Send Request and Store in  Response Object */
            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }


                        // Any parse failure below, including a missing "status" or "data" key, is
                        // caught at the end of this block after the dialog has been dismissed, so
                        // the child and cache stay unchanged.
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getBoolean("status")) {


                            // The child id is passed in but displayBlogs does not use it; the
                            // returned list is the same object as the blogsList field.
                            blogsList = displayBlogs(jsonObject.getJSONArray("data"), child.getId());

                            /** Add blog list to ChildObject */
                            child.setBlogsLIst(blogsList);


                            /** Get  User Object */
                            CachingObj cachingObj = new CachingObj();
                            // The user is read from the cache again here, so changes made to the
                            // user elsewhere since the request was sent are kept when setUser
                            // writes it back.
                            User user = (User) cachingObj.readObject(context, "user");


                            setUser(user, child, context);


                        } else {
                            // When status is false nothing is stored or shown, and the user stays
                            // on the current screen.
                            if (!jsonObject.has("error")) {

                                if (jsonObject.has("message")) {
                                }


                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error the dialog closes and nothing else happens, so
                    // the home screen is not opened for this child.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    /** Post the Child ID */
                    params.put("childid", child.getId());


                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The cached user must exist with an email and access token, or building the
                    // header fails and the request cannot be sent.
                    User user = (User) CachingObj.readObject(context, "user");

                    // Builds HTTP Basic credentials from "email:token"; NO_WRAP keeps the Base64
                    // text on one line so no newline ends up in the header value.
                    params.put("Authorization", String.format("Basic %s",
                            Base64.encodeToString(String.format("%s:%s", user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));

                    return params;
                }
            };

            //Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest, "BLOGS");
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * This is used to save the Blogs list in child object to respective chid in User object
     */
    private void setUser(User user, Child child, Context context) {
        // Finds the child by id and replaces the cached entry with the updated object; if no id
        // matches, the list stays as it was but the user is still written back.
        for (int i = 0; i < user.getChildren().size(); i++) {

            if (child.getId().equals(user.getChildren().get(i).getId())) {

                try {
                    user.getChildren().set(i, child);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
        CachingObj cachingObj = new CachingObj();
        cachingObj.writeObject(context, "user", user);

        /** This is used to update the Blogs  and Start the Home Activity , Only when LAST CHILD IS ADDED    */

        if ((child.getId().equals(user.getChildren().get(user.getChildren().size() - 1).getId()))) {
            Logger.log(Logger.BLOGS, "Starting Activity");

            try {
                Logger.log(Logger.BLOGS, "ACTIVE Home false");
                // CLEAR_TOP with NEW_TASK removes the screens above the home activity, and
                // NEW_TASK also lets a context that is not an Activity start it.
                Intent i = new Intent(context, UpdatedMainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The activity is started before the cast, so a context that is not an Activity
                // still opens the home screen and the ClassCastException is caught below.
                context.startActivity(i);
                ((Activity) context).finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.log(Logger.BLOGS, "WROTE OBJ BLG *****");

    }


    /**
     * This is used to get the Days Difference
     *
     * @param birthday date in yyyy-MM-dd format
     */
    private int getDateDifference(String birthday) {
        // Returned unchanged when the birthday is null or not in yyyy-MM-dd form, so the request
        // still goes out with a tag of 4.
        int dayDifference = 4;
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            Date currentDate = new Date();
            Date selectedDate = dateFormat.parse(birthday);
            // The order of the two dates passed to the utility sets the sign of the result.
            dayDifference = Utility.getDateDifference(currentDate, selectedDate);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dayDifference;
    }

    /**
     * This is used to display the blogs
     */
    private ArrayList<Blog> displayBlogs(JSONArray blogArray, String childId) {

        Logger.log(Logger.BLOGS, "HERE in DISPLAY BLOG data size :" + blogArray.length());
        Logger.log(Logger.BLOGS, "HERE in DISPLAY BLOG data      :" + blogArray);

        try {

            // Each required key is read with getString or getJSONArray, which throw when the key
            // is missing; the catch below then stops the loop, and only the blogs added before
            // that point are kept.
            if (blogArray.length() > 0) {
                for (int i = 0; i < blogArray.length(); i++) {
                    JSONObject blogObject = blogArray.getJSONObject(i);

                    Logger.log(Logger.BLOGS, "BLOG array Length BLOG :" + i + " :" + blogObject);

                    Blog blog = new Blog();
                    blog.setCategory(setCategory(blogObject.getJSONArray("category")));
                    blog.setBlog_id(blogObject.getString("blogid"));
                    blog.setTitle(blogObject.getString("title"));
                    blog.setContent(blogObject.getString("content"));
                    blog.setTag(blogObject.getString("tag"));
                    blog.setDate(blogObject.getString("date"));


                    /**  IF FEATURE IMAGE IS NOT FOUND*/

                    if (blogObject.getString("feature_img").equals("") && blogObject.getString("feature_img") != null) {
                        Logger.log(Logger.BLOGS, "FEATURE IMAGE IS NOT THERE");


                    } else {

                        /**  FEATURE IMAGE IS  FOUND*/
                        Logger.log(Logger.BLOGS, "FEATURE IMAGE IS THERE");

                        blog.setFeature_img("http://203.0.113.10/child/" + blogObject.getString("feature_img"));

                    }


                    blog.setAuthor(setAuthor(blogObject.getJSONObject("author")));
                    blog.setSource_name(blogObject.getString("source_name"));
                    blog.setSource_link(blogObject.getString("source_link"));
                    blog.setDescription(blogObject.getString("description"));
                    blog.setStatus(blogObject.getString("status"));

                    blogsList.add(blog);


                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        if (!blogsList.isEmpty()) {
            Logger.log(Logger.BLOGS, "@@@@ Before FE ID:" + blogsList.get(0).getBlog_id());
            Logger.log(Logger.BLOGS, "@@@@ Before LE ID:" + blogsList.get(blogsList.size() - 1).getBlog_id());
        }


        // Reverses the server's order, so [b1, b2, b3] becomes [b3, b2, b1]; the log lines before
        // and after show the first and last ids on each side of the swap.
        Collections.reverse(blogsList);

        if (!blogsList.isEmpty()) {
            Logger.log(Logger.BLOGS, "@@@@ After FE ID:" + blogsList.get(0).getBlog_id());
            Logger.log(Logger.BLOGS, "@@@@ After LE ID:" + blogsList.get(blogsList.size() - 1).getBlog_id());
        }


        return blogsList;

    }

    /**
     * Returns the name of the first category, or null if there is none
     */
    private String setCategory(JSONArray category) {

        // Returns the "name" of the first element only, thanks to the break; an empty array or an
        // unreadable first element gives null.
        String mCategory = null;

        try {

            for (int i = 0; i < category.length(); i++) {


                mCategory = category.getJSONObject(i).getString("name");
                break;

            }


        } catch (Exception e) {

        }


        return mCategory;

    }

    /**
     * Builds the Author object, or returns null if it cannot be read
     */
    private Author setAuthor(JSONObject aothorJSON) {

        // Any missing userid, name or picture key gives null instead of a half-filled Author, so
        // callers must allow for a null author.
        Author author = null;

        try {
            author = new Author();
            author.setId(aothorJSON.getString("userid"));
            author.setName(aothorJSON.getString("name"));
            author.setImg(aothorJSON.getString("picture"));

        } catch (Exception e) {
            author = null;
        }


        return author;

    }


}
