/*
 * Renders one blog post in full from the static holder BlogFragment.getBlogDetails, so the caller
 * must store the blog there before starting this screen; nothing arrives through the intent. Every
 * text field gets the aveirRegular font. The feature image loads through Picasso when one is
 * present. "Read more" hands the source link to BlogDetailViewActivity with "from" 1, and the back
 * view finishes the screen.
 */
package com.lanrarel.mychild;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrarel.mychild.fragments.BlogFragment;
import com.lanrarel.mychild.model.Blog;
import com.squareup.picasso.Picasso;

/**
 * Shows the blog its caller put in BlogFragment.setBlogDetails (title, content, author, date and
 * image); "Read more" opens the source page and the back arrow closes the screen.
 */
public class BlogDetailViewUpdatedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detailview);
        ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.GONE);

        // Read once and captured by the "Read more" listener, so storing a different blog in the
        // holder later does not change this screen.
        final Blog blog = BlogFragment.getBlogDetails();
        TextView title = (TextView) findViewById(R.id.blog_title);
        TextView content = (TextView) findViewById(R.id.content);
        TextView author = (TextView) findViewById(R.id.author);
        TextView date = (TextView) findViewById(R.id.date);
        TextView more = (TextView) findViewById(R.id.more);
        for (TextView textView : new TextView[]{title, content, author, date, more}) {
            textView.setTypeface(MainActivity.fonts.aveirRegular());
        }
        title.setText(blog.getTitle());
        content.setText(blog.getContent());
        // fromHtml renders the "Written by" label bold, ahead of the plain author name.
        author.setText(Html.fromHtml("<b>Written by </b>  " + blog.getAuthorString()));
        date.setText(blog.getDate());
        // Only the source name is shown, in the purple font colour; the link itself stays hidden
        // until tapped.
        more.setText(Html.fromHtml("<small>Read more at </small> <b> <font color=#935CA2>  " + blog.getSource_name() + "</font> </b>"));

        ImageView image = (ImageView) findViewById(R.id.main_imageview_placeholder);
        // Three cases fall back to the bundled blogs drawable: null, "" and the literal string
        // "null". Otherwise Picasso shows that same drawable while the image loads.
        if (blog.getFeature_img() != null && !blog.getFeature_img().equals("") && !blog.getFeature_img().equals("null")) {
            Picasso.with(this).load(blog.getFeature_img()).placeholder(R.drawable.blogs).into(image);
        } else {
            image.setImageResource(R.drawable.blogs);
        }

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null or empty link the tap does nothing.
                if (blog.getSource_link() != null && !blog.getSource_link().equals("")) {
                    startActivity(new Intent(BlogDetailViewUpdatedActivity.this, BlogDetailViewActivity.class)
                            .putExtra("from", 1).putExtra("url", blog.getSource_link()));
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
