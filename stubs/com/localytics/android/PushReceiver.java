// Stand-in for the Localytics campaign push receiver: shows nothing; records the push's "ll"
// payload as "push <ll>" in Localytics.getRecorded().
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object campaign = intent.getExtras() == null ? null : intent.getExtras().get("ll");
        Localytics.record("push " + campaign);
    }
}
