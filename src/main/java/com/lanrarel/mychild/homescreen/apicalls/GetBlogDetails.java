/*
 * Loads a single blog post by id from the v1/blog endpoint and maps the first element of the
 * returned data array into a Blog model held in this object. The request is a StringRequest whose
 * body is parsed by hand. Its credentials are read from the cached user object when headers are
 * built, rather than passed in. The author and category sub-objects are converted by helpers that
 * catch their own errors, so a bad part yields null for that part instead of failing the whole
 * post.
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.model.Author;
import com.lanrarel.mychild.model.Blog;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBlogDetails {

    /**
     * Replaced with a new instance each time a successful response is mapped.
     */
    private Blog blog;
    private boolean isNotification = false;
    private String title = "";
    private String message = "";

    public boolean isNotification() {
        return isNotification;
    }

    public void setNotification(boolean notification) {
        isNotification = notification;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private void getData(final Context context, String blogId){

        try{

            // The %1$s placeholder takes the blog id, so id 42 gives BASE_URL followed by
            // v1/blog?blogid=42.
            String uri = String.format(Gdata.BASE_URL+ "v1/blog"+"?blogid=%1$s",blogId);
            Logger.log(Logger.MAIN_ACTIVITY,"URL :"+uri);
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try{

                        JSONObject jsonObject = new JSONObject(response);

                        // Only a response with status true is mapped into a Blog; other responses
                        // leave the held blog unchanged.
                        if(jsonObject.getBoolean("status")){
                            setBlog(jsonObject.getJSONArray("data"));
                        }
                        else if(!jsonObject.has("error")){
                            if(jsonObject.has("message")){
                                jsonObject.getString("message");
                            }
                        }
                    }
                    catch(Exception exception){
                        exception.printStackTrace();
                    }
                }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })
                /**
                 * Passing some request headers
                 * */
                {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        return params;
                    }
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // The user is read from the cache each time headers are built, and its
                        // email and token are sent as HTTP Basic credentials.
                        User user = (User) CachingObj.readObject(context, "user");
                        String creds = String.format("%1$s:%2$s",user.getEmail(),user.getMyChildAccessToken());
                        String auth = String.format("Basic %1$s",Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
                        params.put("Authorization", auth);
                        return params;
                    }
                };

            AppController.getInstance().addToRequestQueue(stringRequest, "BLOGS");

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setBlog(JSONArray data){

        try{

            blog=new Blog();
            // Only index 0 is read; further entries in the array are not mapped.
            int i = 0;

                JSONObject jsonObject = data.getJSONObject(i);

            blog.setCategory(setCategory(jsonObject.getJSONArray("category")));
                blog.setBlog_id(jsonObject.getString("blogid"));
                blog.setTitle(jsonObject.getString("title"));
                blog.setContent(jsonObject.getString("content"));
                blog.setTag(jsonObject.getString("tag"));

                blog.setDate(jsonObject.getString("date"));
                if(!jsonObject.getString("feature_img").equals("")||jsonObject.getString("feature_img")==null){
                    blog.setFeature_img("http://203.0.113.10/child/" + jsonObject.getString("feature_img"));
                }
                // A missing author key throws here and skips the remaining fields. An author
                // object that is present but has a bad field only gives a null author.
                blog.setAuthor(setAuthor(jsonObject.getJSONObject("author")));
                blog.setSaved(false);
                blog.setSource_name(jsonObject.getString("source_name"));
                blog.setSource_link(jsonObject.getString("source_link"));
                blog.setDescription(jsonObject.getString("description"));
                blog.setStatus(jsonObject.getString("status"));

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds an Author from userid, name and picture. Any missing key makes it return null instead
     * of a partly filled object.
     */
    private Author setAuthor(JSONObject authorJson){

        Author author=null;

        try{

            author=new Author();
            author.setId(authorJson.getString("userid"));
            author.setName(authorJson.getString("name"));
            author.setImg(authorJson.getString("picture"));

        }catch(Exception e){
            author=null;
        }

        return author;

    }

    /**
     * Returns the name of the first category only; for a list of Health and Sleep it returns
     * Health. An empty list or a bad first entry gives null.
     */
    private String setCategory(JSONArray category){

        String s = null;

        try{

            for(int i=0;i<category.length();i++){
                s = category.getJSONObject(i).getString("name");
                break;
            }

        }catch(Exception e){

        }

        return s;
    }

}
