/*
 * Fetches the signed-in parent's profile from the server and turns it into the cached User object.
 * getUserDetails sends an authenticated GET, and when the response has status true and
 * error_status false it passes the content object to setUser. setUser copies each present field
 * onto the given User, rebuilds its children through setChildren, caches the result and then the
 * screen moves to UpdatedMainActivity. setChildren parses each child, using getBlogIds for its
 * blog list and getQuestion for its questions, and getQuestion relies on setAnsweredQuestions for
 * the answered entries. The same User instance is changed throughout and is then written to the
 * cache under the key "user".
 */
package com.lanrarel.mychild.homescreen.apicalls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.QuestionDetails;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetails {
    /**
     * Relative endpoint appended to Gdata.BASE_URL for the profile request.
     */
    public static String URL = "parent";

    /**
     * context must be an Activity, because the success path casts it to finish the current screen.
     * progressBar may be null, and every visibility change checks for that. user supplies the id
     * for logging and the email and access token for the header.
     */
    public void getUserDetails(final ProgressBar progressBar, final Context context,final User user){
        if(progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
        }
        Logger.log(Logger.GCM,URL+"\nUser ID:"+user.getId());
        try{
            // The request has no body ((JSONObject) null) and is only queued here; the listeners
            // run later, when the response or the error arrives.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, Gdata.BASE_URL + URL,(JSONObject) null,  new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Logger.log(Logger.LOGIN,jsonObject.toString());
                    if(progressBar!=null){
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    try {

                        // Both flags are checked. A response with status false, or with status
                        // true but error_status true, falls through silently, and the only visible
                        // effect is the hidden progress bar.
                        if (jsonObject.getBoolean("status")) {
                            if(!jsonObject.getBoolean("error_status")){
                                // setUser finishes parsing and caching before the new activity
                                // starts. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an
                                // existing UpdatedMainActivity in the task, and finishing this
                                // activity removes the calling screen.
                                setUser(jsonObject.getJSONObject("content"),user,context);
                                context.startActivity(new Intent(context,UpdatedMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                ((Activity)context).finish();

                            }
                        }
                    }catch (JSONException e){
                        // A missing "status", "error_status" or "content" key throws and lands
                        // here, so no navigation happens.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Shows the raw Volley error text to the user.
                    Toast.makeText(context,""+volleyError.toString(),Toast.LENGTH_SHORT).show();
                    if(progressBar!=null){
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String,String>();
                    // Basic authentication over "email:accessToken". For example, email "a" and
                    // token "b" give "a:b", which encodes to "YTpi", so the header is "Basic
                    // YTpi". NO_WRAP keeps the encoded value on one line, as a header value
                    // requires.
                    params.put("Authorization", String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", user.getEmail(), user.getMyChildAccessToken()).getBytes(), Base64.NO_WRAP)));
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjReq, "GET_USER_DETAILS");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies only the keys present in userJSON, so absent keys keep the User's previous values.
     * Every step shares one try block, so the first exception stops further parsing and also skips
     * the cache write and the preference flags below.
     */
    public void setUser(JSONObject userJSON, User user,Context context){

        try{
            if(userJSON.has("city")) user.setCity(userJSON.getString("city"));
            if(userJSON.has("address")){
                user.setAddress(userJSON.getString("address"));
            }
            if(userJSON.has("age")){
                user.setAge(userJSON.getString("age"));
            }
            if(userJSON.has("user_id")){
                Logger.log(Logger.GCM,"USER ID :"+userJSON.getString("user_id") );
                user.setId(userJSON.getString("user_id"));
            }
            if(userJSON.has("country")){
                user.setCountry(userJSON.getString("country"));
            }
            if(userJSON.has("dob")){
                user.setDob(userJSON.getString("dob"));
            }
            if(userJSON.has("email")){
                user.setEmail(userJSON.getString("email"));
            }
            if(userJSON.has("fb_id")){
                user.setFbId(userJSON.getString("fb_id"));
            }
            if(userJSON.has("fb_token")){
                user.setFbAccessToken(userJSON.getString("fb_token"));
            }
            if(userJSON.has("firstname")){
                user.setFirstName(userJSON.getString("firstname"));
            }
            if(userJSON.has("gender")){
                user.setGender(userJSON.getString("gender"));
            }
            if(userJSON.has("lastname")){
                user.setLastName(userJSON.getString("lastname"));
            }
            if(userJSON.has("mobile")){
                user.setMobile(userJSON.getString("mobile"));
            }
            if(userJSON.has("no_of_children")){
                // Unlike the neighbouring fields, this one is read with getInt, so a non-numeric
                // value throws and ends parsing here.
                user.setNumberOfChildren(userJSON.getInt("no_of_children"));
            }
            // The display name also comes from firstname, so whenever firstname is present, name
            // and first name end up equal.
            if(userJSON.has("firstname")){
                user.setName(userJSON.getString("firstname"));
            }
            // This is the profile's own status string, separate from the boolean "status" flag on
            // the enclosing response.
            if(userJSON.has("status")){
                user.setStatus(userJSON.getString("status"));
            }
            if(userJSON.has("child_ids")){
                ArrayList<String> childIds = new ArrayList<>();
                // Each id is converted with toString, so a numeric id becomes a key like "7" that
                // matches the keys of the "children" object.
                for(int i = 0 ; i<userJSON.getJSONArray("child_ids").length();i++){
                    Logger.log(Logger.GCM,"\n"+i+":"+userJSON.getJSONArray("child_ids").get(i).toString());
                    childIds.add(userJSON.getJSONArray("child_ids").get(i).toString());
                }
                user.setChildIds(childIds);
                // Needs a "children" object whenever "child_ids" exists. Without it, getJSONObject
                // throws: the child ids are already replaced, but the children list stays
                // unchanged and nothing is cached.
                ArrayList<Child> children = setChildren(userJSON.getJSONObject("children"),childIds);
                // Saved notes exist only locally, so they are carried over from the cached children.
                for (Child child : children) {
                    for (Child old : user.getChildren()) {
                        if (old.getId().equals(child.getId())) {
                            child.setSavedNoteLIst(old.getSavedNoteLIst());
                        }
                    }
                }
                // Replaces the whole children list, so a child no longer listed in child_ids
                // disappears from the cached user.
                user.setChildren(children);
            }

            // Reached only when all parsing above succeeded, so a parse failure leaves the cached
            // copy as it was.
            CachingObj obj = new CachingObj();
            obj.writeObject(context,"user",user);

            AppPreference appPreference = new AppPreference(context);
            // Both flags are set only after the write, and forceupdate is set on every call that
            // gets this far.
            appPreference.setSignedin(true);
            appPreference.setForceupdate(true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Walks childIds in order and builds a Child for each id that is a key of JSONChildren; ids
     * without a matching entry are skipped, so child_ids ["7","9"] with only "9" present yield one
     * child. Every field is read with a throwing getter, and the try wraps the whole loop. One
     * malformed child therefore stops the loop, and the children parsed before it are returned.
     */
    public ArrayList<Child> setChildren(JSONObject JSONChildren,ArrayList<String> childIds){
        ArrayList<Child> children = new ArrayList<>();
        try {
            for (int i = 0; i < childIds.size(); i++) {
                if (JSONChildren.has(childIds.get(i))) {
                    JSONObject childJson = JSONChildren.getJSONObject(childIds.get(i));
                    Logger.log(Logger.BLOGS, "BLOG IDS childJson:" + childJson + "\n childJson.getString(\"name\") :" + childJson.getString("name"));
                    Child child = new Child();
                    child.setId(childJson.getString("child_id"));
                    child.setAge(childJson.getString("age"));
                    child.setName(childJson.getString("name"));
                    Logger.log(Logger.LOGIN, "\nDate :" + childJson.getJSONObject("dob").getString("$date"));
                    // Dates arrive as objects wrapping a "$date" value, so dob, registered_date
                    // and last_updated are each unwrapped one level.
                    child.setBirthday(childJson.getJSONObject("dob").getString("$date"));
                    child.setGender(childJson.getString("gender"));
                    child.setWeight(childJson.getString("weight"));
                    child.setHeight(childJson.getString("height"));
                    child.setRegisteredDate(childJson.getJSONObject("registered_date").getString("$date"));
                    child.setStatus(childJson.getString("status"));
                    child.setLastUpdated(childJson.getJSONObject("last_updated").getString("$date"));
                    child.setImageString(childJson.getString("picture"));
                    Logger.log(Logger.BLOGS, "BLOG IDS :" + getBlogIds(childJson.getJSONArray("blog_ids")));
                    child.setBlogIds(getBlogIds(childJson.getJSONArray("blog_ids")));

                    child.setQuestionDetails(getQuestion(childJson.getJSONObject("questions")));
                    // A child counts as answered when at least one eligible question has an entry
                    // in questions_answered. Zero entries sets the flag to false explicitly,
                    // replacing any earlier value.
                    if(child.getQuestionDetails().getQuestionAnswered().size()>0){
                        Logger.log(Logger.QUESTION_COMPLETE_LIST,"ANSWERED TRUE");
                        child.setAnswered(true);
                    }else{
                        Logger.log(Logger.QUESTION_COMPLETE_LIST,"ANSWERED FALSE");
                        child.setAnswered(false);
                    }

                    Logger.log(Logger.LOGIN, "\n-------------------------"+childJson+"\n-------------------------");
                    children.add(child);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return children;
    }

    /**
     * Converts each array element with toString. On an exception, the ids read so far are
     * returned.
     */
    private ArrayList<String> getBlogIds(JSONArray blog_ids) {
        ArrayList<String> childrenBlogIds = new ArrayList<String>();
        Logger.log(Logger.BLOGS,"blog_ids :"+blog_ids);
        try {
            for(int i = 0 ; i<blog_ids.length();i++){
                Logger.log(Logger.BLOGS,"\n"+i+"B_ID:"+blog_ids.get(i).toString());
                childrenBlogIds.add(blog_ids.get(i).toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return childrenBlogIds;
    }

    /*Set question details*/
    private QuestionDetails getQuestion(JSONObject questionJSONObj) {
        // Returned even when parsing fails, holding whatever fields were set before the exception.
        QuestionDetails questionDetails = new QuestionDetails();
        try{
            Logger.log(Logger.QUESTION_COMPLETE_LIST,"questionJSONObj :"+questionJSONObj);
            questionDetails.setNoOfQuestionsAnswered(questionJSONObj.getInt("no_of_questions_answered"));
            questionDetails.setNoOfQuestionsEligible(questionJSONObj.getInt("no_of_questions_eligible"));
            questionDetails.setNoOfQuestionsUnanswered(questionJSONObj.getInt("no_of_questions_unanswered"));

            ArrayList<String> questionsEligibleIds = new ArrayList<String>();
            // Eligible ids keep the server's order, duplicates included, and they drive
            // setAnsweredQuestions below.
            for(int i = 0 ; i<questionJSONObj.getJSONArray("questions_eligible").length();i++){
                Logger.log(Logger.LOGIN,"\n"+i+":"+questionJSONObj.getJSONArray("questions_eligible").get(i).toString());
                questionsEligibleIds.add(questionJSONObj.getJSONArray("questions_eligible").get(i).toString());
            }
            questionDetails.setQuestionsEligibleIds(questionsEligibleIds);

            ArrayList<String> questionsUnAnsweredIds = new ArrayList<String>();
            for(int i = 0 ; i<questionJSONObj.getJSONArray("questions_unanswered").length();i++){
                Logger.log(Logger.LOGIN,"\n"+i+":"+questionJSONObj.getJSONArray("questions_unanswered").get(i).toString());
                // Duplicates are dropped here, so ["a","b","a"] becomes ["a","b"]. This matters
                // because SendAnswer removes an answered id with a single indexOf lookup, which
                // deletes only the first occurrence.
                if(!questionsUnAnsweredIds.contains(questionJSONObj.getJSONArray("questions_unanswered").get(i).toString())){
                    questionsUnAnsweredIds.add(questionJSONObj.getJSONArray("questions_unanswered").get(i).toString());
                }
            }
            questionDetails.setQuestionsUnAnsweredIds(questionsUnAnsweredIds);
            questionDetails.setQuestionAnswered(setAnsweredQuestions(questionJSONObj.getJSONObject("questions_answered"),questionsEligibleIds));



        }catch (Exception e){
            e.printStackTrace();
        }
        return questionDetails;
    }

    /*Set Answered Question list*/
    private ArrayList<Question> setAnsweredQuestions(JSONObject questions_answered, ArrayList<String> questionsEligibleIds) {
        // Only eligible ids are looked up, so the result follows the eligible order and ignores
        // answered entries keyed by other ids. For example, with eligible ["q1","q2"] and answers
        // for "q2" and "q9", only a Question for "q2" comes back.
        ArrayList<Question> questionAnswered = new ArrayList<Question>();
        Logger.log(Logger.QUESTION_COMPLETE_LIST,"questions_answered :"+questions_answered);
        try{
            for(int i = 0 ; i< questionsEligibleIds.size();i++){
                if(questions_answered.has(questionsEligibleIds.get(i))) {
                    JSONObject answeredQuestionObj = questions_answered.getJSONObject(questionsEligibleIds.get(i));
                    Question q = new Question();
                    q.setId(questionsEligibleIds.get(i));
                    q.setAnswer(answeredQuestionObj.getString("answer"));
                    // answered_date is unwrapped from its "$date" object, like the child dates.
                    q.setAnsweredDate(answeredQuestionObj.getJSONObject("answered_date").getString("$date"));
                    q.setResponse(answeredQuestionObj.getString("response"));
                    questionAnswered.add(q);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Logger.log(Logger.QUESTION_COMPLETE_LIST,"questionAnswered Size :"+questionAnswered.size());
        return questionAnswered;
    }
}
