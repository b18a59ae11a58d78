/*
 * Runs the app's Java side under Robolectric the way Unity would host it. It builds MainActivity,
 * installs a UnityCallBack that prints what is sent to Unity, and prints the app info that
 * AppUtils reports. It can also call one AppUtils method named by the call and json system
 * properties. It then drains the main looper, lists every activity that was started and prints
 * warnings and errors logged on the way, so one run shows what a Unity call does.
 */
package com.app.bingo.qy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.app.bingo.qy.utils.AppUtils;
import com.app.bingo.qy.utils.ApplicationAccessor;
import com.app.bingo.qy.utils.UnityCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: plays Unity's part and no more. Surefire's default includes skip it; start it with
 * mvn test -Dtest=UnityHostExample -Dcall=<AppUtils method> -Djson='<json>'
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void Run() {
        // setup() runs create, start and resume, so the application and MainActivity are handed to
        // ApplicationAccessor before any AppUtils call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a callback, messages to Unity are dropped, as ApplicationAccessorTest shows, so
        // this one makes them visible.
        ApplicationAccessor.instance().SetUnityCallBack(new UnityCallBack() {
            @Override
            public void ToUnitySendMessage(int action_id, String message) {
                System.out.println("to Unity: " + action_id + " " + message);
            }
        });
        // Android loads the app's own icon from the manifest; Robolectric's package manager is told it.
        Application app = activity.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        System.out.println("GetAppName: " + AppUtils.GetAppName(activity));
        System.out.println("GetVersionName: " + AppUtils.GetVersionName(activity));
        System.out.println("GetVersionCode: " + AppUtils.GetVersionCode(activity));
        System.out.println("GetPackageName: " + AppUtils.GetPackageName(activity));
        Bitmap icon = AppUtils.GetBitmap(activity);
        System.out.println("GetBitmap: " + icon.getWidth() + "x" + icon.getHeight());

        // Without -Dcall only the app info is printed; if -Djson is left out, the method receives
        // null.
        String call = System.getProperty("call");
        if (call != null) {
            System.out.println("CallMethod: " + call + " " + System.getProperty("json"));
            // Called by class and method name, as Unity does; an unknown class is only logged, so
            // it appears in the log listing below.
            AppUtils.CallMethod("com.app.bingo.qy.utils.AppUtils", call, System.getProperty("json"));
        }
        // Runs tasks posted to the main thread, such as review-flow callbacks, before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started;
        // Plain startActivity calls are queued here too, with requestCode -1, so both kinds are
        // listed; each call takes one intent off the queue.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            System.out.println("started: " + intent.toUri(0));
            // Chooser intents, such as the e-mail one, carry the real intent in EXTRA_INTENT.
            Intent wrapped = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (wrapped != null) {
                System.out.println("  wrapping: " + wrapped.toUri(0));
            }
            if (started.requestCode >= 0) {
                System.out.println("  for result: " + started.requestCode);
            }
        }
        // Prints true after KillApp.
        System.out.println("main activity finishing: " + activity.isFinishing());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only WARN and above, so failed calls show without the debug lines.
            if (item.type >= android.util.Log.WARN) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
    }
}
