// Stand-in for the channel SDK's entry object (sign-in and billing are not rebuilt here).
package com.shjuhe.sdk;

import android.app.Activity;
import android.util.Log;

public class ChannelSdk {

    private static final ChannelSdk instance = new ChannelSdk();

    public static ChannelSdk getInstance() {
        return instance;
    }

    public void initMainActivity(Activity activity) {
        Log.i(ChannelSdkContext.TAG, "initMainActivity " + activity.getLocalClassName());
    }
}
