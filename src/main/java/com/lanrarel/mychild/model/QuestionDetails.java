/*
 * Serializable holder for a child's question summary: counts, eligible and unanswered id lists,
 * and answered and unanswered Question lists. The counts are separate ints set on their own, so
 * nothing here keeps them equal to the list sizes. Getters return the stored lists themselves, so
 * callers share and can change them. ResultsFragment walks getQuestionsEligibleIds to choose and
 * order the answers it shows.
 */
package com.lanrarel.mychild.model;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionDetails implements Serializable
{

    /**
     * Fixed serialization version, which must stay unchanged to read previously written objects.
     */
    static final long serialVersionUID = 1009L;
    /**
     * Set through its setter only, and not updated when questionAnswered changes.
     */
    private int noOfQuestionsAnswered = 0;
    private int noOfQuestionsEligible = 0;
    private int noOfQuestionsUnanswered = 0;
    /**
     * Question ids as strings, matched against keys of the "questions_answered" reply in
     * ResultsFragment.
     */
    private ArrayList<String> questionsEligibleIds = new ArrayList<>();
    private ArrayList<String> questionsUnAnsweredIds = new ArrayList<>();
    private ArrayList<Question> questionAnswered = new ArrayList<>();
    private ArrayList<Question> questionUnanswered = new ArrayList<>();

    public ArrayList<Question> getQuestionUnanswered() {
        return questionUnanswered;
    }

    public void setQuestionUnanswered(ArrayList<Question> questionUnanswered) {
        this.questionUnanswered = questionUnanswered;
    }

    public int getNoOfQuestionsUnanswered() {
        return noOfQuestionsUnanswered;
    }

    public void setNoOfQuestionsUnanswered(int noOfQuestionsUnanswered) {
        this.noOfQuestionsUnanswered = noOfQuestionsUnanswered;
    }

    public void setNoOfQuestionsAnswered(int noOfQuestionsAnswered) {
        this.noOfQuestionsAnswered = noOfQuestionsAnswered;
    }

    public void setNoOfQuestionsEligible(int noOfQuestionsEligible) {
        this.noOfQuestionsEligible = noOfQuestionsEligible;
    }

    public void setQuestionsEligibleIds(ArrayList<String> questionsEligibleIds) {
        this.questionsEligibleIds = questionsEligibleIds;
    }

    public void setQuestionAnswered(ArrayList<Question> questionAnswered) {
        this.questionAnswered = questionAnswered;
    }

    public ArrayList<String> getQuestionsUnAnsweredIds() {
        return questionsUnAnsweredIds;
    }

    public void setQuestionsUnAnsweredIds(ArrayList<String> questionsUnAnsweredIds) {
        this.questionsUnAnsweredIds = questionsUnAnsweredIds;
    }

    public int getNoOfQuestionsAnswered(){
        return noOfQuestionsAnswered;
    }

    public int getNoOfQuestionsEligible(){
        return noOfQuestionsEligible;
    }

    /**
     * Returns the live list, not a copy, so a change made through it alters this object.
     */
    public ArrayList<String> getQuestionsEligibleIds(){
        return questionsEligibleIds;
    }

    public ArrayList<Question> getQuestionAnswered(){
        return questionAnswered;
    }
}
