// Stand-in for the channel SDK's result listener (sign-in and billing are not rebuilt here).
package com.shjuhe.sdk;

import java.util.HashMap;

public interface ChannelSdkListener {
    void onResult(int code, String message, HashMap<String, Object> data);
}
