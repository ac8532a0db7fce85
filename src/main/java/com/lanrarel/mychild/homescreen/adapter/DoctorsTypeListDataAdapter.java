/*
 * Binds a list of DoctorType items into rows with an icon and a title, and opens the doctors list
 * when a row is tapped. The click handler is attached once per holder and reads the title text at
 * click time, so a recycled row acts on the item it currently shows. The chosen type is handed
 * over through the static DoctorsTypeFragment.TYPE, not through the intent.
 */
package com.lanrarel.mychild.homescreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.mychild.DoctorsListActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.fragments.DoctorsTypeFragment;
import com.lanrarel.mychild.model.DoctorType;

import java.util.ArrayList;

public class DoctorsTypeListDataAdapter extends RecyclerView.Adapter<DoctorsTypeListDataAdapter.SingleItemRowHolder> {

    private ArrayList<DoctorType> itemsList;
    private Context mContext;

    public DoctorsTypeListDataAdapter(Context context, ArrayList<DoctorType> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.updated_item_doctors_type, null);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {

        final DoctorType singleItem = itemsList.get(i);

        // getDrawable() is used as a drawable resource id here.
        holder.imgDocTypeImage.setImageResource(singleItem.getDrawable());
        holder.tvTitle.setText(singleItem.getDoctorType());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return (null != itemsList ? itemsList.size() : 0);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView tvTitle;
        protected ImageView imgDocTypeImage;

        public SingleItemRowHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.doc_type);
            imgDocTypeImage = (ImageView) view.findViewById(R.id.icon);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The title "General Physician" is mapped to the key "general-physician"; any
                    // other title is passed on unchanged. TYPE must be set before the activity
                    // starts, since the intent carries only "all" set to false.
                    if(tvTitle.getText().equals("General Physician"))
                        DoctorsTypeFragment.TYPE = "general-physician";
                    else
                        DoctorsTypeFragment.TYPE = tvTitle.getText().toString();
                    mContext.startActivity(new Intent(mContext, DoctorsListActivity.class)
                            .putExtra("all", false));
                }
            });

        }

    }


}
