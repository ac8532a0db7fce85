package com.lanrarel.mychild.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.R;

/**
 * Adapter for Listing doctors types like, Physician
 */
public class DoctorsTypeAdapter extends RecyclerView.Adapter<DoctorsTypeAdapter.ViewHolder> {

    // Store a member variable for the list data
    private String[] doctorsTypes;
    // Store the context for easy access
    private Context mContext;

    public DoctorsTypeAdapter (Context mContext, String[] doctorsTypes) {
        this.doctorsTypes = doctorsTypes;
        this.mContext = mContext;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        Context context = parent.getContext ();
        LayoutInflater inflater = LayoutInflater.from (context);

        // Inflate the custom layout
        View doctorTypeView = inflater.inflate (R.layout.item_doctors_type, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder (doctorTypeView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder (ViewHolder holder, int position) {
         holder.doctorType.setText (doctorsTypes[position]);

        // Icons are picked by position, so the order of doctorsTypes must match this list: index 0
        // gets the physician icon and index 5 the ENT icon.
        switch (position) {
            case 0:
                holder.icon.setImageResource (R.drawable.ic_physcian);
                break;
            case 1:
                holder.icon.setImageResource (R.drawable.ic_pediatrician_copy);
                break;
            case 2:
                holder.icon.setImageResource (R.drawable.ic_psychologist);
                break;
            case 3:
                holder.icon.setImageResource (R.drawable.ic_physiotherapist);
                break;
            case 4:
                holder.icon.setImageResource (R.drawable.ic_neurologist);
                break;
            // From position 6 on, no icon is set, so a recycled holder keeps whatever icon it
            // showed before.
            case 5:
                holder.icon.setImageResource (R.drawable.ic_ent_copy);
                break;

        }

    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount () {
        return doctorsTypes.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView doctorType;
        public ImageView icon;

        public ViewHolder (View itemView) {
            super (itemView);
            doctorType = (TextView) itemView.findViewById (R.id.doc_type);
            icon = (ImageView) itemView.findViewById (R.id.icon);

            doctorType.setTypeface (MainActivity.fonts.aveirRegular());
        }
    }
}
