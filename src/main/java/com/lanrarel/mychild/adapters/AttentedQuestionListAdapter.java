package com.lanrarel.mychild.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.model.Question;

import java.util.ArrayList;

/**
 * Lists questions with their answer text, coloured by answer status.
 */
public class AttentedQuestionListAdapter extends RecyclerView.Adapter<AttentedQuestionListAdapter.ViewHolder> {

    private Context mContext;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView question;
        public TextView answer;

        public ViewHolder(View itemView) {
            super(itemView);
            question = (TextView)itemView.findViewById(R.id.question);
            answer = (TextView)itemView.findViewById(R.id.my_answer);

            // MainActivity.fonts must already be initialised before any holder is created.
            question.setTypeface(MainActivity.fonts.aveirRegular());
            answer.setTypeface(MainActivity.fonts.aveirRegular());
        }
    }

    private ArrayList<Question> questionItmes;
    // Provide a suitable constructor (depends on the kind of dataset)
    public AttentedQuestionListAdapter(Context context,ArrayList<Question> itmes) {
        questionItmes = itmes;
        mContext = context;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public AttentedQuestionListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        // create a new view
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View questionView = inflater.inflate(R.layout.item_answered_question, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(questionView);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Question quest = questionItmes.get(position);

        TextView questionTV = holder.question;
        questionTV.setText(quest.getQuestionText());

        TextView answerTV = holder.answer;
        // status: 0 = not answered, 1 = yes, 2 = no
        switch (quest.getStatus()){
            case 0:
                answerTV.setTextColor(mContext.getResources().getColor(R.color.gray_back));
                break;
            case 1:
                answerTV.setTextColor(mContext.getResources().getColor(R.color.yes_green_color));
                break;
            case 2:
                answerTV.setTextColor(mContext.getResources().getColor(R.color.no_red_color));
                break;
        }
        answerTV.setText(quest.getAnswer());

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return questionItmes.size();
    }
}
