/*
 * Serializable data holder for one question and its answer. Every String field starts as an empty
 * string and the age range as an empty list, so getters return non-null values unless a setter is
 * given null. Setters store the given reference and getters return it, so lists are shared with
 * callers rather than copied. ResultsFragment fills most fields from a server reply. Tag,
 * response, answered, answeredDate, relavent_blogs and questionDescription are left at their
 * defaults there.
 */
package com.lanrarel.mychild.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {

    /**
     * Fixed version for Java serialization. Changing it makes streams written with the old value
     * fail to deserialize.
     */
    static final long serialVersionUID = 1001L;
    private String id="";
    private String questionText="";
    /**
     * Filled from the server's "question_description" in ResultsFragment, unlike
     * questionDescription below.
     */
    private String questionDetails ="";
    private String answer ="";
    private boolean answered = false;
    /**
     * ResultsFragment sets 1 for a yes answer and 2 for no, and 0 remains for a question never
     * set.
     */
    private int status = 0;
    private String comment="";
    private String tag="";
    private String answeredDate="";
    private String response = "";
    private String flag ="";
    private String precaution="";
    /**
     * Holds whole numbers parsed from the reply's "question_age_range" array. It is stored by
     * reference, so editing the list through the getter changes this question.
     */
    private ArrayList<Integer> questionAgeRange = new ArrayList<>();
    private String questionCreatedDate ="";
    private String questionDescription = "";
    private String questionLastUpdatedDate ="";
    private String questionWeek ="";
    private String questionWaring ="";

    /**
     * Starts null, and ResultsFragment sets it to null explicitly, so callers must handle a null
     * disorder.
     */
    private Disorder disorder;
    private String relavent_blogs="";

    public String getRelavent_blogs() {
        return relavent_blogs;
    }

    public void setRelavent_blogs(String relavent_blogs) {
        this.relavent_blogs = relavent_blogs;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getPrecaution() {
        return precaution;
    }

    public void setPrecaution(String precaution) {
        this.precaution = precaution;
    }

    public ArrayList<Integer> getQuestionAgeRange() {
        return questionAgeRange;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show up here.
     */
    public void setQuestionAgeRange(ArrayList<Integer> questionAgeRange) {
        this.questionAgeRange = questionAgeRange;
    }

    public String getQuestionCreatedDate() {
        return questionCreatedDate;
    }

    public void setQuestionCreatedDate(String questionCreatedDate) {
        this.questionCreatedDate = questionCreatedDate;
    }

    public String getQuestionDescription() {
        return questionDescription;
    }

    public void setQuestionDescription(String questionDescription) {
        this.questionDescription = questionDescription;
    }

    public String getQuestionLastUpdatedDate() {
        return questionLastUpdatedDate;
    }

    public void setQuestionLastUpdatedDate(String questionLastUpdatedDate) {
        this.questionLastUpdatedDate = questionLastUpdatedDate;
    }

    public String getQuestionWeek() {
        return questionWeek;
    }

    public void setQuestionWeek(String questionWeek) {
        this.questionWeek = questionWeek;
    }

    public String getQuestionWaring() {
        return questionWaring;
    }

    public void setQuestionWaring(String questionWaring) {
        this.questionWaring = questionWaring;
    }

    public Disorder getDisorder() {
        return disorder;
    }

    public void setDisorder(Disorder disorder) {
        this.disorder = disorder;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionDetails() {
        return questionDetails;
    }

    public void setQuestionDetails(String questionDetails) {
        this.questionDetails = questionDetails;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Stored as given, with no date parsing or formatting.
     */
    public void setAnsweredDate(String date){
        this.answeredDate = date;
    }

    public String getAnsweredDate(){
        return answeredDate;
    }

}
