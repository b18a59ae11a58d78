package com.app.bingo.qy;

import android.app.Application;

import com.app.bingo.qy.utils.ApplicationAccessor;

/**
 * The application class named in the manifest: hands itself to ApplicationAccessor and runs the
 * start-up.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationAccessor.instance().SetApplication(this);
        ApplicationAccessor.instance().OnAppIntRun();
    }
}
