// Stand-in for the channel SDK's context (sign-in and billing are not rebuilt here): it keeps the
// activity and the result listener, and logs the lifecycle calls it is given.
package com.shjuhe.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class ChannelSdkContext {

    public static final String TAG = "ChannelSdk";
    public static Activity activity;
    public static ChannelSdkListener listener;

    public static void init(Activity activity, ChannelSdkListener listener) {
        ChannelSdkContext.activity = activity;
        ChannelSdkContext.listener = listener;
        Log.i(TAG, "init");
    }

    private static void log(String name) {
        Log.i(TAG, name);
    }

    public static void onStart(Activity a) { log("onStart"); }

    public static void onPause(Activity a) { log("onPause"); }

    public static void onResume(Activity a) { log("onResume"); }

    public static void onNewIntent(Activity a, Intent intent) { log("onNewIntent"); }

    public static void onStop(Activity a) { log("onStop"); }

    public static void onDestroy(Activity a) { log("onDestroy"); }

    public static void onRestart(Activity a) { log("onRestart"); }

    public static void onConfigurationChanged(Activity a, Configuration c) { log("onConfigurationChanged"); }

    public static void onSaveInstanceState(Activity a, Bundle b) { log("onSaveInstanceState"); }

    public static void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void startActivityForResult(Activity a, Intent intent, int requestCode) {
        log("startActivityForResult " + requestCode);
    }

    public static void startActivity(Activity a, Intent intent) { log("startActivity " + intent.getData()); }

    public static void onRequestPermissionsResult(Activity a, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode);
    }

    public static void onWindowFocusChanged(Activity a, boolean hasFocus) { log("onWindowFocusChanged " + hasFocus); }
}
