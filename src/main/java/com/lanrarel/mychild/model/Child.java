/*
 * Holds one child's profile, growth figures, picture reference, question progress and its blog,
 * note and question lists as plain fields with getters and setters and no logic. Being
 * Serializable and held inside the cached User, it is written together with every object reachable
 * from its fields, including each Blog, Note, Question and the QuestionDetails; if any of them is
 * not Serializable, the whole write throws, CachingObj prints the error, and nothing is stored.
 * Getters hand out the stored lists themselves and setters keep the reference they are given, so
 * edits made through either become part of this child at once.
 */
package com.lanrarel.mychild.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One child of the user, cached inside User and passed as the "child" extra. Strings start as ""
 * and lists empty; the question details stay null until the server has sent them.
 */
public class Child implements Serializable {

    /**
     * Changing this id makes previously cached children unreadable.
     */
    static final long serialVersionUID = 1003L;
    /**
     * Only the defaults are guaranteed non-null: every String setter here accepts null, so code
     * reading a field after a setter call cannot count on "".
     */
    private String id = "";
    private String name = "";
    private String gender = "";
    private String height = "";
    private String weight = "";
    private String birthday = "";
    /**
     * Age in months, as the server sends it.
     */
    private String age = "";
    /**
     * Stored as the server sends them, as text, so any arithmetic needs parsing and a guard for
     * the empty default first.
     */
    private String averageHeight = "";
    private String averageWeight = "";
    private String parentId = "";
    private String registeredDate = "";
    private String lastUpdated = "";
    private String status = "";
    private String imageString = "";
    /**
     * 0 none, 1 camera file path, 2 gallery Uri text.
     */
    private int imageType = 0;
    private String imagePath = "";
    private String result = "";
    private boolean answered = false;
    /**
     * 0 to 3, as set by the question screens.
     */
    private int questionAnswerStatus = 0;
    private QuestionDetails questionDetails;
    /**
     * Replaced wholesale by setBlogIds; after setBlogIds(null) readers get null rather than an
     * empty list.
     */
    private ArrayList<String> blogIds = new ArrayList<>();
    private ArrayList<Blog> blogsLIst = new ArrayList<>();
    private ArrayList<Blog> savedBlogList = new ArrayList<>();
    private ArrayList<Note> savedNoteLIst = new ArrayList<>();
    private ArrayList<Question> questionLIst = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAverageHeight() {
        return averageHeight;
    }

    public void setAverageHeight(String averageHeight) {
        this.averageHeight = averageHeight;
    }

    public String getAverageWeight() {
        return averageWeight;
    }

    public void setAverageWeight(String averageWeight) {
        this.averageWeight = averageWeight;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setRegisteredDate(String registeredDate) {
        this.registeredDate = registeredDate;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean getAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public int getQuestionAnswerStatus() {
        return questionAnswerStatus;
    }

    /**
     * Any int is accepted; nothing here holds the value to the 0 to 3 range, so that check rests
     * with the callers.
     */
    public void setQuestionAnswerStatus(int questionAnswerStatus) {
        this.questionAnswerStatus = questionAnswerStatus;
    }

    public QuestionDetails getQuestionDetails() {
        return questionDetails;
    }

    /**
     * Passing null puts the child back in the state of having received no question details.
     */
    public void setQuestionDetails(QuestionDetails questionDetails) {
        this.questionDetails = questionDetails;
    }

    public ArrayList<String> getBlogIds() {
        return blogIds;
    }

    public void setBlogIds(ArrayList<String> blogIds) {
        this.blogIds = blogIds;
    }

    public ArrayList<Blog> getBlogsLIst() {
        return blogsLIst;
    }

    /**
     * Replaces the list object, so a list a caller took earlier from getBlogsLIst no longer
     * belongs to this child and edits to it are not saved with it.
     */
    public void setBlogsLIst(ArrayList<Blog> blogsLIst) {
        this.blogsLIst = blogsLIst;
    }

    /**
     * Changed in place by the save buttons; there is no setter.
     */
    public ArrayList<Blog> getSavedBlogList() {
        return savedBlogList;
    }

    public ArrayList<Note> getSavedNoteLIst() {
        return savedNoteLIst;
    }

    public void setSavedNoteLIst(ArrayList<Note> savedNoteLIst) {
        this.savedNoteLIst = savedNoteLIst;
    }

    public ArrayList<Question> getQuestionLIst() {
        return questionLIst;
    }

    /**
     * Same as the other list setters: references obtained earlier from getQuestionLIst stop
     * reflecting this child after the call.
     */
    public void setQuestionLIst(ArrayList<Question> questionLIst) {
        this.questionLIst = questionLIst;
    }
}
