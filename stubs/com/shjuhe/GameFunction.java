// Stand-in for the channel SDK's game functions (the SDK is not rebuilt here): logs what it is given.
package com.shjuhe;

import android.app.Activity;
import android.util.Log;

public class GameFunction {

    public static final GameFunction INSTANCE = new GameFunction();

    public void openForum(Activity activity, String gameName, String userId, String userName, String serverName) {
        Log.i("ChannelSdk", "openForum " + gameName + " " + userId + " " + userName + " " + serverName);
    }
}
