/*
 * Makes small HTTP requests to SERVER. One reads a single-character flag from a server file and
 * caches it for the rest of the process. The other reports this install once, then records that in
 * shared preferences. Both use a 10-second connect timeout and catch every exception, printing the
 * stack trace, so callers never see a failure.
 */
package com.renrenor.quwen_super.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {
    /** The app's server; the system property quwen.server points runs and tests elsewhere. */
    public static final String SERVER = System.getProperty("quwen.server", "http://203.0.113.10:8080");
    /**
     * Null until the first getServerFlag call; after that it holds the cached answer, so the
     * network is hit at most once per process.
     */
    private static String serverFlag;

    public static String getServerFlag() {
        if (serverFlag == null) {
            // Set to "0" before the request, so a non-200 status or any exception leaves "0"
            // cached, and the request is not retried.
            serverFlag = "0";
            try {
                URL url = new URL(SERVER + "/sdapk/quwen_super/quwen_super_noad_v20_kuan.h");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    // the flag is the first character of the response
                    serverFlag = "" + (char) is.read();
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serverFlag;
    }


    public static void reportUserInstall(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyAdConfig",Context.MODE_PRIVATE);
        boolean isInstalled = prefs.getBoolean("user", false);
        // The "user" flag is written only after a request finishes without an exception, whatever
        // HTTP status it returned, so a report that threw is tried again on the next call.
        if (isInstalled) {
            return;
        }
        try {
            URL url = new URL(SERVER + "/sdapk/userJilu" + "?p=" + context.getPackageName());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.connect();
            connection.getResponseCode();
            connection.disconnect();
            prefs.edit().putBoolean("user", true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
