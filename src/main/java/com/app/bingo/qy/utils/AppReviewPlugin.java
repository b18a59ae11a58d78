/*
 * Asks Google Play for an in-app review and reports the outcome through an AppReviewCall.
 * requestReviewFlow runs asynchronously, and launchReviewFlow starts only after it succeeds. The
 * launch's completion is not inspected, so any completion reports true. A failed request reports
 * false, while an exception from starting either step goes to OnToWeb.
 */
package com.app.bingo.qy.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Lazily created singleton around Google Play's in-app review.
 */
public class AppReviewPlugin {

    private static AppReviewPlugin mInstance = null;
    /**
     * An empty array used only as the monitor for the double-checked creation in instance().
     */
    private static final byte[] mLock = new byte[0];

    public String jsonContent;

    public interface AppReviewCall {
        /**
         * Receives true once the review flow completed and false when requesting it failed.
         */
        void OnResult(boolean flag);
        /**
         * Called when the review flow cannot be started at all.
         */
        void OnToWeb();
    }

    public static AppReviewPlugin instance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new AppReviewPlugin();
                }
            }
        }
        return mInstance;
    }

    /**
     * A failed request reports false. When the review cannot be started at all, such as without
     * a main activity, the call is sent to the web.
     */
    public void getReviewInfoAndRequestReview(final AppReviewCall call) {
        try {
            final Activity activity = ApplicationAccessor.instance().MainActivity();
            final ReviewManager manager = ReviewManagerFactory.create(activity);
            manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    // Under Robolectric, with no Play Store app, the request fails this way, and
                    // AppUtilsTest expects false here.
                    if (!task.isSuccessful()) {
                        Log.e("AppReviewPlugin", "requestReviewFlow: " + task.getException());
                        call.OnResult(false);
                        return;
                    }
                    try {
                        manager.launchReviewFlow(activity, task.getResult()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> result) {
                                call.OnResult(true);
                            }
                        });
                    } catch (Exception e) {
                        Log.e("AppReviewPlugin", "launchReviewFlow: " + e);
                        // A synchronous failure of launchReviewFlow goes to OnToWeb instead of
                        // reporting false.
                        call.OnToWeb();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("AppReviewPlugin", "getReviewInfoAndRequestReview: " + e);
            call.OnToWeb();
        }
    }
}
