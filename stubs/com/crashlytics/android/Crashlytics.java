// Stand-in for Crashlytics, which no registry here serves: it only logs the user identifier and
// reports nothing.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
        Log.i("Crashlytics", "user identifier: " + identifier);
    }
}
