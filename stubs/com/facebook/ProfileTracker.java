// Stand-in for the Facebook SDK's ProfileTracker: while started, it hears every change of
// the current Profile.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's tracker, which starts when constructed, one here hears nothing before
 * startTracking.
 */
public abstract class ProfileTracker {

    private static final List<ProfileTracker> started = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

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

    static void notifyTrackers(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> trackers;
        synchronized (started) {
            trackers = new ArrayList<>(started);
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
