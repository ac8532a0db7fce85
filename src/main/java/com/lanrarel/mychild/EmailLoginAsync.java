package com.lanrarel.mychild;

import android.content.Context;
import android.os.AsyncTask;

import com.lanrarel.mychild.interfaces.EmailLoginCompleteListner;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.tempnetwork.ServiceHandler;
import com.lanrarel.mychild.utils.Gdata;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs an already registered email in through the old v1 API. On success the server's userid and
 * name go into the user, which is cached as "user" before the listener hears true; otherwise the
 * listener gets false and the server's message (null when there was none).
 */
public class EmailLoginAsync extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private User user;
    private String email;
    private EmailLoginCompleteListner callBack;
    private String error = null;

    public EmailLoginAsync(Context context, User user, String email, EmailLoginCompleteListner callBack) {
        mContext = context;
        this.user = user;
        this.email = email;
        this.callBack = callBack;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The caller has no password to give, so only the email is posted.
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("email", email));
        String jsonStr = new ServiceHandler().makeServiceCall(mContext, Gdata.BASE_URL + Gdata.EMAIL_LOGIN,
                ServiceHandler.POST, form);
        // A null response reports false with a null message.
        if (jsonStr == null) {
            return false;
        }
        try {
            JSONObject jObj = new JSONObject(jsonStr);
            // optBoolean treats a missing status as false.
            if (jObj.optBoolean("status")) {
                // Only the first entry of data is used. A missing userid throws and ends as false
                // with no message.
                JSONObject userObj = jObj.getJSONArray("data").getJSONObject(0);
                user.setId(userObj.getString("userid"));
                // The name the user already had is kept when the response has none.
                user.setName(userObj.optString("name", user.getName()));
                // The user is cached before returning, so the listener can read "user" back at
                // once.
                CachingObj.writeObject(mContext, "user", user);
                return true;
            }
            if (jObj.has("message")) {
                error = jObj.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        // This runs on the main thread, so the listener may touch views.
        callBack.onEmailLoginCompleteListner(status, error);
    }
}
