/*
 * Receives push broadcasts and handles them by kind. Registration tokens and pushes marked for
 * Localytics go to Localytics; the app's own JSON "message" payloads become changes to the cached
 * user and system notifications. onReceive stores the Context and decodes the large icon into
 * fields before dispatching, and the three notification builders read those fields, so they work
 * only after onReceive has run on the same instance. handleMessage changes the User read from
 * CachingObj and writes it back under the "user" key, and the update and question paths reread
 * that same entry. getQuestion is a separate network path: setQuestion and updateChild add the
 * fetched question to the child, save the user and post a question notification.
 */
package com.lanrarel.mychild.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.localytics.android.Localytics;
import com.localytics.android.PushReceiver;
import com.lanrarel.mychild.AddChildActivity;
import com.lanrarel.mychild.BlogDetailViewNotificationActivity;
import com.lanrarel.mychild.R;
import com.lanrarel.mychild.controller.AppController;
import com.lanrarel.mychild.controller.AppPreference;
import com.lanrarel.mychild.homescreen.UpdatedMainActivity;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Child;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.Notification;
import com.lanrarel.mychild.model.Question;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver {
    /**
     * Values matched against the payload's "type" field in handleMessage; they are also stored as
     * the Notification's type.
     */
    private static final String QUESTION_NOTIFICATION = "question";
    private static final String BLOG_NOTIFICATION = "blog";
    private static final String UPDATE_NOTIFICATION = "update";
    /**
     * Decoded from the launcher icon on every onReceive and shared by all three notification
     * builders.
     */
    private Bitmap largeIcon;
    /**
     * Set in onReceive. The generate* methods use this field rather than a parameter, so they need
     * onReceive to have run first.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        largeIcon = BitmapFactory
                .decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Logger.log(Logger.GCM, "onReceive\nAction:" + intent.getAction());
        Logger.log(Logger.GCM, "onReceive\nintent:" + intent.toString());
        this.context = context;
        // Refreshes the shared base URL from preferences so that URLs built later, such as in
        // getQuestion, use the saved server.
        Gdata.BASE_URL = new AppPreference(context).getBaseUrl("baseUrl");
        // A registration broadcast carries the new token in "registration_id". An empty or missing
        // token is skipped, so Localytics keeps its previous id.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            String token = intent.getStringExtra("registration_id");
            Logger.log(Logger.MAIN_ACTIVITY, "token :" + token);
            if (!TextUtils.isEmpty(token)) {
                Localytics.setPushRegistrationId(token);
            }
        } else if (intent.getExtras().containsKey("ll")) {
            // Pushes whose extras contain an "ll" key are handed whole to the Localytics receiver
            // and are not parsed here.
            new PushReceiver().onReceive(context, intent);
        }else {
            try {
                String message = intent.getStringExtra("message");
                Logger.log(Logger.GCM, "Message :" + message);
                if (message != null) {
                    // The copy with backslashes removed is only logged; handleMessage still
                    // receives the original string.
                    String test = message.replaceAll("\\\\", "");
                    Logger.log(Logger.GCM, "Message :" + test);
                }
                // A missing or empty "message" extra ends handling without any notification. Any
                // exception from parsing is caught below, so a bad payload never crashes the
                // receiver.
                if (!TextUtils.isEmpty(message)) {
                    Logger.log(Logger.GCM, "Message IS not empty");
                    handleMessage(message, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // Parses the push payload and raises a notification according to its "type"
    private void handleMessage(String message, Context context) {
        try {
            Logger.log(Logger.GCM, "Inside the handle message");
            JSONObject jObj = new JSONObject(message);
            String title;
            String msg;
            Notification notification = new Notification();
            // The cached user is changed in place by each branch and saved again after the switch.
            User user = (User) CachingObj.readObject(context, "user");
            if (jObj.has("type")) {
                Logger.log(Logger.GCM, "Inside type");
                if (!jObj.isNull("type")) {
                    Logger.log(Logger.GCM, "Inside type is not null");
                    String type = jObj.getString("type");
                    Logger.log(Logger.BLOG_NOTIFICATION, " type :" + type);
                    // A payload without "child_id" is dropped silently, even for a known type.
                    if (jObj.has("child_id")) {
                        String cid = jObj.getString("child_id");
                        Logger.log(Logger.BLOG_NOTIFICATION, " childId :" + cid);
                        switch (type) {
                            // The question id is added to the matching child's unanswered ids only
                            // if it is not already there, so a repeated push does not create a
                            // duplicate id. The notification is still recorded and shown again.
                            case QUESTION_NOTIFICATION:
                                title = "New question arrived";
                                msg = "Tap here to answer question";
                                Logger.log(Logger.MAIN_ACTIVITY, "title:" + title);
                                Logger.log(Logger.MAIN_ACTIVITY, "message:" + msg);
                                Logger.log(Logger.MAIN_ACTIVITY, "questionId:" + jObj.getString("question_id"));
                                notification.setChildId(jObj
                                        .getString("child_id"));
                                notification.setId(jObj.getString("question_id"));
                                notification.setDescription(msg);
                                notification.setTitle(title);
                                notification.setReceivedTime(System.currentTimeMillis());
                                notification.setNotificationType(QUESTION_NOTIFICATION);
                                String questionId = jObj.getString("question_id");
                                for (int i = 0; i < user.getChildren().size(); i++) {
                                    // Matching uses the trimmed child_id, so " 7 " matches a child
                                    // whose id is "7". Only the first match is handled because of
                                    // the break, and nothing is recorded when no child matches.
                                    if (user.getChildren().get(i).getId().equals(jObj.getString("child_id").trim())) {
                                        if (!user.getChildren().get(i)
                                                .getQuestionDetails().getQuestionsUnAnsweredIds().contains(questionId)) {
                                            user.getChildren().get(i)
                                                    .getQuestionDetails().getQuestionsUnAnsweredIds().add(questionId);
                                            CachingObj.writeObject(context, "user", user);
                                        }
                                        user.getNotifications().add(notification);
                                        generateQuestionNotification(title, msg, user.getChildren().get(i));
                                        break;
                                    }
                                }

                                break;

                            // For example,
                            // {"type":"blog","child_id":"7","blog_id":"42","title":"X"} puts "42"
                            // at index 0 of child 7's blog ids, so the newest blog comes first. It
                            // then records the notification and shows "X" with a link to blog 42.
                            case BLOG_NOTIFICATION:
                                msg = "Tap here to read this blog";
                                title = jObj.getString("title");
                                String blogId = jObj.getString("blog_id");
                                Logger.log(Logger.BLOG_NOTIFICATION, " blog_id :" + blogId);
                                notification.setChildId(cid);
                                notification.setId(blogId);
                                notification.setDescription(msg);
                                notification.setTitle(title);
                                notification.setReceivedTime(System.currentTimeMillis());
                                notification.setNotificationType(BLOG_NOTIFICATION);
                                for (int i = 0; i < user.getChildren().size(); i++) {
                                    Logger.log(Logger.BLOG_NOTIFICATION, "**************************************");
                                    Logger.log(Logger.BLOG_NOTIFICATION, "saved child id :" + user.getChildren().get(i).getId());
                                    Logger.log(Logger.BLOG_NOTIFICATION, "notif child id :" + cid);
                                    // Unlike the question case, the id is compared untrimmed, so
                                    // surrounding spaces in child_id prevent a match.
                                    if (user.getChildren().get(i).getId().equals(cid)) {
                                        Logger.log(Logger.BLOG_NOTIFICATION, "***************************************");
                                        user.getChildren().get(i).getBlogIds().add(0, blogId);
                                        CachingObj.writeObject(context, "user", user);
                                        Logger.log(Logger.BLOG_NOTIFICATION, "****************************************");
                                        user.getNotifications().add(notification);
                                        generateNotification(title, msg, blogId, cid);
                                        break;
                                    }
                                }
                                break;

                            // The notification is recorded whether or not the child exists.
                            // generateUpdateChildNotification shows nothing if the cached user has
                            // no child with this id.
                            case UPDATE_NOTIFICATION:
                                title = "Update child please";
                                msg = "Tap here to update your child info";
                                notification.setChildId(jObj
                                        .getString("child_id"));
                                notification.setId(jObj.getString("child_id"));
                                notification.setDescription(msg);
                                notification.setTitle(title);
                                notification.setReceivedTime(System.currentTimeMillis());
                                notification.setNotificationType(UPDATE_NOTIFICATION);
                                user.getNotifications().add(notification);
                                generateUpdateChildNotification(title, msg, jObj.getString("child_id"));
                                break;

                            default:
                                break;
                        }
                        // This runs for every type, including unknown ones, so notifications added
                        // above are saved. The question and blog branches may already have written
                        // the user once.
                        CachingObj.writeObject(context, "user", user);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateQuestionNotification(String title, String msg, Child child) {
        try {
            Logger.log(Logger.MAIN_ACTIVITY, "GQN");
            // SINGLE_TOP with CLEAR_TOP reuses an existing UpdatedMainActivity instance and closes
            // the activities above it, instead of stacking a new copy.
            Intent intent = new Intent(context,
                    UpdatedMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 1 with FLAG_UPDATE_CURRENT means later notifications for the same
            // activity replace this PendingIntent's extras instead of creating a new one.
            PendingIntent pIntent = PendingIntent.getActivity(context, 1,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent broadCastIntent = new Intent();
            // The QUESTION_ARRIVED broadcast goes out before the notification is posted, so any
            // registered receiver is told even if posting fails.
            broadCastIntent.setAction("QUESTION_ARRIVED");
            context.sendBroadcast(broadCastIntent);
            NotificationCompat.Builder notifBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setContentIntent(pIntent)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setAutoCancel(true);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Every builder in this class posts with id 0, so each new notification replaces the
            // one currently shown rather than adding another.
            notificationManager.notify(0, notifBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens BlogDetailViewNotificationActivity with the blog and child ids as extras. Because of
     * request code 1 and FLAG_UPDATE_CURRENT, tapping an older blog notification opens the latest
     * extras.
     */
    private void generateNotification(String title, String msg, String blogId, String cid) {
        try {
            Intent intent = new Intent(context,
                    BlogDetailViewNotificationActivity.class);
            intent.putExtra("blogId", blogId);
            intent.putExtra("childId", cid);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notifBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setContentIntent(pendingIntent)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setAutoCancel(true);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notifBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rereads the user from the cache to find the Child object to pass to AddChildActivity for
     * editing.
     */
    private void generateUpdateChildNotification(String title, String msg, String cid) {
        try {
            Intent intent = new Intent(context,
                    AddChildActivity.class);
            User user = (User) CachingObj.readObject(context, "user");
            for (int i = 0; i < user.getChildren().size(); i++) {
                if (cid.equals(user.getChildren().get(i).getId())) {
                    intent.putExtra("type", 1); //editing so send 0 if new user
                    intent.putExtra("child", user.getChildren().get(i));
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder notifBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setLargeIcon(largeIcon)
                                    .setContentTitle(title)
                                    .setContentText(msg)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(msg))
                                    .setContentIntent(pendingIntent)
                                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                                    .setAutoCancel(true);
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(0, notifBuilder.build());
                    // Returns after the first matching child, so at most one notification is
                    // posted.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one question by id with a GET request. On a true "status" it hands the "data" array
     * to setQuestion, which stores the question and then notifies. Any HTTP or network error shows
     * a "Please try again" toast instead.
     */
    public void getQuestion(final Context context, final String questionId, final Child child, final String title,
                            final String msg) {
        try {
            // For questionId "15" the URL becomes the base URL followed by
            // "v1/question?questionid=15".
            String url = String.format(Gdata.BASE_URL + "v1/question?questionid=%1$s", questionId);
            Logger.log(Logger.MAIN_ACTIVITY, "URL :" + url);
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Logger.log(Logger.MAIN_ACTIVITY, "RESPONSE \n" + response);
                                JSONObject jObj = new JSONObject(response);
                                boolean status = jObj.getBoolean("status");
                                // When status is false the cache and notifications are left
                                // untouched.
                                if (status) {
                                    setQuestion(jObj.getJSONArray("data"), context, child, title, msg);
                                } else {
                                    if (!jObj.has("error")) {
                                        if (jObj.has("message")) {
                                            jObj.getString("message");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Basic authentication encodes "username:password" in Base64. NO_WRAP keeps a
                    // trailing newline out of the header value.
                    String userpass = "API_USERNAME_PLACEHOLDER" + ":" + "API_PASSWORD_PLACEHOLDER";
                    String basicAuth = "Basic " + Base64.encodeToString(userpass.getBytes(),
                            Base64.NO_WRAP);
                    params.put("Authorization", basicAuth);
                    return params;
                }
            };
            // The request runs on the shared queue from AppController, tagged "QUESTION"; the
            // listeners above run when it completes.
            AppController.getInstance().addToRequestQueue(request, "QUESTION");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setQuestion(JSONArray data, Context context, Child child, String title, String msg) {
        try {
            // Only the first element of "data" is used. An empty array throws, and the exception
            // is caught here, so nothing is saved.
            JSONObject dataObj = data.getJSONObject(0);
            Question quest = new Question();
            // A new question starts unanswered: status 0 and the answer text "Not answered". The
            // child's questionAnswerStatus is then set to 1 before it is saved.
            quest.setStatus(0);
            quest.setAnswer("Not answered");
            quest.setQuestionText(dataObj.getString("text"));
            quest.setId(dataObj.getString("questionid"));
            quest.setQuestionDetails(dataObj
                    .getString("explain"));
            child.getQuestionLIst().add(quest);
            child.setQuestionAnswerStatus(1);
            updateChild(context,
                    child, title, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cached child that has the same id with the updated instance, adds a
     * Notification with an empty id, saves the user and posts the question notification.
     */
    private void updateChild(Context context, Child child, String title, String msg) {
        try {
            User user = (User) CachingObj.readObject(context, "user");
            // There is no break, so every cached child with this id is replaced, and a
            // notification is added and shown for each. If none matches, nothing is saved or
            // shown.
            for (int i = 0; i < user.getChildren().size(); i++) {
                if (user.getChildren().get(i).getId().equals(
                        child.getId())) {
                    user.getChildren().set(i, child);
                    Notification not = new Notification();
                    // Falls back to a new list when the cached user has no notification list yet,
                    // so add never runs on null.
                    ArrayList<Notification> list = new ArrayList<>();
                    if (user.getNotifications() != null) {
                        list = user.getNotifications();
                    }
                    not.setChildId(child.getId());
                    not.setId("");
                    not.setDescription(msg);
                    not.setTitle(title);
                    not.setReceivedTime(System.currentTimeMillis());
                    list.add(not);
                    user.setNotifications(list);
                    CachingObj.writeObject(context, "user", user);
                    generateQuestionNotification(title, msg, child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
