package com.lanrarel.mychild.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.model.Blog;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists blogs. Adapter type 0 hides the save toggle, and any other type lets the user save or
 * unsave a blog on the given child.
 */
public class BlogListAdapter extends RecyclerView.Adapter<BlogListAdapter.ViewHolder> {
    Context mContext;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView type;
        public TextView time;
        public ImageView image;
        public ToggleButton save;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView)itemView.findViewById(R.id.title);
            type = (TextView)itemView.findViewById(R.id.category);
            time = (TextView)itemView.findViewById(R.id.time);
            image = (ImageView)itemView.findViewById(R.id.image);
            save = (ToggleButton) itemView.findViewById(R.id.save);

            title.setTypeface(MainActivity.fonts.aveirRegular());
            time.setTypeface(MainActivity.fonts.aveirRegular());
            type.setTypeface(MainActivity.fonts.aveirRegular());

        }
    }

    private ArrayList<Blog> blogItems;
    private Child child;
    private int adapterType = 0;
    // Provide a suitable constructor (depends on the kind of dataset)
    public BlogListAdapter(Context context, ArrayList<Blog> itmes, Child child, int type) {
        this.child = child;
        blogItems = itmes;
        mContext = context;
        adapterType = type;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BlogListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // create a new view
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View blogView = inflater.inflate(R.layout.updated_item_blog, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(blogView);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Blog blog = blogItems.get(position);

        // Set item views based on your views and data model
        TextView textView = holder.title;
        textView.setText(blog.getTitle());
        TextView type = holder.type;
        type.setText(blog.getCategory());
        TextView time = holder.time;
        time.setText(blog.getDate());

        try {
            // The literal "null" is treated as missing, as well as a null or empty string, and the
            // placeholder drawable is shown.
            if (blog.getFeature_img() != null && !blog.getFeature_img().equals("") && !blog.getFeature_img().equals("null"))
                Picasso.with(mContext).load(blog.getFeature_img()).into(holder.image);
            else holder.image.setImageResource(R.drawable.blogs);
        }catch (Exception e){
            holder.image.setImageResource(R.drawable.blogs);
            e.printStackTrace();
        }

        // With the toggle hidden, no listener is set. A recycled holder can therefore keep a
        // listener from an earlier bind.
        if (adapterType == 0)
            holder.save.setVisibility(View.INVISIBLE);
        else {
            if (blog.isSaved()) {
                holder.save.setBackgroundResource(R.drawable.ic_rating_active);
                holder.save.setChecked(true);
            } else {
                holder.save.setBackgroundResource(R.drawable.ic_rating_normal);
                holder.save.setChecked(false);
            }
            // The listener reads holder, which must be effectively final. It captures this bind's
            // item, so it acts on whatever item was bound most recently.
            holder.save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isChecked() already reflects the new state, so unchecked here means the user
                    // just unsaved the blog.
                    if (!((ToggleButton) v).isChecked()) {
                        // Removes only the first saved entry with the same blog id, then persists
                        // the change.
                        for (int i = 0; i < child.getSavedBlogList().size(); i++) {
                            if (child.getSavedBlogList().get(i).getBlog_id().equals(blog.getBlog_id())) {
                                Toast.makeText(mContext, "Blog removed from saved list", Toast.LENGTH_SHORT).show();
                                child.getSavedBlogList().remove(i);
                                saveChild();
                                break;
                            }
                        }
                        holder.save.setBackgroundResource(R.drawable.ic_rating_normal);
                        blog.setSaved(false);
                    }else {
                        holder.save.setBackgroundResource(R.drawable.ic_rating_active);
                        blog.setSaved(true);
                        // Adds without checking for duplicates, so saving the same blog twice
                        // stores it twice.
                        child.getSavedBlogList().add(blog);
                        saveChild();
                        Toast.makeText(mContext, "Blog saved successfully", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Replaces the cached user's copy of this child with the in-memory child and writes the user
     * back. Nothing is written if no id matches.
     */
    private void saveChild(){
        try {
            CachingObj cachingObj = new CachingObj();
            User user = (User) CachingObj.readObject(mContext, "user");
            for (int i = 0; i<user.getChildren().size(); i++){
                Child c = user.getChildren().get(i);
                if (child.getId().equals(c.getId())) {
                    user.getChildren().set(i, child);
                    CachingObj.writeObject(mContext, "user", user);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return blogItems.size();
    }
}
