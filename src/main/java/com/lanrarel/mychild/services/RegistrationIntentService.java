package com.lanrarel.mychild.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lanrarel.mychild.model.Logger;

/**
 * Gets this install's push token from Play services and reports it to the home screen with a
 * local "RegistrationSuccess" broadcast carrying "token", or "RegistrationError".
 */
public class RegistrationIntentService extends IntentService {

    /** The push sender (project number) the token is issued for. */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent result;
        try {
            // This blocks on the network. It works here because IntentService calls onHandleIntent
            // on a worker thread.
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Logger.log(Logger.GCM, "GCM Registration Token: " + token);
            result = new Intent("RegistrationSuccess").putExtra("token", token);
        } catch (Exception e) {
            e.printStackTrace();
            result = new Intent("RegistrationError");
        }
        // A local broadcast, so only receivers inside this app see the token. Each request sends
        // exactly one of the two actions.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
