/*
 * Starts installing an APK from a file path. When Android lets this app install packages, it opens
 * the package installer on a FileProvider content URI; otherwise it opens the unknown-sources
 * settings screen for a result. DoInit must run first, because it registers OnActivityResult for
 * the __OnActivityResult__ broadcast. That handler retries with the path kept in
 * AppUtils.mInstallPath.
 */
package com.app.bingo.qy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Map;

/**
 * Installs an APK file, first asking for the unknown-sources permission where Android needs it.
 */
public class AppInstallUtils {

    private static AppInstallUtils mInstance = null;

    public static AppInstallUtils GetInstance(){
        if(mInstance == null){
            mInstance = new AppInstallUtils();
        }
        return mInstance;
    }

    public void DoInit(){
        // The handler is named by string, and the broadcast map must carry requestCode as a boxed
        // Integer for the check in OnActivityResult to match.
        NotificationCenter.GetInstance().Register("__OnActivityResult__", this, "OnActivityResult");
    }

    /**
     * The path is kept in AppUtils.mInstallPath, so the install can go on once the settings
     * screen returns with the permission granted.
     */
    public void OnReqInstall(String path){
        // Stored before the permission check so the later result can install the same file; a
        // newer request overwrites an older one.
        AppUtils.mInstallPath = path;
        try {
            Activity activity = ApplicationAccessor.instance().MainActivity();
            if (CanInstall(activity)) {
                Install(activity, path);
                return;
            }
            // Reached only on Android O and later without the permission; the package: URI opens
            // this app's own entry on the settings screen.
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, AppUtils.INSTALL_PACKAGES_REQUEST_CODE);
        } catch (Exception e) {
            Log.e("AppInstallUtils", "OnReqInstall: " + e);
            e.printStackTrace();
        }
    }

    public void OnActivityResult(Map info){
        try {
            // Results with any other request code are ignored; a missing requestCode also ends
            // here, since equals(null) is false.
            if (!Integer.valueOf(AppUtils.INSTALL_PACKAGES_REQUEST_CODE).equals(info.get("requestCode"))) {
                return;
            }
            Activity activity = ApplicationAccessor.instance().MainActivity();
            // A result with the permission still refused installs nothing, but the path stays
            // kept, so a later result with this code and the permission granted still installs it.
            if (CanInstall(activity)) {
                Install(activity, AppUtils.mInstallPath);
            }
        } catch (Exception e) {
            Log.e("AppInstallUtils", "OnActivityResult: " + e);
            e.printStackTrace();
        }
    }

    private boolean CanInstall(Activity activity){
        // canRequestPackageInstalls exists only from Android O, so older versions skip the check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls();
    }

    private void Install(Activity activity, String path){
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The installer reads the file through the content URI, so it needs this temporary read
        // grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppUtils.StartActivity(activity, intent);
    }
}
