/*
 * Holds the views of a section with a heading, a view-all link and two blog cards, each card with
 * a title, time, category, save toggle and image, plus one progress bar. The fields are public so
 * binding code outside this class can fill them directly. The constructor looks each view up only
 * once per holder, so later binds can reuse them without searching the layout again.
 */
package com.lanrarel.mychild.homescreen.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanrarel.mychild.R;

public class ViewHolderBlogsArea extends RecyclerView.ViewHolder {

    public TextView blogsAreaTitle;
    public TextView blogsViewAll;

    public CardView firstBlog;
    public CardView secondBlog;

    public TextView firstBlogTitle;
    public TextView secondBlogTitle;
    public TextView firstBlogTime;
    public TextView secondBlogTime;
    public TextView firstBlogCategory;
    public TextView secondBlogCategory;

    public ToggleButton firstSave;
    public ToggleButton secondSave;

    public ImageView firstImage;
    public ImageView secondImage;

    public ProgressBar progressBar;


    public ViewHolderBlogsArea(View itemView) {
        super(itemView);

        // The first card's ids carry a first_ prefix while the second card uses the bare ids
        // (title, time, category, save, image); swapping them would put each card's data into the
        // other card.
        firstBlog = (CardView) itemView.findViewById(R.id.first_blog);
        secondBlog = (CardView) itemView.findViewById(R.id.second_blog);

        blogsAreaTitle = (TextView) itemView.findViewById(R.id.itemTitle);
        blogsViewAll =(TextView) itemView.findViewById(R.id.view_all);

        firstBlogTitle =(TextView) itemView.findViewById(R.id.first_title);
        secondBlogTitle=(TextView) itemView.findViewById(R.id.title);
        firstBlogTime =(TextView) itemView.findViewById(R.id.first_time);
        secondBlogTime=(TextView) itemView.findViewById(R.id.time);
        firstBlogCategory =(TextView) itemView.findViewById(R.id.first_category);
        secondBlogCategory=(TextView) itemView.findViewById(R.id.category);

        firstSave =(ToggleButton) itemView.findViewById(R.id.first_save);
        secondSave=(ToggleButton) itemView.findViewById(R.id.save);

        this.firstImage = (ImageView) itemView.findViewById(R.id.first_image);
        this.secondImage = (ImageView) itemView.findViewById(R.id.image);

        this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar3);
    }


}
