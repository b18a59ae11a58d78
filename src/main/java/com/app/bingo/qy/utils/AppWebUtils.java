/*
 * Separates WebView data per process on Android 9 and later: a process whose name differs from the
 * package name gets that name as its WebView data directory suffix. OnInit must run before any
 * WebView is created in the process, because the platform rejects the suffix once WebView is
 * initialised; ApplicationAccessor.OnAppIntRun calls it first for that reason.
 */
package com.app.bingo.qy.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

public class AppWebUtils {

    private static AppWebUtils mInstance = null;
    private static final byte[] mLock = new byte[0];

    /**
     * Lazy singleton with double-checked creation under mLock.
     */
    public static AppWebUtils instance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new AppWebUtils();
                }
            }
        }
        return mInstance;
    }

    public void OnInit(){

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                Context ctx = ApplicationAccessor.instance().get();
                String processName =  getProcessName(ctx);
                String packageName = ctx.getPackageName();
                Log.e("AppWebUtils:", "processName:" + processName + " packageName:" + packageName);
                if(!packageName.equals(processName)){
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the running process whose pid matches this one. If none matches, it returns the
     * package name plus ".bingo" (for example "com.x" gives "com.x.bingo"), or a fixed name plus
     * ".bingo" when the package name is null. That fallback never equals the package name, so
     * OnInit then applies a suffix.
     */
    private String getProcessName(Context context) {
        if(context == null){
            return null;
        }
        final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> running_app_process = am.getRunningAppProcesses();
        final int current_pid = android.os.Process.myPid();

        for(ActivityManager.RunningAppProcessInfo process : running_app_process) {
            if(process.pid == current_pid) {
                return  process.processName;
            }
        }
        String packageName = AppUtils.GetPackageName(context);
        packageName = packageName == null ? "com.bingo.qy.test" : packageName;
        return packageName + ".bingo";
    }
}
