/*
 * Shows a list of blogs in a RecyclerView with a text header at position 0. When the adapter type
 * is nonzero, each row's toggle adds that blog to the child's saved list or removes it.
 * getItemCount and getItemViewType reserve position 0 for the header, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills each blog row using an index offset of one.
 * Every toggle change edits the child's saved list in memory, then saveChild rewrites the cached
 * user under the "user" key so the change persists.
 */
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
 * Shows one header row followed by one row per blog, so every list position after 0 maps to
 * blogItems index position minus one.
 */
public class PrecuationsListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    /**
     * Holds the views of one blog row, looked up once per inflated layout rather than on every
     * bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder  {

        public TextView title, type, time;
        public ImageView image;
        public ToggleButton save;
        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView)itemView.findViewById(R.id.title);
            type = (TextView)itemView.findViewById(R.id.category);
            time = (TextView)itemView.findViewById(R.id.time);
            image = (ImageView)itemView.findViewById(R.id.image);
            save = (ToggleButton)itemView.findViewById(R.id.save);


            // The typeface comes from a static on MainActivity, so that field must already be set
            // before the first row holder is created.
            title.setTypeface(MainActivity.fonts.aveirRegular());
            type.setTypeface(MainActivity.fonts.aveirRegular());
            time.setTypeface(MainActivity.fonts.aveirRegular());


        }
    }
    /**
     * Holds the single header row, which only shows the comment text passed to the constructor.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView comment;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            comment = (TextView) itemView.findViewById(R.id.comment);
            comment.setTypeface(MainActivity.fonts.aveirRegular());

        }
    }
    Context mContext;
    private ArrayList<Blog> blogItems;

    /**
     * 0 hides the save toggle on every row; any other value shows it and wires up saving and
     * removing.
     */
    private int adapterType = 0;
    private String comment = "";

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; only position
     * 0 gets the header code.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * The child whose saved blog list the toggles edit and which saveChild writes back into the
     * cached user.
     */
    private Child child;

    /**
     * Keeps the given list and child by reference, so the toggles edit the caller's child object
     * directly.
     */
    public PrecuationsListAdapter(Context context,
     ArrayList<Blog> blogs,  Child child, int type, String comment) {

        this.child = child;
        blogItems = blogs;
        this.mContext = context;
        this.adapterType = type;
        this.comment = comment;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // create a new view
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only returns these two codes, and RecyclerView passes back only codes it
        // returned, so holder is set on every call.
        if (viewType == TYPE_ITEM) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View blogView = inflater.inflate(R.layout.updated_item_blog, parent, false);

            // Return a new holder instance
            holder = new ViewHolder(blogView);
        } else if (viewType == TYPE_HEADER) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_blogs_header, parent, false);
            holder = new HeaderViewHolder(view);

        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        if (holder1 instanceof HeaderViewHolder) {

            HeaderViewHolder holder = (HeaderViewHolder) holder1;
            holder.comment.setText(comment);
        }else if(holder1 instanceof ViewHolder){
            // Position 0 is the header, so blog rows are shifted by one: position 3 binds
            // blogItems.get(2).
            final Blog blog = blogItems.get(position - 1);

            ViewHolder holder = (ViewHolder) holder1;
            holder.title.setText(blog.getTitle());
            holder.type.setText(blog.getCategory());
            holder.time.setText(blog.getDate());
            // A null url, an empty one, or the literal text "null" all fall back to the bundled
            // blogs drawable; any exception while starting the load does the same.
            try{
                if(blog.getFeature_img() != null){
                    if(blog.getFeature_img().equals("") || blog.getFeature_img().equals("null")){
                        holder.image.setImageResource(R.drawable.blogs);

                    }else {
                        Picasso.with(mContext).load(blog.getFeature_img()).into(holder.image);

                    }

                }else {
                    holder.image.setImageResource(R.drawable.blogs);
                }
            }catch (Exception e){
                holder.image.setImageResource(R.drawable.blogs);
                e.printStackTrace();
            }



            // INVISIBLE rather than GONE, so the toggle keeps its space and rows look the same in
            // both adapter types.
            if(adapterType == 0){

                holder.save.setVisibility(View.INVISIBLE);

            }else {
                // The toggle's state is set from the blog on every bind, because a recycled holder
                // may still show the previous blog's state.
                if(blog.isSaved()){
                    holder.save.setBackgroundResource(R.drawable.ic_rating_active);
                    holder.save.setChecked(true);
                }else{
                    holder.save.setBackgroundResource(R.drawable.ic_rating_normal);
                    holder.save.setChecked(false);

                }

                // A new listener is set on every bind, replacing the one left by the blog this
                // recycled holder showed before.
                holder.save.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        // ToggleButton has already flipped its checked state when onClick runs, so
                        // on is the new state the user just chose.
                        boolean on = ((ToggleButton) v).isChecked();

                        if (!on) {
                            //find out and remove item from child list.
                            for(int i=0;i<child.getSavedBlogList().size();i++){
                                // Matching is by blog id rather than object identity, so a saved
                                // copy loaded from the cache is still found; only the first match
                                // is removed and saved.
                                if(child.getSavedBlogList().get(i).getBlog_id().equals(blog.getBlog_id())){
                                    Toast.makeText(mContext, "Blog removed from saved list", Toast.LENGTH_SHORT).show();
                                    child.getSavedBlogList().remove(i);
                                    saveChild();
                                    break;
                                }
                            }
                            holder.save.setBackgroundResource(R.drawable.ic_rating_normal);
                            blog.setSaved(false);

                        } else {
                            //save blog
                            holder.save.setBackgroundResource(R.drawable.ic_rating_active);
                            blog.setSaved(true);
                            // The blog object itself is added, already marked saved, without first
                            // checking for an entry with the same id.
                            child.getSavedBlogList().add(blog);
                            saveChild();
                            Toast.makeText(mContext, "Blog saved successfully", Toast.LENGTH_SHORT).show();
                        }
                    }
                });



            }
        }
    }




    /**
     * Reads the cached user, replaces the child whose id matches this adapter's child, and writes
     * the user back. If no child matches, nothing is written. Any exception from reading, matching
     * or writing is printed and swallowed, so the toggle and in-memory list still show the change.
     */
    private void saveChild(){
        try{

            CachingObj cachingObj = new CachingObj();
            User user = (User)cachingObj.readObject(mContext,"user");
            for(int i=0;i<user.getChildren().size();i++){
                Child tempChild = user.getChildren().get(i);
                if(child.getId().equals(tempChild.getId())){
                    // remove then add moves the child to the end of the children list; the method
                    // returns right after writing, so the loop never continues over the changed
                    // list.
                    user.getChildren().remove(i);
                    user.getChildren().add(child);
                    cachingObj.writeObject(mContext,"user",user);
                    return;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        // One extra for the header, so an empty blog list still shows the header row.
        return blogItems.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }



}
