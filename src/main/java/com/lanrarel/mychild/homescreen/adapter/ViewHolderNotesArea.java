/*
 * Caches the child views of a home-screen list item that shows up to two note previews, each with
 * a title, description, date and image. It also holds links to view all notes or add one, and a
 * text for when no note exists. The adapter reads these public fields when binding data, so it
 * does not search the view tree again.
 */
package com.lanrarel.mychild.homescreen.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.mychild.R;

public class ViewHolderNotesArea extends RecyclerView.ViewHolder {
    public CardView firstCard, secondCard;
    public TextView viewAll;
    public TextView firstNoteTitle;
    public TextView firstNoteDescription;

    public ImageView firstNoteImage;
    public TextView firstNoteDate;
    public TextView secondNoteTitle;
    public TextView secondNoteDescription;
    public ImageView secondNoteImage;
    public TextView secondNoteDate;
    public TextView noNoteInfo;
    public TextView addNote;

    /**
     * Each lookup runs once per inflated item. An ID missing from the layout leaves its field
     * null, and a view whose type differs from the cast throws ClassCastException here.
     */
    public ViewHolderNotesArea(View itemView) {
        super(itemView);
        firstCard = (CardView)itemView.findViewById(R.id.first_card);
        secondCard = (CardView)itemView.findViewById(R.id.second_card);
        viewAll = (TextView)itemView.findViewById(R.id.view_all);
        firstNoteTitle = (TextView)itemView.findViewById(R.id.first_title);
        firstNoteDescription = (TextView)itemView.findViewById(R.id.first_description);
        firstNoteDate = (TextView)itemView.findViewById(R.id.first_date);
        firstNoteImage = (ImageView) itemView.findViewById(R.id.first_img);
        secondNoteTitle = (TextView)itemView.findViewById(R.id.second_title);
        secondNoteDescription = (TextView)itemView.findViewById(R.id.second_description);
        secondNoteImage = (ImageView)itemView.findViewById(R.id.second_img);
        secondNoteDate = (TextView)itemView.findViewById(R.id.second_date);
        noNoteInfo = (TextView)itemView.findViewById(R.id.info_no_note);
        addNote = (TextView)itemView.findViewById(R.id.add_note);
    }
}
