/*
 * Fills the home menu cards: each HomeItmes entry gives a card its title and subtitle, and the
 * card image is picked by position from six drawables that Picasso loads. Every card is given the
 * same height, taken from AppPreference. When the stored height is 0, it is computed once from the
 * hosting MainActivity and saved, so later binds reuse it. The context passed in must be a
 * MainActivity for that first computation.
 */
package com.lanrarel.mychild.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.model.HomeItmes;
import com.lanrarel.mychild.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for Listing menu at home page
 */
public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.ViewHolder> {

    private Context mContext;
    private List<HomeItmes> homeItmes;
    /**
     * Stores the card height so it is computed at most once while the stored value is nonzero.
     */
    AppPreference appPreference;


    public HomeListAdapter (Context mContext, List<HomeItmes> homeItmesList, AppPreference appPreference) {
        this.appPreference = appPreference;
        this.mContext = mContext;
        this.homeItmes = homeItmesList;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        Context context = parent.getContext ();
        LayoutInflater inflater = LayoutInflater.from (context);

        // Inflate the custom layout
        View homeView = inflater.inflate (R.layout.item_home, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder (homeView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder (ViewHolder holder, int position) {
        // Text and font come from the item, but the image depends only on the position.
        HomeItmes homeItme = homeItmes.get (position);

        holder.title.setText (homeItme.getTitle ());
        holder.title.setTypeface (MainActivity.fonts.aveirRegular());
        holder.subTitle.setText (homeItme.getSubTitle ());
        holder.subTitle.setTypeface (MainActivity.fonts.aveirRegular());

        // Positions 0 to 5 map to info, screening, blogs, saved links, notes and find doctors; a
        // seventh item at position 6 would show the info image again.
        switch (position%6) {
            case 0:
                Picasso.with(mContext).load(R.drawable.info).into(holder.image);
                break;
            case 1:
                Picasso.with(mContext).load(R.drawable.screening).into(holder.image);
                break;
            case 2:
                Picasso.with(mContext).load(R.drawable.blogs).into(holder.image);
                break;
            case 3:
                Picasso.with(mContext).load(R.drawable.savedlinks).into(holder.image);
                break;
            case 4:
                Picasso.with(mContext).load(R.drawable.notes).into(holder.image);
                break;
            case 5:
                Picasso.with(mContext).load(R.drawable.finddoctors).into(holder.image);
                break;
        }


        // A stored height of 0 means it has not been computed yet; the first bind computes it
        // through the MainActivity cast, saves it, and every bind after that reads the saved
        // value.
        int proportionalHeight = appPreference.getScreenHeight ();
        if (proportionalHeight==0) {
            proportionalHeight = Utility.containerHeight ((MainActivity) mContext);
            appPreference.setScreenHeight (proportionalHeight);
        }

        // Width fills the parent and height is the stored value, so all cards share one height.
        TableRow.LayoutParams params = new TableRow.LayoutParams
                (TableRow.LayoutParams.MATCH_PARENT,
                        proportionalHeight);
        holder.cardView.setLayoutParams (params);
    }

    @Override
    public int getItemCount () {
        // One card per item in the list given to the constructor.
        return homeItmes.size ();
    }

    /**
     * Caches the title, subtitle, image and card views; the card is kept so its height can be set
     * on bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subTitle;
        public ImageView image;
        public CardView cardView;

        public ViewHolder (View itemView) {
            super (itemView);
            title = (TextView) itemView.findViewById (R.id.title);
            subTitle = (TextView) itemView.findViewById (R.id.sub_title);
            image = (ImageView) itemView.findViewById (R.id.image);
            cardView = (CardView) itemView.findViewById (R.id.card_view);
        }
    }
}
