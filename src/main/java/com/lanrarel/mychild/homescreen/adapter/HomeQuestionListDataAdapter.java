/*
 * Lists questions for one child, each row showing its text with YES and NO buttons that post the
 * answer through SendAnswer. The child and user given to the constructor are shared by every row.
 * Each bind replaces both button listeners, so they capture the question now at that position, and
 * the row's own progress bar is passed to the request.
 */
package com.lanrarel.mychild.homescreen.adapter;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrarel.mychild.R;
import com.lanrarel.mychild.homescreen.apicalls.SendAnswer;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.User;

import java.util.ArrayList;

public class HomeQuestionListDataAdapter extends RecyclerView.Adapter<HomeQuestionListDataAdapter.SingleItemRowHolder> {

    /**
     * The constructor overwrites this initial list with its argument, which may be null;
     * getItemCount guards against that case.
     */
    private ArrayList<Question> itemsList = new ArrayList<Question>();
    private Context mContext;
    private Child child;
    private User user;


    public HomeQuestionListDataAdapter(Context context, ArrayList<Question> itemsList, Child child, User user) {
        this.itemsList = itemsList;
        this.mContext = context;
        this.child = child;
        this.user = user;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.updated_item_question, null);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {

        final Question singleItem = itemsList.get(i);

        holder.tvTitle.setText(singleItem.getQuestionText());

        // The two handlers differ only in the boolean sent: false here and true for the YES
        // button. The row itself is not changed before the request; the progress bar is passed on
        // to SendAnswer.
        holder.fNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.log(Logger.QUESTION_COMPLETE_LIST, "C Id :" + child.getId());
                Logger.log(Logger.QUESTION_COMPLETE_LIST, "Q id :" + singleItem.getId());
                Logger.log(Logger.QUESTION_COMPLETE_LIST, "A st :" + false);

                SendAnswer sendAnswer = new SendAnswer();
                sendAnswer.sendAnswer(holder.progressBar, mContext, child, user,
                        singleItem.getId(), false);

            }
        });

        holder.fYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.log(Logger.QUESTION_COMPLETE_LIST, "C Id :" + child.getId());
                Logger.log(Logger.QUESTION_COMPLETE_LIST, "Q id :" + singleItem.getId());
                Logger.log(Logger.QUESTION_COMPLETE_LIST, "A st :" + true);

                SendAnswer sendAnswer = new SendAnswer();
                sendAnswer.sendAnswer(holder.progressBar, mContext, child, user,
                        singleItem.getId(), true);

            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return (null != itemsList ? itemsList.size() : 0);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView tvTitle;
        protected FloatingActionButton fNo;
        protected FloatingActionButton fYes;
        protected ProgressBar progressBar;

        public SingleItemRowHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.question);
            fNo = (FloatingActionButton) view.findViewById(R.id.no);
            fYes = (FloatingActionButton) view.findViewById(R.id.yes);
            // Each row keeps its own progress bar, which is the one its answer buttons pass to
            // SendAnswer.
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        }

    }


}
