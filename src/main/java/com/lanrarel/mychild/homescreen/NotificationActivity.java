/*
 * Reads the cached "user" once in onCreate and lists its notifications in a RecyclerView, showing
 * an empty-state view when there are none. Each row shows the title, the description and a
 * relative received time. A tap maps the notification's type to a screen and passes on the
 * notification's id and child id. It then starts that screen and finishes this list. Types other
 * than question, blog and update are ignored.
 */
package com.lanrarel.mychild.homescreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrarel.mychild.BlogDetailViewNotificationActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.TestNotificationActivity;
import com.lanrarel.mychild.ToolbarActivity;
import com.lanrarel.mychild.UpdateThroughNotificationChildActivity;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Notification;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.ItemClickSupport;

import java.util.ArrayList;

/**
 * Lists the notifications recorded on the cached user by MyPushReceiver. A tap opens the screen
 * for its type in place of the list: a question, a blog, or the child's update form.
 */
public class NotificationActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setUpToolbar("Notifications", true);

        User user = (User) CachingObj.readObject(this, "user");
        // The adapter and the click listener both index into this one list, so a row position
        // names the same notification in each.
        final ArrayList<Notification> notifications = user.getNotifications();
        // no_notification appears only for an empty list; the RecyclerView stays visible either
        // way.
        findViewById(R.id.no_notification).setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);

        RecyclerView list = (RecyclerView) findViewById(R.id.notification_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Anonymous holder with no cached views; each bind looks its TextViews up again
                // with findViewById.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_notification, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The received time goes to DateUtils as epoch milliseconds, so a time 300000 ms
                // before now reads as "5 minutes ago".
                Notification notification = notifications.get(position);
                ((TextView) holder.itemView.findViewById(R.id.notification_title)).setText(notification.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.notification_desc)).setText(notification.getDescription());
                ((TextView) holder.itemView.findViewById(R.id.notification_time))
                        .setText(DateUtils.getRelativeTimeSpanString(notification.getReceivedTime()));
            }

            @Override
            public int getItemCount() {
                return notifications.size();
            }
        });
        ItemClickSupport.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                open(notifications.get(position));
            }
        });
    }

    private void open(Notification notification) {
        Intent intent = null;
        // A String switch throws NullPointerException on a null type; an unknown type leaves
        // intent null, and the tap does nothing.
        switch (notification.getNotificationType()) {
            case "question":
                intent = new Intent(this, TestNotificationActivity.class)
                        .putExtra("questionId", notification.getId());
                break;
            case "blog":
                intent = new Intent(this, BlogDetailViewNotificationActivity.class)
                        .putExtra("blogId", notification.getId());
                break;
            // For update the child id goes under "childid" here and again under "childId" below.
            case "update":
                intent = new Intent(this, UpdateThroughNotificationChildActivity.class)
                        .putExtra("childid", notification.getChildId());
                break;
        }
        if (intent != null) {
            // Every type also gets "childId". finish() takes this list off the stack, so back from
            // the opened screen skips it.
            startActivity(intent.putExtra("childId", notification.getChildId()));
            finish();
        }
    }
}
