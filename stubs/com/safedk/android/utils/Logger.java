package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's logger, outside code that no registry serves: only the member the project
 * calls, writing to android.util.Log.
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
