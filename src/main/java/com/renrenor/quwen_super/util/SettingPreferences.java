/*
 * Hands out one shared preferences file named "Setting", opened from the first Context passed in
 * and kept in a static field for every later caller.
 */
package com.renrenor.quwen_super.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreferences {

    private static SharedPreferences sharedPrefs;

    public static SharedPreferences getSettingPrefs(Context context) {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        }
        return sharedPrefs;
    }
}
