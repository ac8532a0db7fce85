// Stand-in only (no counterpart in the Facebook SDK): the one Facebook account the stand-in SDK
// can sign in. A test or the start command sets it; with none set, a login is cancelled.
package com.facebook;

import org.json.JSONObject;

public final class StandInAccount {

    private static Profile profile;
    private static JSONObject me;

    private StandInAccount() {
    }

    /** Sets the account a login signs in: its Profile and the JSON its Graph /me request answers. */
    public static synchronized void set(Profile accountProfile, JSONObject accountMe) {
        profile = accountProfile;
        me = accountMe;
    }

    /** Removes the account, so later logins are cancelled. */
    public static synchronized void clear() {
        profile = null;
        me = null;
    }

    public static synchronized Profile getProfile() {
        return profile;
    }

    public static synchronized JSONObject getMe() {
        return me;
    }
}
