/*
 * Static helpers, mostly driven by JSON strings, that read the app's own package metadata and
 * icon, launch outside activities (a view URL, a mail chooser, the store page, an install
 * request), and end the process. The launching helpers parse their JSON, log and return when the
 * required "url" key is absent, and send the built Intent through StartActivity using the activity
 * held by ApplicationAccessor, so SetMainActivity must have run before them. CallMethod is the
 * reflective entry point that ApplicationAccessor uses to run configured static methods by class
 * and method name. Most helpers catch and print exceptions instead of throwing them.
 */
package com.app.bingo.qy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.safedk.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class AppUtils {
    public static final int INSTALL_PACKAGES_REQUEST_CODE = 1061;
    public static String mInstallPath;

    public AppUtils(){


    }

    /**
     * Resolves the label's string resource id from the package's ApplicationInfo and loads it; any
     * failure, including a label with no resource id (labelRes 0 makes getString throw), returns
     * null.
     */
    public static String GetAppName(Context context) {
        try {
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String GetVersionName(Context context) {
        String str = null;
        try {
            str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns 0 when the package lookup fails, so 0 cannot be told apart from a real failure by
     * the caller.
     */
    public static int GetVersionCode(Context context) {
        int i = 0;
        try {
            i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * On success this equals context.getPackageName(); the lookup only adds a null result when the
     * package manager call fails.
     */
    public static String GetPackageName(Context context) {
        String str = null;
        try {
            str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * A BitmapDrawable icon is returned as its own bitmap; any other drawable is rasterised into a
     * new ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap GetBitmap(Context context) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (Exception e) {

        }
        Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Adaptive and vector icons are drawn onto a bitmap of their own size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawables start with empty bounds, so without this call nothing would be drawn onto the
        // canvas.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Expects {"url": ..., "package": optional}; a null argument becomes "{}" and returns at the
     * url check, while an empty string fails to parse and is only printed by the catch below.
     */
    public static void DoPullUpThirdParty(String json) {
        try {
            JSONObject data = new JSONObject(json == null ? "{}" : json);
            String url = data.optString("url", null);
            if (url == null) {
                Log.e("AppUtils", "DoPullUpThirdParty: url = null");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            String packageName = data.optString("package", null);
            // Restricting the intent to one package means only that app can handle it; if it is
            // not installed, startActivity throws and the catch below prints it.
            if (packageName != null && packageName.length() > 0) {
                intent.setPackage(packageName);
            }
            StartActivity(ApplicationAccessor.instance().MainActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "url" as the recipient, "title", "content" and the arrays "maill_ccs" and
     * "maill_bccs"; null or empty input becomes "{}" and stops at the url check.
     */
    public static void DoPullUpEmail(String json) {
        try {
            if(json == null || json.isEmpty()){
                json = "{}" ;
            }
            JSONObject data = new JSONObject(json);
            String url = data.optString("url", null);
            if (url == null) {
                Log.e("AppUtils", "DoPullUpEmail: url = null");
                return;
            }

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/html");
            String title = data.optString("title", " ");
            String ccs = "";
            JSONArray ccArray  = data.optJSONArray("maill_ccs");
            if(ccArray != null && ccArray.length() > 0){
                for (int i =0 ; i<ccArray.length();i++){
                    // Each address is followed by a comma, so ["a@x", "b@x"] gives "a@x,b@x,"; an
                    // absent or empty array leaves the parameter empty.
                    ccs = ccs + ccArray.getString(i) + ",";
                }
            }

            String bcc = "";
            JSONArray bccArray  = data.optJSONArray("maill_bccs");
            if(bccArray != null && bccArray.length() > 0){
                for (int i = 0 ; i < bccArray.length();i++){
                    bcc = bcc + bccArray.getString(i) + ",";
                }
            }

            String content = data.optString("content", " ");
            // Every field, the recipient included, goes in as an encoded query parameter on a bare
            // "mailto:" URI rather than in the address part.
            Uri.Builder uriBuilder = Uri.parse("mailto:").buildUpon();
            uriBuilder.appendQueryParameter("subject", title);
            uriBuilder.appendQueryParameter("to", url);
            uriBuilder.appendQueryParameter("cc", ccs);
            uriBuilder.appendQueryParameter("bcc", bcc);
            uriBuilder.appendQueryParameter("body", content);
            Log.e("AppUtils", "DoPullUpEmail: sendDt = " + "mailto:");
            intent.setData(uriBuilder.build());
            // The chooser asks the user to pick a mail app each time instead of going straight to
            // a default handler.
            StartActivity(ApplicationAccessor.instance().MainActivity(), Intent.createChooser(intent, "Please select an email application"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With "close_in_app" true it opens the store page directly; otherwise it asks AppReviewPlugin
     * for an in-app review and falls back to the store when the result flag is false or when
     * OnToWeb fires.
     */
    public static void DoShowPraise(String json) {
        try {
            Log.e("AppUtils", "DoShowPraise: url = null");
            if (json == null || json.isEmpty()) {
                json = "{}";
            }
            JSONObject data = new JSONObject(json);
            if (data.optBoolean("close_in_app", false)) {
                DoPullGooglePlay(json);
            } else {
                // The JSON is parked on the plugin singleton so the later callbacks can read it; a
                // second call before those callbacks run replaces it.
                AppReviewPlugin.instance().jsonContent = json;
                AppReviewPlugin.instance().getReviewInfoAndRequestReview(new AppReviewPlugin.AppReviewCall() {
                    @Override
                    public void OnResult(boolean flag) {
                        Log.e("AppUtils", "DoShowPraise: getReviewInfoAndRequestReview = " + flag);
                        if (!flag) {
                            DoPullGooglePlay(AppReviewPlugin.instance().jsonContent);
                        }
                    }
                    @Override
                    public void OnToWeb(){
                        DoPullGooglePlay(AppReviewPlugin.instance().jsonContent);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("AppUtils", "DoShowPraise: Exception");
            e.printStackTrace();
        }
    }

    /**
     * The json argument is ignored; the store page is always opened for this app's own package,
     * read through the main activity.
     */
    public static void DoPullGooglePlay(String json) {
        String package_name = AppUtils.GetPackageName(ApplicationAccessor.instance().MainActivity());
        Log.e("AppUtils", "DoPullGooglePlay: " + package_name);
        AppOpenUtils.OnOpenGooglePlay(package_name);
    }

    /**
     * Unlike DoPullUpThirdParty, an empty "url" counts as missing here; the download and install
     * flow belongs to the AppInstallUtils singleton, which ApplicationAccessor.instance()
     * initialises.
     */
    public static void OnInstallApk(String json) {
        try {
            if (json == null || json.isEmpty()) {
                json = "{}";
            }
            JSONObject data = new JSONObject(json);
            String url = data.optString("url", null);
            if (url == null || url.isEmpty()) {
                Log.e("AppUtils", "OnInstallApk: url = null ");
                return;
            }
            AppInstallUtils.GetInstance().OnReqInstall(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The json argument is ignored; the main activity, if any, is finished before the current
     * process is killed, and nothing after killProcess runs.
     */
    public static void KillApp(String json) {
        try {
            if (ApplicationAccessor.instance().MainActivity() != null) {
                ApplicationAccessor.instance().MainActivity().finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The target must be a public static method that takes a single String; getMethod finds public
     * methods, inherited ones included, and invoke uses a null receiver, so an instance method
     * fails and is logged along with the class and method names. Blank names return silently.
     */
    public static void CallMethod(String packageClassName, String methodName, String message) {
        if (packageClassName == null || packageClassName.length() == 0 || methodName == null || methodName.length() == 0) {
            return;
        }
        try {
            Class<?> ref = Class.forName(packageClassName);
            Method method = ref.getMethod(methodName, String.class);
            method.invoke(null, message);
        } catch (Exception e) {
            Log.e("AppUtils", "CallMethod className: " + packageClassName);
            Log.e("AppUtils", "CallMethod methodName: " + methodName);
            e.printStackTrace();
        }
    }

    /**
     * A null intent is ignored and nothing is launched.
     */
    public static void StartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
