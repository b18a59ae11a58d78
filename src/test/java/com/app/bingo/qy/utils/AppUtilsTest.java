/*
 * Drives the JSON entry points of AppUtils under Robolectric and checks them by the intents
 * MainActivity is asked to start and by the log lines they write. Each test builds a fresh
 * MainActivity, so the calls have a main activity to start from. When a required field is missing,
 * a call must start nothing and log a message that begins with the method name.
 */
package com.app.bingo.qy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;

import com.app.bingo.qy.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private MainActivity mActivity;

    @Before
    public void SetUp() {
        // Building the activity makes it the main activity that AppUtils starts intents from.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent NextStarted() {
        // Removes what it returns, so each call sees the next start, or null when none is left.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private boolean Logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Prefix match, so a message may carry more text after the checked part.
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void AppInfoComesFromTheManifest() {
        // Values of the app under test; changing its label or version breaks these.
        assertEquals("Bingo", AppUtils.GetAppName(mActivity));
        assertEquals("1.0", AppUtils.GetVersionName(mActivity));
        assertEquals(1, AppUtils.GetVersionCode(mActivity));
        assertEquals("com.app.bingo.qy", AppUtils.GetPackageName(mActivity));
    }

    @Test
    public void GetBitmapGivesTheAppIcon() {
        Application app = mActivity.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        // The app icon's bitmap keeps its own width of 48.
        assertEquals(48, AppUtils.GetBitmap(mActivity).getWidth());

        GradientDrawable shapeIcon = new GradientDrawable();
        shapeIcon.setSize(108, 108);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), shapeIcon);
        // A GradientDrawable has no bitmap of its own; the width checks that GetBitmap still gives
        // the set size of 108.
        assertEquals(108, AppUtils.GetBitmap(mActivity).getWidth());
    }

    @Test
    public void PullUpThirdPartyViewsTheUrlInThatPackage() {
        AppUtils.DoPullUpThirdParty("{\"url\":\"https://example.com/a\",\"package\":\"com.other\"}");
        Intent intent = NextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
        // The package limits the VIEW intent to that one app.
        assertEquals("com.other", intent.getPackage());

        AppUtils.DoPullUpThirdParty("{\"package\":\"com.other\"}");
        // Without a url nothing starts, and the refusal is only logged.
        assertNull(NextStarted());
        assertTrue(Logged("AppUtils", "DoPullUpThirdParty: url = null"));
    }

    @Test
    public void PullUpEmailWrapsAMailtoInAChooser() {
        AppUtils.DoPullUpEmail("{\"url\":\"a@b.c\",\"title\":\"Hi\",\"content\":\"Text\",\"maill_ccs\":[\"c@d.e\",\"f@g.h\"],\"maill_bccs\":[\"i@j.k\"]}");
        Intent chooser = NextStarted();
        // The SENDTO mailto intent arrives wrapped in a chooser, so it is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri uri = mail.getData();
        assertEquals("mailto", uri.getScheme());
        assertEquals("a@b.c", uri.getQueryParameter("to"));
        assertEquals("Hi", uri.getQueryParameter("subject"));
        assertEquals("c@d.e,f@g.h,", uri.getQueryParameter("cc"));
        assertEquals("i@j.k,", uri.getQueryParameter("bcc"));
        assertEquals("Text", uri.getQueryParameter("body"));

        // An empty string, not even {}, still only logs and starts nothing.
        AppUtils.DoPullUpEmail("");
        assertNull(NextStarted());
        assertTrue(Logged("AppUtils", "DoPullUpEmail: url = null"));
    }

    @Test
    public void ShowPraiseEndsOnTheStorePage() {
        AppUtils.DoShowPraise("{\"close_in_app\":true}");
        // With close_in_app true the store page opens at once, with no looper run needed.
        assertEquals("market://details?id=com.app.bingo.qy", NextStarted().getDataString());

        // No Play Store app under Robolectric: the review request fails and reports false.
        AppUtils.DoShowPraise("{}");
        // The review result arrives on the main looper, so the looper must be drained before the
        // store page is started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.app.bingo.qy", NextStarted().getDataString());
        // A false result from AppReviewPlugin leads to the same market page as close_in_app.
        assertTrue(Logged("AppUtils", "DoShowPraise: getReviewInfoAndRequestReview = false"));
    }

    @Test
    public void PullGooglePlayFallsBackToTheWebPage() {
        AppUtils.DoPullGooglePlay("{}");
        // Robolectric does not check activities by default, so starting the market link succeeds.
        assertEquals("market://details?id=com.app.bingo.qy", NextStarted().getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.app.bingo.qy";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL gets a resolving activity, and checkActivities(true) makes the market
        // link throw ActivityNotFoundException, so AppOpenUtils retries with the web page.
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(mActivity.getApplication()).checkActivities(true);
        AppUtils.DoPullGooglePlay("{}");
        assertEquals(web, NextStarted().getDataString());
    }

    @Test
    public void KillAppFinishesTheMainActivity() {
        AppUtils.KillApp("{}");
        // Finishing the main activity is the effect KillApp has under Robolectric.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void CallMethodRunsAStaticMethodByName() {
        // The class name must be fully qualified.
        AppUtils.CallMethod("com.app.bingo.qy.utils.AppUtils", "DoPullUpThirdParty", "{\"url\":\"https://example.com\"}");
        assertEquals("https://example.com", NextStarted().getDataString());

        AppUtils.CallMethod("com.app.bingo.qy.utils.Missing", "DoPullUpThirdParty", "{}");
        // An unknown class is logged with its name, and nothing is started.
        assertTrue(Logged("AppUtils", "CallMethod className: com.app.bingo.qy.utils.Missing"));
        assertNull(NextStarted());
    }
}
