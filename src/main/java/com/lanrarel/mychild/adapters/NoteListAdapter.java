package com.lanrarel.mychild.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Note;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for saved notes
 */
public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ViewHolder> {

    // Store a member variable for the list data
    private ArrayList<Note> noteItems;
    // Store the context for easy access
    Context mContext;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView heading;
        public TextView desc;
        public ImageView img;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder (final View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super (itemView);

            heading = (TextView) itemView.findViewById (R.id.title);
            desc = (TextView) itemView.findViewById (R.id.description);
            img = (ImageView) itemView.findViewById (R.id.img);

            heading.setTypeface (MainActivity.fonts.aveirRegular());
            desc.setTypeface (MainActivity.fonts.aveirRegular());
        }


    }

    public NoteListAdapter (ArrayList<Note> notes, Context mContext) {
        noteItems = notes;
        this.mContext = mContext;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public NoteListAdapter.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        Context context = parent.getContext ();
        LayoutInflater inflater = LayoutInflater.from (context);

        // Inflate the custom layout
        View noteView = inflater.inflate (R.layout.item_note, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder (noteView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder (ViewHolder holder, final int position) {
        // Get the data model based on position
        Note note = noteItems.get (position);
        Bitmap b;
        // Set item views based on your views and data model

        holder.heading.setText(note.getHeading());
        holder.desc.setText(note.getDesc());

        // An empty URL means the note has no image and the image view is hidden.
        holder.img.setVisibility (View.GONE);
        if (!note.getImgUrl().equals("")) {
            // Type 1 holds the image as bytes in the note and decodes them here; type 2 holds a
            // URI that Picasso loads. Other types show nothing.
            if (note.getImageType()==1) {
                holder.img.setVisibility (View.VISIBLE);
                // The decode runs on the UI thread each time the row binds, so big images slow
                // scrolling.
                b = BitmapFactory.decodeByteArray(note.getBytes(), 0, note.getBytes().length);
                holder.img.setImageBitmap(b);
            } else if (note.getImageType()==2) {
                Logger.log (Logger.MAIN_ACTIVITY, "note.getImgUrl() :" +note.getImgUrl ());
                Uri uri = Uri.parse(note.getImgUrl());
                holder.img.setVisibility (View.VISIBLE);
                Picasso.with(mContext).load(uri).into(holder.img);
            }
        }
    }

    @Override
    public int getItemCount () {
        return noteItems.size ();
    }
}
