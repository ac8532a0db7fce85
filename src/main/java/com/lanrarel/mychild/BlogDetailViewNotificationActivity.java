/*
 * Shows one blog opened from a notification, identified by the "childId" and "blogId" extras.
 * onCreate finds the child in the cached user and registers a receiver for the action made of the
 * child id plus "NOTIFICATION_BLOG_ARRIVED". It then starts GetBlogDetailsFromIds, passing the
 * same action name. When that action arrives, the receiver parses its "json" extra into a Blog,
 * and setData fills the title, content, author, date, source line and header image. Scrolling the
 * app bar switches the toolbar between transparent and solid at 90% collapse. Closing the screen
 * opens UpdatedMainActivity when UpdatedMainActivity.HOME_ACTIVE is false.
 */
package com.lanrarel.mychild;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.Localytics;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.lanrarel.mychild.homescreen.apicalls.GetBlogDetailsFromIds;
import com.lanrarel.mychild.model.Blog;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BlogDetailViewNotificationActivity extends AppCompatActivity
        implements AppBarLayout.OnOffsetChangedListener {

    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;

    //Title setting
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;
    private TextView title;

    private TextView author;
    private ImageView backGroundImage;
    private TextView content;
    private ProgressDialog pDialog;
    private ImageView back;
    private ProgressBar progressBar;
    private TextView more;
    /**
     * Stays null until the receiver calls getBlogs; the "more" click handler and setData both
     * check for null.
     */
    private Blog blog = null;
    private Child child = null;
    private User user = null;

    private IntentFilter blogArrivedFilter;
    /**
     * Created and registered only when the child is found; onDestroy unregisters it.
     */
    private BroadcastReceiver blogArrivedReceiver;
    private TextView date;

    /**
     * Duration in milliseconds of the title fade used in handleToolbarTitleVisibility.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 200;

    // Scroll fractions at which the title container hides and the toolbar title shows
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    /**
     * With a scroll range of 600 px, the toolbar turns solid once the absolute offset reaches 540,
     * because 540 / 600 = 0.9.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detailview);

        bindActivity();
        setFonts();

        // The intent must carry "childId": getStringExtra returns null when the extra is absent,
        // and the length check below needs a string. An empty id just closes the screen.
        String childId = getIntent().getStringExtra("childId");
        String blogId = getIntent().getStringExtra("blogId");

        if (childId.length() > 0) {
            user = (User) CachingObj.readObject(this, "user");
            // Linear search of the cached children by id, stopping at the first match. If nothing
            // matches, child stays null and the else branch shows a toast and finishes.
            for (int i = 0; i < user.getChildren().size(); i++) {
                if (user.getChildren().get(i).getId().equals(childId)) {
                    child = user.getChildren().get(i);
                    break;
                }
            }

            if (child != null) {
                // Registering before the fetch starts means a reply sent right away is not missed.
                setBroadcastReceiver(blogId);
                //Generating blog details from blogIds
                GetBlogDetailsFromIds getBlogDetailsFromIds = new GetBlogDetailsFromIds();
                // The last argument is the same per-child action name the receiver filters on; the
                // progress bar is handed over as well.
                getBlogDetailsFromIds.getBlogDetails(this, progressBar, blogId, user, child, child.getId() + "NOTIFICATION_BLOG_ARRIVED");
            } else {
                Toast.makeText(this, "The child who got this notification is not available now", Toast.LENGTH_SHORT).show();
                finish();
            }

            // These lines run even after finish() in the not-found branch, because finish only
            // schedules the close.
            mAppBarLayout.addOnOffsetChangedListener(this);
            // A zero-length fade-in with fill-after shows the title at full opacity at once.
            startAlphaAnimation(title, 0, View.VISIBLE);
        } else {
            finish();
        }

    }

    private void setBroadcastReceiver(final String blogId) {
        try {
            blogArrivedFilter = new IntentFilter();
            // The action includes the child id, so child "42" listens only for
            // "42NOTIFICATION_BLOG_ARRIVED".
            blogArrivedFilter.addAction(child.getId() + "NOTIFICATION_BLOG_ARRIVED");
            blogArrivedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Logger.log(Logger.BLOG_NOTIFICATION, "&&&& CF ACTION in onReceive : " + intent.getAction());
                    if (intent.getAction().equals(child.getId() + "NOTIFICATION_BLOG_ARRIVED")) {
                        try {
                            Logger.log(Logger.BLOG_NOTIFICATION, "JSON " + intent.getStringExtra("json"));
                            // getBlogs creates a Blog before parsing, so it never returns null;
                            // setData runs even when some fields failed to parse. A missing or
                            // invalid "json" extra throws here, and the catch only prints it.
                            if (getBlogs(new JSONObject(intent.getStringExtra("json")), blogId) != null) {
                                setData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // Registered on this activity's context and paired with unregisterReceiver in
            // onDestroy.
            registerReceiver(blogArrivedReceiver, blogArrivedFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the blog from the "content" object of the received JSON.
     */
    private Blog getBlogs(JSONObject obj, String blogId) {

        // The field is replaced before parsing, so a failure part-way leaves a partly filled blog
        // that holds only the fields set before the failing key.
        blog = new Blog();
        try {

            // The blog fields sit under "content"; a reply without that object throws at once and
            // leaves the blog empty.
            obj = obj.getJSONObject("content");
            if (obj.has("blog_date")) {
                JSONObject jsonDate = obj.getJSONObject("blog_date");
                // "$date" is read as epoch milliseconds, which is what Date(long) expects. It is
                // formatted as day/short month/year with 12-hour time and an AM/PM marker, in the
                // device's default time zone and locale.
                Date dt = new Date(jsonDate.getLong("$date"));
                SimpleDateFormat dt1 = new SimpleDateFormat("dd/MMM/yyyy hh:mm a");//DATE TIME CONVERSION


                if (dt != null) {
                    blog.setDate(dt1.format(dt));
                }
            } else
                blog.setDate("");
            // Each getString throws on a missing key, so parsing stops there and later fields stay
            // unset.
            blog.setAuthorString(obj.getString("blog_author"));
            Logger.log(Logger.BLOG_NOTIFICATION, "BLOG TITLE IN JSON:" + obj.getString("blog_title"));
            blog.setTitle(obj.getString("blog_title"));
            blog.setBlog_id(blogId);
            blog.setCategory(obj.getString("blog_category"));
            blog.setContent(obj.getString("blog_content"));
            blog.setDescription(obj.getString("blog_description"));
            blog.setFeature_img(obj.getString("blog_image"));
            // Blogs opened from a notification always start as not saved.
            blog.setSaved(false);
            blog.setSource_link(obj.getString("blog_source_link"));
            blog.setStatus(obj.getString("blog_status"));
            blog.setSource_name(obj.getString("blog_source_name"));

            // The tag field is filled from "blog_comments".
            blog.setTag(obj.getString("blog_comments"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return blog;
    }

    /**
     * Binding all the views
     */
    private void bindActivity() {
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        more = (TextView) findViewById(R.id.more);
        backGroundImage = (ImageView) findViewById(R.id.main_imageview_placeholder);
        back = (ImageView) findViewById(R.id.back);
        // Starts transparent; handleToolbarTitleVisibility switches it to the solid color at 90%
        // collapse and back to transparent below that.
        mToolbar.setBackgroundResource(R.color.colorAccentTransparent);
        title = (TextView) mToolbar.findViewById(R.id.blog_title);
        title.setVisibility(View.VISIBLE);
        content = (TextView) findViewById(R.id.content);
        author = (TextView) findViewById(R.id.author);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        date = (TextView) findViewById(R.id.date);

        setBackButton(back);//Setting back button
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the home screen is not active, it is launched first so that closing this
                // screen leaves a screen to return to.
                if (!UpdatedMainActivity.HOME_ACTIVE) {
                    Intent intent = new Intent(BlogDetailViewNotificationActivity.this, UpdatedMainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // blog is null until a reply arrives; a tap before that does nothing.
                if (blog != null && !blog.getSource_link().equals("")) {
                    Intent bookIntent;
                    // The source link is opened in BlogDetailViewActivity, with "from" set to 1.
                    bookIntent = new Intent(BlogDetailViewNotificationActivity.this, BlogDetailViewActivity.class);
                    bookIntent.putExtra("from", 1);
                    bookIntent.putExtra("url", blog.getSource_link());
                    startActivity(bookIntent);
                }
            }
        });

        //Localytics Event
        Map<String, String> events = new HashMap();
        events.put("BlogDetailActivity", "Launched");
        Localytics.tagEvent("BlogDetailActivity", events);
    }

    /**
     * Setting the typefaces
     */
    private void setFonts() {
        try {

            // Any failure while getting or setting the typeface is printed, and the views keep
            // their default font.
            more.setTypeface(MainActivity.fonts.aveirRegular());
            title.setTypeface(MainActivity.fonts.aveirRegular());
            content.setTypeface(MainActivity.fonts.aveirRegular());
            author.setTypeface(MainActivity.fonts.aveirRegular());
            date.setTypeface(MainActivity.fonts.aveirRegular());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {

        if (blog != null) {
            User user = (User) CachingObj.readObject(this, "user");
            Logger.log(Logger.BLOG_NOTIFICATION, "BLOG TITLE :" + blog.getTitle());
            title.setText(blog.getTitle());
            title.setVisibility(View.VISIBLE);
            content.setText(blog.getContent());
            // The author string is added into HTML, so any markup in it is rendered along with the
            // bold prefix.
            author.setText(Html.fromHtml("<b>Written by </b>  " + blog.getAuthorString()));
            date.setText(blog.getDate());
            // The source name is shown in bold and purple after a small "Read more at" prefix.
            more.setText(Html.fromHtml("<small>Read more at </small> <b> <font color=#935CA2>  " + blog.getSource_name() + "</font> </b>"));
            if (blog.getFeature_img() != null) {
                // The text "null" counts as empty here; org.json's getString returns "null" for a
                // JSON null, and that case falls back to the bundled blogs image.
                if (!blog.getFeature_img().equals("") && !blog.getFeature_img().equals("null")) {
                    // Picasso loads the remote image in the background and sets it on the header
                    // view when it arrives.
                    Picasso.with(this).load(blog.getFeature_img()).into(backGroundImage);
                } else
                    backGroundImage.setImageResource(R.drawable.blogs);
            } else
                backGroundImage.setImageResource(R.drawable.blogs);


        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the same menu resource used by the add-child screen.
        getMenuInflater().inflate(R.menu.menu_add_child, menu);

        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // The offset is 0 when fully expanded and minus the scroll range when collapsed, so the
        // percentage runs from 0 to 1. For example, offset -300 with range 600 gives 0.5. With a
        // range of 0, offset 0 gives NaN, which fails both >= checks and counts as expanded.
        float percentage = (float) Math.abs(offset) / (float) maxScroll;
        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
    }

    @Override
    protected void onDestroy() {
        try {
            // With FLAG_ACTIVITY_CLEAR_TOP, leaving by the system back key also lands on the home
            // screen when it was not active.
            if (!UpdatedMainActivity.HOME_ACTIVE) {
                startActivity(new Intent(this, UpdatedMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            // In the child-not-found path no receiver was registered; any exception from this call
            // is caught and printed.
            unregisterReceiver(blogArrivedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void handleToolbarTitleVisibility(float percentage) {
        // Acts only when crossing the threshold. At 0.95 with the flag false, the toolbar turns
        // solid and the flag is set; 0.97 then changes nothing, and dropping to 0.5 turns it
        // transparent again. Both branches fade the title in and keep the title and back arrow
        // visible, so only the background differs.
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if (!mIsTheTitleVisible) {
                startAlphaAnimation(title, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mToolbar.setBackgroundResource(R.color.colorAccent);
                back.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(title, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mToolbar.setBackgroundResource(R.color.colorAccentTransparent);
                back.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    private void handleAlphaOnTitle(float percentage) {
        // Only flips mIsTheTitleContainerVisible at the 0.3 mark; no view is changed here.
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (mIsTheTitleContainerVisible) {
                mIsTheTitleContainerVisible = false;
            }
        } else {

            if (!mIsTheTitleContainerVisible) {
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    public static void startAlphaAnimation(View v, long duration, int visibility) {
        // VISIBLE fades from 0 to 1, and any other value fades from 1 to 0. Fill-after keeps the
        // final alpha, but the view's visibility property itself is left unchanged.
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Localytics.tagScreen allows you to track the flow of screens viewed in your
        // application. This API can also be used to segment your user base by how
        // users interact with your app.
        Localytics.tagScreen("Blog From Notification");
    }

    //Set back Button
    private void setBackButton(ImageView back) {
        try {
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            // The tinted arrow is set as the ImageView's background rather than its image source.
            back.setBackgroundDrawable(upArrow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
