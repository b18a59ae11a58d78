/*
 * Process-wide hub between the host activity and the helper classes. The host pushes lifecycle
 * events into it (new intent, activity init and destroy, activity result, permission result), and
 * it rebroadcasts each one as a named NotificationCenter event, with its arguments packed into a
 * Map. It also holds the Application, the main activity and a UnityCallBack used to send messages
 * back. OnAppIntRun sets up the WebView directory, runs the static methods listed under
 * "app_run_init" in a bundled JSON config, and registers lifecycle callbacks that broadcast
 * activity creation and destruction. The first instance() call initialises NotificationCenter, so
 * it must come before any listener registers.
 */
package com.app.bingo.qy.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationAccessor {

    private static Application mApplication = null;
    private static ApplicationAccessor mInstance = null;
    private final static byte[] mLock = new byte[0];
    /**
     * Read through AppResUtils.GetText on first use and cached in mConfigJson.
     */
    private static String mConfigName = "AllRes/app_startup_config.json";
    private JSONObject mConfigJson = null;
    private static Activity mMainActivity = null;
    private UnityCallBack mCallback = null;

    public Intent mNewIntent = null;


    /**
     * The first call also runs NotificationCenter.DoInit; running it again would replace the event
     * map and drop every registration, so it is done once inside the lock.
     */
    public static ApplicationAccessor instance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if(mInstance == null){
                    mInstance = new ApplicationAccessor();
                    NotificationCenter.GetInstance().DoInit();
                    AppInstallUtils.GetInstance().DoInit();
                }
            }
        }
        return mInstance;
    }

    /**
     * When no Application was set, reads mInitialApplication from the current ActivityThread by
     * reflection and caches it; a failure is printed and null is returned.
     */
    public Application get() {
        try {
            if (mApplication == null) {
                Class<?> ref = Class.forName("android.app.ActivityThread");
                Method method = ref.getMethod("currentActivityThread");
                Object obj = method.invoke(ref);
                Field field = obj.getClass().getDeclaredField("mInitialApplication");
                field.setAccessible(true);
                mApplication = (Application) field.get(obj);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mApplication;
    }


    public void  SetApplication(Application _application){
        mApplication = _application;
    }

    public void SetUnityCallBack(UnityCallBack callback){
        mCallback = callback;
    }

    /**
     * Calls instance() first so mInstance exists before it is dereferenced; messages are dropped
     * when no callback is set.
     */
    public static void  OnSendToUnity(int action_id, String message){
        if(instance().mCallback == null){
            return;
        }
        mInstance.mCallback.ToUnitySendMessage(action_id,message);
    }

    public void SetMainActivity(Activity activity) {
        mMainActivity = activity;
    }

    public Activity MainActivity() {
        return mMainActivity;
    }

    public Intent NewIntent(){
        return mNewIntent;
    }

    /**
     * The intent is stored before the broadcast so listeners can read it through NewIntent().
     */
    public void OnNewIntent(Intent intent){
        Log.i("ApplicationAccessor", "OnNewIntent: ");
        mNewIntent = intent;
        NotificationCenter.GetInstance().Broadcast("__OnNewIntent__",null);
    }

    public void OnActivityResume(){
    }

    public void OnActivtyInit(){
        Log.i("ApplicationAccessor", "OnActivtyInit: ");
        NotificationCenter.GetInstance().Broadcast("__OnActivtyInit__",null);
    }

    public void OnActivityDestroy(){
        Log.i("ApplicationAccessor","OnActivityDestroy: ");
        NotificationCenter.GetInstance().Broadcast("__OnMainActivtyDestroy__",null);
    }

    /**
     * Listeners receive the keys "requestCode", "resultCode" and "data", with the ints boxed as
     * Integer.
     */
    public void OnActivityResult(int requestCode, int resultCode, Intent data){
        Map info = new HashMap();
        info.put("requestCode",requestCode);
        info.put("resultCode",resultCode);
        info.put("data",data);
        NotificationCenter.GetInstance().Broadcast("__OnActivityResult__",info);
    }

    public void OnRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults){
        Map info = new HashMap();
        info.put("requestCode",requestCode);
        info.put("permissions",permissions);
        info.put("grantResults",grantResults);
        NotificationCenter.GetInstance().Broadcast("__OnRequestPermissionsResult__",info);
    }

    /**
     * Uses mApplication directly rather than get(), so SetApplication or get() must already have
     * filled it. The WebView suffix is set before the configured methods run, because those may
     * create WebViews.
     */
    public void OnAppIntRun(){
        AppWebUtils.instance().OnInit();
        RunMethodWithKey("app_run_init");
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Map info = new HashMap();
                info.put("activity",activity);
                NotificationCenter.GetInstance().Broadcast("__OnActivityCreatedCallback__",info);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Map info = new HashMap();
                info.put("activity",activity);
                NotificationCenter.GetInstance().Broadcast("__OnActivityDestroyedCallback__",info);
            }
        });

    }

    /**
     * Returns false until SetMainActivity is called. If no running process matches this pid, the
     * name stays "" and the result is false.
     */
    public boolean IsMainProcess(){
        if(mMainActivity == null){
            return  false;
        }
        int pid = android.os.Process.myPid();
        String process_name = "";
        ActivityManager activityManager = (ActivityManager)mMainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()){
            if (appProcess.pid == pid){
                process_name = appProcess.processName;
                break;
            }
        }
        return mMainActivity.getApplicationInfo().packageName.equals(process_name);
    }


    private ApplicationAccessor(){

    }

    /**
     * The config maps each key to an array of objects with "package_class", "name_class",
     * "name_method" and an optional "content". For example
     * {"package_class":"com.a","name_class":"Init","name_method":"Run"} calls
     * CallMethod("com.a.Init","Run","{}"). Entries without name_class or name_method are skipped.
     * A missing key gives a null array, and any parse error ends the loop through the catch, but
     * CallMethod catches its own invocation failures, so a failing target does not stop later
     * entries.
     */
    private void RunMethodWithKey(String key){
        try {
            if(mConfigJson == null){
                mConfigJson = new JSONObject(AppResUtils.GetText(mConfigName));
            }

            JSONArray array = mConfigJson.optJSONArray(key);
            for (int i= 0 ; i<array.length();++i){
                JSONObject object = array.getJSONObject(i);
                String package_class = object.optString("package_class","");
                String name_class = object.optString("name_class",null);
                if(name_class == null){
                    continue;
                }
                String className = package_class + "." + name_class;
                String message = object.optString("content","{}");
                String name_method = object.optString("name_method",null);
                if(name_method == null){
                    continue;
                }
                AppUtils.CallMethod(className,name_method,message);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
