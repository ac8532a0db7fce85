/*
 * Holds a section's nested RecyclerView of doctor types and its explore-all link, looked up once
 * when the holder is created.
 */
package com.lanrarel.mychild.homescreen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrarel.mychild.R;

public class ViewHolderDoctorsArea extends RecyclerView.ViewHolder {

    public RecyclerView doctorsTypeList;
    public TextView exploreAll;

    public ViewHolderDoctorsArea(View itemView) {
        super(itemView);

        doctorsTypeList = (RecyclerView) itemView.findViewById(R.id.doctors_type_container);
        exploreAll = (TextView) itemView.findViewById(R.id.view_all);

    }



}
