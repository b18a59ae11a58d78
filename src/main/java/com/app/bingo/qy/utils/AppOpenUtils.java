package com.app.bingo.qy.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens pages in other apps. Failures are only logged, nothing is thrown back.
 */
public class AppOpenUtils {

    /**
     * The market: link of the package, or its web page when no store app takes that link.
     */
    public static void OnOpenGooglePlay(String package_name) {
        try {
            try {
                OpenUrl("market://details?id=" + package_name);
            } catch (ActivityNotFoundException e) {
                OpenUrl("https://play.google.com/store/apps/details?id=" + package_name);
            }
        } catch (Exception e) {
            Log.e("AppOpenUtils", "OnOpenGooglePlay: " + e);
        }
    }

    private static void OpenUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        AppUtils.StartActivity(ApplicationAccessor.instance().MainActivity(), intent);
    }
}
