// Stand-in for the Facebook SDK's GraphRequest: only the /me request. No network: it answers
// with the StandInAccount's /me JSON, cut down to the fields asked for, when the token belongs
// to that account; otherwise with a null object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers later on the main looper. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = answer();
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse(object));
                }
            }
        });
    }

    private JSONObject answer() {
        Profile profile = StandInAccount.getProfile();
        JSONObject me = StandInAccount.getMe();
        if (accessToken == null || profile == null || me == null
                || !profile.getId().equals(accessToken.getUserId())) {
            return null;
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) {
            fields = "id,name";
        }
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                // Fields the account lacks are left out; the Graph API answers an unknown field
                // with an error.
                if (me.has(field)) {
                    object.put(field, me.get(field));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return object;
    }
}
