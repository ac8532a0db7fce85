/*
 * Shows answered questions as result rows: the question text, the answer text coloured by status,
 * a comment chosen by the question's response kind, and a link to related blogs. Rows come from
 * the Question list that ResultsActivity builds. The shared child is passed on only to the
 * Precautions screen when the link is tapped. The link is made visible for status 2 and hidden for
 * statuses 0 and 1.
 */
package com.lanrarel.mychild.homescreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.Precautions;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Question;

import java.util.ArrayList;

public class PrecuationQuestionListAdapter extends RecyclerView.Adapter<PrecuationQuestionListAdapter.ViewHolder> {

    private ArrayList<Question> questionItmes = new ArrayList<Question>();
    private Context mContext;
    private Child child;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView question;
        public TextView answer;
        public TextView relevantBlogs;
        public TextView comment;


        public ViewHolder(View itemView) {
            super(itemView);
            this.question = (TextView) itemView.findViewById(R.id.question);
            this.answer   = (TextView) itemView.findViewById(R.id.my_answer);
            this.relevantBlogs = (TextView) itemView.findViewById(R.id.blogs_link);
            this.comment = (TextView) itemView.findViewById(R.id.comment);

            // Fonts are set once when a holder is created, not on every bind, because the views
            // keep them when rows are recycled.
            this.question.setTypeface(MainActivity.fonts.aveirRegular());
            this.answer.setTypeface(MainActivity.fonts.aveirRegular());

        }

    }


    public PrecuationQuestionListAdapter(Context mContext, Child child, ArrayList<Question> questionItmes) {
        // Calls size() on the list, so a null list throws here; getItemCount relies on that and
        // does no null check.
        Logger.log(Logger.QUESTION, "##### PQLA con :" + questionItmes.size());
        this.child = child;
        this.mContext = mContext;
        this.questionItmes = questionItmes;
    }



    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public PrecuationQuestionListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View questionView = inflater.inflate(R.layout.updated_item_results, parent, false);

        // Return a new holder instance
        PrecuationQuestionListAdapter.ViewHolder viewHolder = new PrecuationQuestionListAdapter.ViewHolder(questionView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(PrecuationQuestionListAdapter.ViewHolder holder, int position) {

        // Get the data model based on position
        final Question question = questionItmes.get(position);

        // Set item views based on your views and data model
        TextView questionText = holder.question;
        questionText.setText(question.getQuestionText());

        TextView answer = holder.answer;
        // Status 0 is grey and 1 (yes) is green, both with the blogs link hidden, and 2 (no) is red
        // with the link shown. Any other value leaves the colour and visibility from the recycled row.
        switch(question.getStatus()){
            case 0: answer.setTextColor(mContext.getResources().getColor(R.color.gray_back));
                holder.relevantBlogs.setVisibility(View.INVISIBLE);
                break;
            case 1: answer.setTextColor(mContext.getResources().getColor(R.color.yes_green_color));
                holder.relevantBlogs.setVisibility(View.INVISIBLE);
                break;
            case 2: answer.setTextColor(mContext.getResources().getColor(R.color.no_red_color));
                holder.relevantBlogs.setVisibility(View.VISIBLE);
                break;
        }
        answer.setText(question.getAnswer());


        // The response picks the comment source: "flag" shows the flag, "warning" the warning,
        // "normal" the question description and "precaution" the precaution text. Any other value
        // sets nothing, so the comment from the row's previous item remains.
        if(question.getResponse().equals("flag")){
            Logger.log(Logger.RESULTS, "RESULT - FLAG");
            Logger.log(Logger.RESULTS, "RESULT - FLAG :" + question.getFlag());
            holder.comment.setText(question.getFlag());
        }

        if(question.getResponse().equals("warning")){
            Logger.log(Logger.RESULTS, "RESULT - WARNING");
            Logger.log(Logger.RESULTS, "RESULT - WARNING :" + question.getQuestionWaring());
            holder.comment.setText(question.getQuestionWaring());
        }

        if(question.getResponse().equals("normal")){
            Logger.log(Logger.RESULTS, "RESULT - NORMAL");
            Logger.log(Logger.RESULTS, "RESULT - NORMAL :" + question.getQuestionWaring());
            holder.comment.setText(question.getQuestionDetails());
        }

        if(question.getResponse().equals("precaution")){
            Logger.log(Logger.RESULTS, "RESULT - PRECAUTION");
            Logger.log(Logger.RESULTS, "RESULT - PRECAUTION :" + question.getPrecaution());
            holder.comment.setText(question.getPrecaution());
        }

        // The listener is replaced on every bind, so it always captures the current question; the
        // blog ids go out as the comma-joined string built by ResultsActivity, e.g. "12,40".
        holder.relevantBlogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.log(Logger.RESULTS, "RELEVANT BLOGS :" + question.getRelavent_blogs());

                Intent intent = new Intent(mContext, Precautions.class);
                intent.putExtra("blogIds", question.getRelavent_blogs());
                intent.putExtra("tag", question.getTag());
                intent.putExtra("child", child);
                mContext.startActivity(intent);
            }
        });

    }


    // Return the total count of items
    @Override
    public int getItemCount() {
        return questionItmes.size();
    }




}
