package com.lanrarel.mychild.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * When Play services renews this install's token, registers again so the new token reaches the
 * server.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // The token is fetched again in the intent service, off the main thread, where getToken
        // can block.
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
