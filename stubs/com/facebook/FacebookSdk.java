// Stand-in for the Facebook SDK's FacebookSdk: there is nothing to set up, since the stand-in
// makes no network calls and its account is set through StandInAccount.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
