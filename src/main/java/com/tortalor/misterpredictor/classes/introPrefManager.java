/*
 * Remembers in the app's private preferences file whether the intro still needs showing. The
 * constructor opens the file and one editor, which setFirstTimeLaunch reuses and commits
 * synchronously. prototype uses the same file, so prototype.clearPreferences resets this flag too.
 */
package com.tortalor.misterpredictor.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class introPrefManager {

    // Shared Preferences
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    // Shared pref file name
    private static final String PREF_NAME = "misterPredictor";

    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    // Constructor
    public introPrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // With nothing stored, as on a first run or after the file is cleared, this reports true.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
