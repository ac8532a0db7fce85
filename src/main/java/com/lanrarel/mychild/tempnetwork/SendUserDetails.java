/*
 * Registers a user with the server off the UI thread and reports the outcome to a listener.
 * onPreExecute shows a wait dialog and fills the parallel params and values arrays. doInBackground
 * pairs those arrays into a form POST to the add-user endpoint and parses the JSON reply.
 * onPostExecute hides the dialog and passes the status and any email error to the callback. On
 * success the returned user id is written into the cached user object.
 */
package com.lanrarel.mychild.tempnetwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lanrarel.mychild.interfaces.SendUserDetailsCompleteListner;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.Logger;
import com.lanrarel.mychild.model.User;
import com.lanrarel.mychild.utils.Gdata;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendUserDetails extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private SendUserDetailsCompleteListner callBack;
    private User user;
    /**
     * Form field names and their values, kept in the same order; index i of each array forms one
     * posted pair, so both arrays must hold six entries.
     */
    private String params[] = new String[6];
    private String values[] = new String[6];
    private String password = "";
    private ProgressDialog progressDialog = null;
    /**
     * Server message for the email field when registration is rejected; it stays null otherwise
     * and is passed to the callback as it is.
     */
    private String error = null;

    public SendUserDetails(Context context, User user, String password) {
        this.user = user;
        mContext = context;
        this.password = password;
        // The context itself must implement the listener, otherwise this cast throws
        // ClassCastException; the four-argument constructor takes a separate listener instead.
        callBack = (SendUserDetailsCompleteListner) mContext;
    }

    public SendUserDetails(Context context, User user, String password, SendUserDetailsCompleteListner callBack) {
        this.user = user;
        mContext = context;
        this.password = password;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // Runs on the UI thread before doInBackground, so both arrays are complete by the time the
        // request is built.
        setParams();
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        ServiceHandler sh = new ServiceHandler();

        String jsonStr = sh.makeServiceCall(mContext, Gdata.BASE_URL + Gdata.ADD_USER, ServiceHandler.POST,
                getSignUpParameters(values, this.params));

        // A null reply, a body that is not JSON or a missing status key all end in a result of
        // false.
        if (jsonStr != null) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);
                if (jObj.getBoolean("status")) {
                    setUserId(jObj.getString("userid"));
                } else {
                    if (jObj.has("error")) {
                        JSONObject errorJObj = jObj.getJSONObject("error");
                        if (errorJObj.has("email")) {
                            error = errorJObj.getString("email");
                        }
                    }
                }
                return jObj.getBoolean("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private void setUserId(String userid) {
        try {
            // Updates the user cached under the key "user", not the user given to the constructor;
            // a failure to read or write is only printed and does not change the returned status.
            User user = (User) CachingObj.readObject(mContext, "user");
            user.setId(userid);
            CachingObj.writeObject(mContext, "user", user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Logger.log(Logger.MAIN_ACTIVITY, "Status :" + aBoolean);
        callBack.onSendUserDetailsCompleteListner(aBoolean, error);
    }

    protected void setParams() {
        params[0] = "name";
        params[1] = "email";
        params[2] = "password";
        params[3] = "confpassword";
        params[4] = "mobile";
        params[5] = "gender";

        // All whitespace is removed, not just trimmed at the ends, so a name typed as "My Child"
        // is sent as "MyChild".
        values[0] = user.getName().replaceAll("\\s+", "");
        values[1] = user.getEmail().replaceAll("\\s+", "");
        // The same password fills both password and confpassword, so the two posted values always
        // match.
        values[2] = password;
        values[3] = password;
        values[4] = user.getMobile();
        values[5] = user.getGender();
    }

    private List<NameValuePair> getSignUpParameters(String[] values, String[] parameters) {
        List<NameValuePair> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            list.add(new BasicNameValuePair(parameters[i], values[i]));
            // Only the parameter name is logged so the password never reaches the log
            Logger.log(Logger.MAIN_ACTIVITY, "" + parameters[i]);
        }
        return list;
    }

}
