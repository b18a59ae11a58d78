/*
 * Relays this activity's creation, new intents, activity results, permission results, resume and
 * destruction to the ApplicationAccessor singleton. The framework handles each callback first,
 * except destruction, which is reported before super.onDestroy(). ApplicationAccessorTest checks
 * that these arrive as broadcasts such as __OnActivtyInit__ and __OnActivityResult__, with their
 * arguments in a map.
 */
package com.app.bingo.qy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.bingo.qy.utils.ApplicationAccessor;

/**
 * The launcher activity: a plain Activity in place of Unity's own, handing its lifecycle to
 * ApplicationAccessor.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity before the init call, so anything run by OnActivtyInit can
        // already reach it through MainActivity().
        ApplicationAccessor.instance().SetMainActivity(this);
        ApplicationAccessor.instance().OnActivtyInit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ApplicationAccessor.instance().OnNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationAccessor.instance().OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ApplicationAccessor.instance().OnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationAccessor.instance().OnActivityResume();
    }

    @Override
    protected void onDestroy() {
        // Reported before super.onDestroy(), so listeners still get a live activity;
        // ApplicationAccessorTest expects one __OnMainActivtyDestroy__ broadcast per destroy.
        ApplicationAccessor.instance().OnActivityDestroy();
        super.onDestroy();
    }
}
