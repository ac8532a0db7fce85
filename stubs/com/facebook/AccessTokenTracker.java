// Stand-in for the Facebook SDK's AccessTokenTracker: while started, it hears every change of
// the current AccessToken.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's tracker, which starts tracking when constructed, a new one here hears nothing
 * until startTracking.
 */
public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> started = new ArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                        AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (started) {
            if (!started.contains(this)) {
                started.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (started) {
            started.remove(this);
        }
    }

    static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> trackers;
        synchronized (started) {
            trackers = new ArrayList<>(started);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
