// Stand-in for the com.google.firebase.analytics (Firebase Analytics) library (not served by any
// reachable registry; no analytics service is rebuilt): getInstance returns one inert instance.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
