/*
 * Checks AppUtils.OnInstallApk end to end under Robolectric. Without the install permission, it
 * must open the unknown-sources settings for INSTALL_PACKAGES_REQUEST_CODE and install nothing on
 * a refused result. Once a result arrives with the permission granted, it must install the kept
 * path. With the permission already granted, an install starts at once, and JSON without a url
 * starts nothing.
 */
package com.app.bingo.qy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.app.bingo.qy.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppInstallUtilsTest {

    private MainActivity mActivity;
    private String mApk;

    /**
     * Takes the next started activity off Robolectric's queue, whether or not it was started for a
     * result; returns null once the queue is empty.
     */
    private Intent NextStarted() {
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    @Before
    public void SetUp() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the path is needed to build the content URI; the file itself is never created.
        mApk = new File(mActivity.getFilesDir(), "update.apk").getPath();
    }

    private void AssertInstallerStarted(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Authority and path as AppInstallUtils.Install builds them for update.apk in the files
        // folder.
        assertEquals("content://com.app.bingo.qy.fileprovider/files/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Masked so that other flags set on the intent do not fail the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    // FileProvider keeps the first files folder it sees, and each test has its own: one test installs.
    @Test
    public void AsksForThePermissionThenInstalls() {
        // Forces the settings route for the first request.
        shadowOf(mActivity.getPackageManager()).setCanRequestPackageInstalls(false);
        AppUtils.OnInstallApk("{\"url\":\"" + mApk + "\"}");
        ShadowActivity.IntentForResult settings = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.app.bingo.qy", settings.intent.getDataString());
        // This is the code AppInstallUtils.OnActivityResult matches; any other code would make it
        // ignore the results below.
        assertEquals(AppUtils.INSTALL_PACKAGES_REQUEST_CODE, settings.requestCode);

        // Coming back without it installs nothing; once granted, the kept path is installed.
        shadowOf(mActivity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // receiveResult goes through MainActivity.onActivityResult and the __OnActivityResult__
        // broadcast; with the permission still false, nothing starts.
        assertNull(NextStarted());
        shadowOf(mActivity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Same request code, now with the permission, so the path kept by the first call is
        // installed.
        shadowOf(mActivity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        AssertInstallerStarted(NextStarted());

        // With the permission, another APK installs at once.
        AppUtils.OnInstallApk("{\"url\":\"" + mApk + "\"}");
        // No settings screen this time, because CanInstall is now true.
        AssertInstallerStarted(NextStarted());
    }

    @Test
    public void NoUrlStartsNothing() {
        // An empty object gives no url, so neither settings nor the installer is started.
        AppUtils.OnInstallApk("{}");
        assertNull(NextStarted());
    }
}
