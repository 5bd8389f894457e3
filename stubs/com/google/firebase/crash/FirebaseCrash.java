// Stand-in for Firebase Crash Reporting's FirebaseCrash (firebase-crash is not served here): logs the
// report.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported", throwable);
    }
}
