/*
 * Holds the views of the home-screen item for questions: a nested RecyclerView of questions, a
 * layout offering a results check, a layout shown when there is no question, and a view-all link.
 */
package com.lanrarel.mychild.homescreen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrarel.mychild.R;

public class ViewHolderQuestionsArea extends RecyclerView.ViewHolder {
    public RecyclerView questionsContainer;
    public View checkResultsLayout;
    public View noQuestionLayout;
    public TextView viewAll;
    public TextView updateAnswer;
    public Button checkResults;
    public ViewHolderQuestionsArea(View itemView) {
        super(itemView);
        questionsContainer = (RecyclerView) itemView.findViewById(R.id.question_view_list);
        checkResultsLayout = itemView.findViewById(R.id.check_results);
        noQuestionLayout = itemView.findViewById(R.id.no_question);
        viewAll = (TextView)itemView.findViewById(R.id.view_all);
        // Both of these views are searched inside their own sub-layouts, so those layouts must be
        // found first or these calls throw a NullPointerException.
        updateAnswer = (TextView)noQuestionLayout.findViewById(R.id.update_answer);
        checkResults = (Button)checkResultsLayout.findViewById(R.id.checkResults);
    }
}
