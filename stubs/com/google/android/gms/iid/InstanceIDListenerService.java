// Stand-in for Google Play services' InstanceIDListenerService: the base of a service told when
// the instance-id token must be refreshed. The stand-in's tokens never change, so nothing
// calls onTokenRefresh.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
