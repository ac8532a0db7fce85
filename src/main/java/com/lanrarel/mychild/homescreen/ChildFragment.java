/*
 * Shows one child's home-screen cards in a vertical RecyclerView through a HomeFragmentAdapter,
 * built from a Serializable Child in the fragment arguments and a User read from the cache under
 * "user". After the view exists, onViewCreated builds comma-joined blog and question id strings,
 * registers a broadcast receiver whose actions include those strings, then starts the detail
 * requests. The receiver parses the JSON replies into the shared child through setBlogs,
 * setQuestion and getBlogs, or swaps in updated children, and refreshes the adapter. The receiver
 * is registered per created view and unregistered in onDestroyView.
 */
package com.lanrarel.mychild.homescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrarel.mychild.R;
import com.lanrarel.mychild.homescreen.adapter.HomeFragmentAdapter;
import com.lanrarel.mychild.homescreen.apicalls.GetBlogDetailsFromIds;
import com.lanrarel.mychild.homescreen.apicalls.GetQuestionDetails;
import com.lanrarel.mychild.model.Blog;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildFragment extends Fragment {

    /**
     * Bundle key for the child; onCreateView reads the literal "child", so the two must stay
     * equal.
     */
    private static final String DESCRIBABLE_KEY = "child" ;
    private HomeFragmentAdapter adapter;
    private BroadcastReceiver childUpdateReceiver;
    public Child child;
    private User user;
    private View view;
    /**
     * Stays empty unless the child has blog ids; an empty value means no blog request is sent.
     */
    private String blogIds ="";
    private RecyclerView childDetailsContainer;
    /**
     * Stays empty unless the child has unanswered question ids; an empty value means no question
     * request is sent.
     */
    private String questionIds="";

    /**
     * Stores the child both in the field and in the arguments bundle; the bundle copy is the one
     * onCreateView uses, and it survives fragment recreation. The log line needs a non-null child
     * with a non-null question list.
     */
    public static ChildFragment newInstance(Child child) {
        ChildFragment fragment = new ChildFragment();
        Bundle bundle = new Bundle();
        Logger.log(Logger.MAIN_ACTIVITY,"Question Size in Constructor :"+child.getQuestionLIst().size());
        bundle.putSerializable(DESCRIBABLE_KEY,child);
        fragment.setChild(child);
        fragment.setArguments(bundle);
        return fragment;
    }

    public Child getChild() {
        return child;
    }

    public void setChild(Child child) {
        this.child = child;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Replaces the field set by newInstance with the argument copy, so a recreated fragment
        // still has its child.
        child = (Child) getArguments().getSerializable("child");
        CachingObj cachingObj = new CachingObj();
        // The cached user is passed to the adapter and is re-read from the cache inside the
        // receiver before each update.
        user = (User) cachingObj.readObject(getActivity(),"user");
        Logger.log(Logger.MAIN_ACTIVITY,"Blogs Size in Constructor :"+child.getBlogsLIst().size()+"\nID "+child.getId());
        view = inflater.inflate(R.layout.updated_home_fragment, container, false);
        childDetailsContainer = view.findViewById(R.id.my_recycler_view);
        childDetailsContainer.setHasFixedSize(true);
        adapter = new HomeFragmentAdapter(getActivity(),child,user);
        childDetailsContainer.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        childDetailsContainer.setAdapter(adapter);
        return view;
    }

    /**
     * Builds the blog ids (first two, comma separated) and the unanswered
     * question ids of the child, registers the receiver and requests the
     * blog and question details that are not loaded yet.
     * The ids look like: id1,id2,id3.....
     * @param view
     * @param savedInstanceState
     */

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log(Logger.BLOGS,"BLOG ID SIZE :"+child.getBlogIds());
        //get the blogIds:
        if(child.getBlogIds().size()>0) {
            blogIds = child.getBlogIds().get(0);
            if (child.getBlogIds().size()>1){
                blogIds += ","+child.getBlogIds().get(1);
            }
        }
        // The question id string is only built when question details exist; otherwise questionIds
        // stays "" and no question request is made.
        if(child.getQuestionDetails()!=null){
            getQuestionIds();
        }

        // Must run after both id strings are built, because two filter actions are the child id
        // joined with blogIds and with questionIds. Registering before the requests also means
        // replies that arrive early are not missed.
        setBroadcastReceiver();

        Logger.log(Logger.BLOGS,"blogIds :"+blogIds);
        //check whether the blogs are already set:
        if(blogIds!="") {
            try {
                Logger.log(Logger.BLOGS,"Child Name :"+child.getName()+"\nBLOG LIST :"+child.getBlogsLIst()+"\nBLOG LIST SIZE :"+child.getBlogsLIst().size());
                // Blog details are only requested when the child has no loaded blogs, so a child
                // that already carries blogs skips the network call.
                if (child.getBlogsLIst()==null || child.getBlogsLIst().size()==0) {
                    //blogs are not already set:
                    GetBlogDetailsFromIds getBlogDetailsFromIds = new GetBlogDetailsFromIds();
                    // The last argument, child id plus blogIds, is the same string the receiver
                    // registered as an action, and the reply carries the JSON in the "json" extra.
                    getBlogDetailsFromIds.getBlogDetails(getActivity(), null, blogIds, user, child,child.getId()+blogIds);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.log(Logger.QUESTION,"QUESTION IDS :"+questionIds);
        // The reply is expected under the action child id plus questionIds, which
        // setBroadcastReceiver registered.
        if(questionIds!=""){
            GetQuestionDetails getQuestionDetails = new GetQuestionDetails();
            getQuestionDetails.getQuestion(null,getActivity(),questionIds,child,user);
        }
    }

    /**
     * Joins the unanswered question ids with commas into questionIds. The first id starts the
     * string, and a later id is skipped when the string already contains it, so ["q1","q2","q1"]
     * gives "q1,q2". Exceptions are printed and leave questionIds as built so far.
     */
    private void getQuestionIds(){
        try{
            if(child.getQuestionDetails().getQuestionsUnAnsweredIds()!=null
                    && child.getQuestionDetails().getQuestionsUnAnsweredIds().size() > 0){
                Logger.log(Logger.QUESTION,"CHILD_ID :" + child.getId() + "\nSIZE OF QUESTION :"+ child.getQuestionDetails().getQuestionsUnAnsweredIds().size());
                for(int i=0;i<child.getQuestionDetails().getQuestionsUnAnsweredIds().size();i++){
                    if(i==0){
                        questionIds = child.getQuestionDetails().getQuestionsUnAnsweredIds().get(i);
                    }else{
                        if(!questionIds.contains(child.getQuestionDetails().getQuestionsUnAnsweredIds().get(i))){
                            questionIds += "," + child.getQuestionDetails().getQuestionsUnAnsweredIds().get(i);
                        }
                    }
                }
                Logger.log(Logger.QUESTION,"QUESTIONID LIST :"+ questionIds);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Listens for updates of this child: answered questions, updated child,
     * added notes, pressed check results and the blog and question details
     * requested in onViewCreated (now only the first 2 blogs).
     */
    private void setBroadcastReceiver(){
        // Actions prefixed with the child id reach only the fragment for that child.
        // CHECK_RESULTS_PRESSED and NOTE_ADDED have no prefix, so every registered ChildFragment
        // receives them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(child.getId()+"CHILD_QUESTION_ANSWERED");
        filter.addAction("CHECK_RESULTS_PRESSED");
        filter.addAction("NOTE_ADDED");
        filter.addAction(child.getId()+"CHILD_UPDATED");
        filter.addAction(child.getId()+blogIds);
        filter.addAction(child.getId()+questionIds);
        childUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Logger.log(Logger.BLOGS,"&&&& CF ACTION in onReceive : "+intent.getAction());

                if(intent.getAction().equals(child.getId()+"CHILD_QUESTION_ANSWERED")){
                    Logger.log(Logger.UPDATE_CHILD,"&&&& CF HERE IN RECEIVER -- UPDATE_CHILD --");
                    // The answered child replaces the entry with the same id in the user's
                    // children, and the user is written back to the cache. Other screens that read
                    // "user" then see the answers. The user is read fresh, as another tab may have
                    // cached changes since.
                    child = (Child) intent.getSerializableExtra("child");
                    user = (User) new CachingObj().readObject(getActivity(),"user");
                    for(int i=0;i<user.getChildren().size();i++){
                        if(user.getChildren().get(i).getId().equals(child.getId())){
                            user.getChildren().set(i,child);
                            CachingObj cachingObj = new CachingObj();
                            cachingObj.writeObject(context,"user",user);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                /**
                 * blogs and question received now set:
                 * */
                if (intent.getAction().equals(child.getId()+blogIds)) {
                    // Hands the raw reply to setBlogs, which reads its "content" object.
                    Logger.log(Logger.BLOGS,"&&&& CF HERE IN RECEIVER\n\n" + intent.getStringExtra("json"));
                    setBlogs(intent.getStringExtra("json"));
                }
                // A reply that is not valid JSON is printed and the question list stays unchanged.
                if(intent.getAction().equals(child.getId()+questionIds)){
                    try {
                        setQuestion(new JSONObject(intent.getStringExtra("json")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter is built and set rather than notifying the old one, since the
                // updated child object reaches the adapter only through its constructor here.
                if (intent.getAction().equals(child.getId() + "CHILD_UPDATED")) {
                    Logger.log(Logger.UPDATE_CHILD,"&&&& CF HERE IN CHILD_UPDATED RECEIVER\n\n" + intent.getStringExtra("json"));
                    child = (Child) intent.getSerializableExtra("child");
                    user= (User) new CachingObj().readObject(getActivity(),"user");
                    for(int i=0;i<user.getChildren().size();i++){
                        if (child.getId().equals(getChild().getId())) {
                            try {
                                Logger.log(Logger.UPDATE_CHILD,"&&&&&&& Inside IF: "+child.getId());
                                setChild(child);
                                adapter = new HomeFragmentAdapter(getActivity(),child,user);
                                childDetailsContainer.setAdapter(adapter);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
                // Nothing is replaced; the existing adapter re-binds its current data.
                if(intent.getAction().equals("CHECK_RESULTS_PRESSED")){
                    Logger.log(Logger.QUESTION,"&&&& CF CHECK_RESULTS_PRESSED");
                    adapter.notifyDataSetChanged();
                }
                if(intent.getAction().equals("NOTE_ADDED")){
                    Logger.log(Logger.UPDATE_CHILD,"&&&& CF NOTE ADDED ***** :"+getChild().getId());
                    // The updated child comes from the "child" extra. Because NOTE_ADDED reaches
                    // every fragment, the id comparison keeps a fragment from taking another
                    // child's data.
                    Child obj = (Child) intent.getSerializableExtra("child");
                    user= (User) new CachingObj().readObject(getActivity(),"user");
                    for (int i = 0; i < user.getChildren().size(); i++) {
                        if (obj.getId().equals(getChild().getId())) {
                            try {
                                Logger.log(Logger.NOTE,"&&&&&&& Inside IF: "+obj.getId());
                                setChild(obj);
                                adapter = new HomeFragmentAdapter(getActivity(),obj,user);
                                childDetailsContainer.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        };
        // From Android 13 on, the receiver is registered as not exported, so only broadcasts sent
        // from this app are delivered. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(childUpdateReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(childUpdateReceiver,filter);
        }
    }

    /**
     * Builds Question objects for each unanswered id that has a key in the reply. Each one starts
     * with status 0 and "Not answered", and the child's answer status is set to 1 once any
     * question is built. A missing field or bad value throws, and the shared catch then skips both
     * the list replacement and the refresh.
     */
    private void setQuestion(JSONObject jsonObject) {
        try{
            Logger.log(Logger.QUESTION,"JSON OBJ:"+jsonObject);
            JSONObject questionJson;
            ArrayList<Question> questionArrayList = new ArrayList<>();
            for(int i=0; i<child.getQuestionDetails().getQuestionsUnAnsweredIds().size();i++){
                if(jsonObject.has(child.getQuestionDetails().getQuestionsUnAnsweredIds().get(i))){
                    Logger.log(Logger.QUESTION,"questionJson ID :"+ child.getQuestionDetails().getQuestionsUnAnsweredIds().get(i));
                    // A key whose value is the text "null" has no question object, so it is
                    // skipped instead of failing getJSONObject.
                    if(!jsonObject.getString(child.getQuestionDetails().getQuestionsUnAnsweredIds().get(i)).equals("null")) {
                        questionJson = jsonObject.getJSONObject(child.getQuestionDetails().getQuestionsUnAnsweredIds().get(i));
                        Logger.log(Logger.QUESTION, "questionJson\n----------------\n" + questionJson);
                        Question quest = new Question();
                        quest.setStatus(0);
                        quest.setAnswer("Not answered");
                        quest.setQuestionText(questionJson.getString("question"));
                        quest.setId(questionJson.getString("question_id"));
                        child.setQuestionAnswerStatus(1);
                        quest.setQuestionDetails(questionJson.getString("question_description"));
                        quest.setDisorder(null);
                        quest.setFlag(questionJson.getString("flag"));
                        quest.setPrecaution(questionJson.getString("precaution"));
                        ArrayList<Integer> questionAgeRange = new ArrayList<>();
                        for (int j = 0; j < questionJson.getJSONArray("question_age_range").length(); j++) {
                            Logger.log(Logger.QUESTION, "\n" + i + ":" + questionJson.getJSONArray("question_age_range").get(j).toString());
                            // Each age range entry is parsed through its string form, so a
                            // non-numeric entry aborts the whole parse.
                            questionAgeRange.add(Integer.parseInt(questionJson.getJSONArray("question_age_range").get(j).toString()));
                        }
                        quest.setQuestionAgeRange(questionAgeRange);
                        quest.setComment(questionJson.getString("question_comment"));
                        quest.setQuestionCreatedDate(questionJson.getJSONObject("question_created_date").getString("$date"));
                        quest.setQuestionLastUpdatedDate(questionJson.getJSONObject("question_last_update").getString("$date"));
                        quest.setQuestionWeek(questionJson.getString("question_week"));
                        quest.setQuestionWaring(questionJson.getString("warning"));
                        questionArrayList.add(quest);
                    }
                }
            }
            // Only reached when every present question parsed, so the child's list is replaced by
            // the full result or not at all.
            child.setQuestionLIst(questionArrayList);
            adapter.notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the reply's "content" object and looks up the child's first and second blog ids in it,
     * matching the two ids requested. An empty id list makes get(0) throw, which is caught and
     * leaves the blogs unchanged.
     */
    private void setBlogs(String json) {
        Blog blog1,blog2;
        ArrayList<Blog> blogs = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject("content");
            blog1 = new Blog();
            blog2 = new Blog();
            if(jsonObject.has(child.getBlogIds().get(0))) {
                blog1 = getBlogs(jsonObject.getJSONObject(child.getBlogIds().get(0)), child.getBlogIds().get(0));
                blogs.add(blog1);
            }
            if(child.getBlogIds().size()>1 && jsonObject.has(child.getBlogIds().get(1))) {
                blog2 = getBlogs(jsonObject.getJSONObject(child.getBlogIds().get(1)), child.getBlogIds().get(1));
                blogs.add(blog2);
            }
            Logger.log(Logger.BLOGS,"*************** BLOGS SIZE :"+blogs.size());
            // The child's blog list is replaced only when at least one of the two ids was found,
            // so an empty reply keeps any earlier blogs.
            if(blogs.size()>0){
                Logger.log(Logger.BLOGS,"*************** blogs.size() >0 ");
                child.setBlogsLIst(blogs);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one blog JSON object to a Blog with the given id, marked not saved. Any missing field
     * throws; the exception is printed and the Blog is returned with only the fields set before
     * the failure.
     */
    private Blog getBlogs(JSONObject jsonObject,String blogId) {
        Blog blog=new Blog();
        try {
            Logger.log(Logger.BLOGS,"*************** jsonObject :"+jsonObject);
            JSONObject jsonDate = jsonObject.getJSONObject("blog_date");
            // "$date" holds epoch milliseconds, which is turned into a short month name, two-digit
            // day and four-digit year joined by slashes.
            Date date = new Date(jsonDate.getLong("$date"));
            SimpleDateFormat dt1 = new SimpleDateFormat("MMM/dd/yyyy");
            if (date != null) {
                blog.setDate(dt1.format(date));
            }
            blog.setAuthorString(jsonObject.getString("blog_author"));
            blog.setTitle(jsonObject.getString("blog_title"));
            blog.setBlog_id(blogId);
            blog.setCategory(jsonObject.getString("blog_category"));
            blog.setContent(jsonObject.getString("blog_content"));
            blog.setDescription(jsonObject.getString("blog_description"));
            blog.setFeature_img(jsonObject.getString("blog_image"));
            blog.setSaved(false);
            blog.setSource_link(jsonObject.getString("blog_source_link"));
            blog.setStatus(jsonObject.getString("blog_status"));
            blog.setSource_name(jsonObject.getString("blog_source_name"));
            // The "blog_comments" value is stored as the blog's tag.
            blog.setTag(jsonObject.getString("blog_comments"));
            Logger.log(Logger.BLOGS,"ADDED BLOGS \n"+child.getId());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return blog;
    }

    @Override
    public void onDestroyView() {
        try {
            // If registration never happened, unregisterReceiver throws IllegalArgumentException,
            // which is caught here so super.onDestroyView still runs.
            getActivity().unregisterReceiver(childUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // super.onDestroyView still runs after unregistering, so the receiver is unregistered
        // before the fragment's view teardown finishes.
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Nothing is released here apart from the log; the receiver was already unregistered in
        // onDestroyView.
        try {
            Logger.log(Logger.QUESTION,"onDetach");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }
}
