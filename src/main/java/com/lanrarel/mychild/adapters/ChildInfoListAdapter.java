/*
 * Shows one child's profile as a scrolling list: position 0 is a basic-info card (name, gender,
 * age in months and an edit button), position 1 is a height and weight card, and every later
 * position is one area of concern. getItemViewType maps a position to one of the three view types,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder picks the binding branch
 * by holder class. Binding reads the shared child and concern list at bind time. getItemCount adds
 * the two fixed rows to the concern count. The edit button starts AddChildActivity and finishes
 * the hosting activity.
 */
package com.lanrarel.mychild.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.mychild.AddChildActivity;
import com.lanrarel.mychild.ChildInfoActivity;
import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.fragments.ChildEditFragment;
import com.lanrarel.mychild.model.AreaOfConcern;
import com.lanrarel.mychild.model.Child;

import java.util.ArrayList;

/**
 * Adapter for child info (basic info, more info, concern report)
 */
public class ChildInfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder, so the
     * three values must stay distinct.
     */
    private static final int BASIC_INFO        = 0;
    private static final int MORE_INFO         = 1;
    private static final int CONCERN_INFO      = 2;

    /**
     * Stored as passed in; the item at list index i is drawn at adapter position i + 2, after the
     * two fixed rows.
     */
    private ArrayList<AreaOfConcern> areaOfConcernsItems ;
    /**
     * Held as an Activity rather than a plain Context because the edit click needs
     * startActivityForResult and finish.
     */
    private Activity mContext;
    /**
     * Filled by goEdit with the child's id as the edit fragment's arguments.
     */
    Bundle mBundle;

    ChildEditFragment childEditFragment;
    private Child child;


    public ChildInfoListAdapter(Activity mContext, ArrayList<AreaOfConcern> areaOfConcernsItems, Child child) {
        this.mContext = mContext;
        this.areaOfConcernsItems = areaOfConcernsItems;
        this.child = child;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the three constants, which getItemViewType
        // never returns.
        RecyclerView.ViewHolder viewHolder = null;

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from (context);

        switch (viewType) {
            case BASIC_INFO:
                View basicView = inflater.inflate(R.layout.item_child_basic_info, parent, false);
                viewHolder = new ViewHolderBasicInfo(basicView);
                break;
            case MORE_INFO:
                View moreView = inflater.inflate(R.layout.item_child_more_info, parent, false);
                ViewHolderMoreInfo moreViewHolder = new ViewHolderMoreInfo(moreView);
                viewHolder = moreViewHolder;
                break;
            case CONCERN_INFO:
                View concernView = inflater.inflate (R.layout.item_child_concern_info, parent, false);
                ViewHolderConcernInfo concernViewHolder = new ViewHolderConcernInfo(concernView);
                viewHolder = concernViewHolder;
                break;

        }
        return viewHolder;
    }



    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, so any holder that is neither basic nor more-info
        // falls into the concern branch and is cast there.
        if (holder instanceof ViewHolderBasicInfo) {
            ViewHolderBasicInfo bHolder = (ViewHolderBasicInfo) holder;
            bHolder.name.setText (child.getName ());
            // Gender and age are joined into one line, e.g. gender "Male" and age 18 give "Male,
            // 18 months.".
            bHolder.basicinfo.setText (child.getGender ()+", " +child.getAge ()+" months.");

            // A new listener is set on every bind, replacing the one from the holder's previous
            // bind.
            bHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AddChildActivity.class);
                    // Extras tell AddChildActivity to open in mode 1 with this child and not to
                    // launch the home activity afterwards.
                    intent.putExtra("type", 1);
                    intent.putExtra("child", child);
                    intent.putExtra("isLaunchHomeActivity", false);

                    // Request code 100 marks the result, and the current activity is then finished
                    // straight after the launch.
                    mContext.startActivityForResult(intent, 100);
                    //close current activity
                    mContext.finish();

                }
            });

            bHolder.name.setTypeface(MainActivity.fonts.aveirRegular());
            bHolder.basicinfo.setTypeface(MainActivity.fonts.aveirRegular());
        } else if (holder instanceof ViewHolderMoreInfo) {
            ViewHolderMoreInfo mHolder = (ViewHolderMoreInfo) holder;

            mHolder.height.setTypeface(MainActivity.fonts.aveirRegular());
            mHolder.weight.setTypeface(MainActivity.fonts.aveirRegular());


            // An average string of length 0 or 1 counts as absent: the text is then height only,
            // e.g. "Height  : 95 cms", and the average text and its icon are hidden.
            if (child.getAverageHeight ().length ()>1) {
                mHolder.height.setText("Height  : "+child.getHeight () + " cms. (" + child.getAverageHeight ()+")");
            } else {
                mHolder.height.setText("Height  : "+child.getHeight () + " cms");
                mHolder.avgHeightIcon.setVisibility(View.GONE);
                mHolder.avgHeight.setVisibility(View.GONE);
            }

            // Same rule as height: with an average "normal" the text reads "Weight  : 14 kgs.
            // (normal)", otherwise the average views are hidden.
            if (child.getAverageWeight ().length ()>1) {
                mHolder.weight.setText("Weight  : "+child.getWeight () + " kgs. (" + child.getAverageWeight ()+")");
            } else {
                mHolder.weight.setText("Weight  : "+child.getWeight () + " kgs");
                mHolder.avgWeightIcon.setVisibility(View.GONE);
                mHolder.avgWeight.setVisibility(View.GONE);
            }
            // The growth-rate view is hidden on every bind of this row.
            mHolder.growthRate.setVisibility(View.GONE);

        } else {
            ViewHolderConcernInfo mHolder = (ViewHolderConcernInfo) holder;

            // Position minus two gives the list index, so position 2 shows item 0. When the
            // disorder is exactly "All questions not answered", that text is shown as the title
            // instead of the item's title.
            if(areaOfConcernsItems.get(position - 2).getDisorder().equals("All questions not answered")){
                mHolder.title.setText(areaOfConcernsItems.get(position - 2).getDisorder());
            }else{
                mHolder.title.setText(areaOfConcernsItems.get(position - 2).getTitle());
            }
            mHolder.desc.setText(areaOfConcernsItems.get(position - 2).getDesc());
            // The item supplies a drawable resource id for the concern-type icon.
            mHolder.ic_concern_type.setImageResource(areaOfConcernsItems.get(position - 2).getDrawable ());
            mHolder.title.setTypeface(MainActivity.fonts.aveirRegular());
            mHolder.desc.setTypeface(MainActivity.fonts.aveirRegular());
        }



    }

    /**
     * Builds a ChildEditFragment whose arguments hold the child's id under "id" and hands it to
     * switchContent.
     */
    private void goEdit(){
        childEditFragment = new ChildEditFragment ();
        mBundle = new Bundle ();
        mBundle.putString ("id", child.getId ());
        childEditFragment.setArguments (mBundle);
        switchContent (childEditFragment);
    }

    /**
     * Forwards the fragment to the hosting activity's own switchContent, which does the actual
     * replacement.
     */
    public void switchContent(ChildEditFragment childEditFragment) {
        // Only a hosting ChildInfoActivity can switch to the edit fragment.
        if (mContext!=null&&mContext instanceof ChildInfoActivity) {
            ChildInfoActivity childInfoActivity = (ChildInfoActivity) mContext;
            childInfoActivity.switchContent (childEditFragment);
        }
    }

    /**
     * Position 0 gives BASIC_INFO, 1 gives MORE_INFO, and 2 and above give CONCERN_INFO.
     */
    @Override
    public int getItemViewType (int position) {

        if (position==0) {
            return BASIC_INFO;
        } else if (position==1) {
            return MORE_INFO;
        } else {
            return CONCERN_INFO;
        }

    }

    @Override
    public int getItemCount () {
        // Two fixed rows plus one per concern, so an empty concern list still shows 2 rows.
        return areaOfConcernsItems.size () + 2;
    }

    public static class ViewHolderBasicInfo extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView basicinfo;
        public ImageView edit, profileImage;

        public ViewHolderBasicInfo (View itemView) {
            super (itemView);
            name = (TextView) itemView.findViewById (R.id.name);
            basicinfo = (TextView) itemView.findViewById (R.id.basic_info);
            edit = (ImageView) itemView.findViewById (R.id.edit);
            profileImage = (ImageView) itemView.findViewById (R.id.image);
        }
    }

    /**
     * Holds the height and weight texts plus the average texts and icons that onBindViewHolder
     * hides when no average is present.
     */
    public static class ViewHolderMoreInfo extends RecyclerView.ViewHolder {
        public TextView height;
        public TextView weight;
        public TextView growthRate;
        public TextView avgHeight;
        public TextView avgWeight;
        public ImageView avgHeightIcon, avgWeightIcon;

        public ViewHolderMoreInfo (View itemView) {
            super (itemView);
            height = (TextView) itemView.findViewById (R.id.height);
            weight = (TextView) itemView.findViewById (R.id.weight);
            growthRate = (TextView) itemView.findViewById (R.id.growth_rate);

            avgHeight = (TextView) itemView.findViewById (R.id.avg_height);
            avgWeight = (TextView) itemView.findViewById (R.id.avg_weight);

            avgHeightIcon = (ImageView) itemView.findViewById (R.id.avg_img_height);
            avgWeightIcon = (ImageView) itemView.findViewById (R.id.avg_img_weight);

        }
    }

    public static class ViewHolderConcernInfo extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView desc;
        public ImageView ic_concern_type;

        public ViewHolderConcernInfo (View itemView) {
            super (itemView);
            title = (TextView) itemView.findViewById (R.id.title);
            desc = (TextView) itemView.findViewById (R.id.desc);
            ic_concern_type = (ImageView) itemView.findViewById (R.id.ic_concern_type);
        }
    }
}
