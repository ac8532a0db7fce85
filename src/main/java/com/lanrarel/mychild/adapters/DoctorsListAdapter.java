/*
 * Binds a list of Doctor objects to cards inflated from item_doctor, one card per list entry. Each
 * bind builds the name line with an HTML availability tag decided by today's day, fills the
 * hospital, place, experience, review count, fee and recommendation texts, and wires the Book
 * button. The button opens BlogDetailViewActivity with the doctor's practice URL. Fonts are
 * applied once when a holder is created, not on each bind.
 */
package com.lanrarel.mychild.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrarel.mychild.BlogDetailViewActivity;
import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.model.Doctor;
import com.lanrarel.mychild.utils.Utility;

import java.util.ArrayList;

/**
 * Adapter for Listing doctors in Doctors review fragment
 */
public class DoctorsListAdapter extends RecyclerView.Adapter<DoctorsListAdapter.ViewHolder> {

    // Store a member variable for the list data
    private ArrayList<Doctor> doctorsList;
    // Store the context for easy access
    private Context mContext;

    /**
     * The list is stored as passed, so getItemCount and binding reflect whatever it holds at that
     * moment.
     */
    public DoctorsListAdapter (Context mContext, ArrayList<Doctor> doctorsList) {
        this.doctorsList = doctorsList;
        this.mContext = mContext;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        Context context = parent.getContext ();
        LayoutInflater inflater = LayoutInflater.from (context);

        // Inflate the custom layout
        View doctorView = inflater.inflate (R.layout.item_doctor, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder (doctorView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder (ViewHolder holder, int position) {
        // Get the data model based on position
        Doctor doctor = doctorsList.get(position);

        // The tag text depends on the value that getAvailableDays holds for the day string from
        // Utility.getDayInString.
        String availablity;
        if (doctor.getAvailableDays ().get (Utility.getDayInString ())) {
            availablity = "AVAILABLE TODAY";
        } else {
            availablity = "NOT AVAILABLE TODAY";
        }

        // Html.fromHtml renders the name followed by two spaces and the tag in green, bold, small
        // type, e.g. a name then "AVAILABLE TODAY" in green.
        holder.doctorName.setText (Html.fromHtml (doctor.getName ()+"  <font color=\"#8BC34A\"> <b> <small>"+availablity+"</small> </b> </font>"));

        holder.placeName.setText (doctor.getPlace ());
        holder.hospitalName.setText (doctor.getHospital ());
        holder.experience.setText (doctor.getExperience()+" yrs exp.");
        holder.viewsCount.setText (doctor.getViews ()+ " reviews");
        // The currency string from resources is prefixed to the fee, so a fee of 500 shows as that
        // string followed by 500.
        holder.consultationFee.setText (mContext.getResources ().getString (R.string.Rs)+doctor.getCusltationFee ());
        holder.thumbsUpCount.setText (doctor.getRecomendationCount ());
        // Each bind replaces the click listener; the anonymous listener captures this position's
        // doctor so the right URL is sent.
        holder.book.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {

                Intent bookIntent = new Intent (mContext, BlogDetailViewActivity.class);
                // The "from" extra of 2 and the "url" extra are what BlogDetailViewActivity
                // receives for a booking.
                bookIntent.putExtra ("from", 2);
                bookIntent.putExtra ("url", doctor.getDoctorPractiseUrl ());
                mContext.startActivity (bookIntent);

            }
        });
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount () {
        return doctorsList.size ();
    }

    /**
     * Looks up every row view once and sets the same regular typeface on each text and the button,
     * so binding only sets content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView doctorName, hospitalName, placeName, experience, consultationFee, viewsCount, thumbsUpCount;
        public Button book;


        public ViewHolder (View itemView) {
            super (itemView);
            doctorName = (TextView) itemView.findViewById (R.id.doc_name);
            hospitalName = (TextView) itemView.findViewById (R.id.hospital_name);
            placeName = (TextView) itemView.findViewById (R.id.place);
            experience = (TextView) itemView.findViewById (R.id.experience);
            consultationFee = (TextView) itemView.findViewById (R.id.consultation_fee);
            viewsCount = (TextView) itemView.findViewById (R.id.views_count);
            thumbsUpCount = (TextView) itemView.findViewById (R.id.thumbs_up_count);
            book = (Button) itemView.findViewById (R.id.book);

            hospitalName.setTypeface (MainActivity.fonts.aveirRegular());
            doctorName.setTypeface (MainActivity.fonts.aveirRegular());
            placeName.setTypeface (MainActivity.fonts.aveirRegular());
            experience.setTypeface (MainActivity.fonts.aveirRegular());
            consultationFee.setTypeface (MainActivity.fonts.aveirRegular());
            viewsCount.setTypeface (MainActivity.fonts.aveirRegular());
            thumbsUpCount.setTypeface (MainActivity.fonts.aveirRegular());
            book.setTypeface (MainActivity.fonts.aveirRegular());
        }
    }
}
