// Stand-in for the Localytics analytics SDK: nothing is sent. Every call is logged and recorded
// in a list that tests can read, as "screen <name>", "event <name> <attributes>",
// "customerId <id>", "customerFullName <name>", "customerEmail <email>",
// "pushRegistrationId <id>" and "push <ll extra>" (from PushReceiver).
package com.localytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Localytics {

    private static final String TAG = "Localytics";
    private static final List<String> recorded = new ArrayList<>();

    private Localytics() {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        record("event " + eventName + " " + (attributes == null ? "{}" : new TreeMap<>(attributes)));
    }

    public static void tagScreen(String screen) {
        record("screen " + screen);
    }

    public static void setCustomerId(String customerId) {
        record("customerId " + customerId);
    }

    public static void setCustomerFullName(String fullName) {
        record("customerFullName " + fullName);
    }

    public static void setCustomerEmail(String email) {
        record("customerEmail " + email);
    }

    public static void setPushRegistrationId(String registrationId) {
        record("pushRegistrationId " + registrationId);
    }

    /** What was recorded so far, oldest first. */
    public static List<String> getRecorded() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    public static void clearRecorded() {
        synchronized (recorded) {
            recorded.clear();
        }
    }

    static void record(String entry) {
        Log.i(TAG, entry);
        synchronized (recorded) {
            recorded.add(entry);
        }
    }
}
