// Stand-in for the Egret native engine (a renderer, not rebuilt here): it keeps what the app hands
// it, logs what the app sends to the game, and lets the host call the app as the game's script would.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashMap;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {

    public static final String TAG = "EgretNative";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    public String url;
    private final Activity activity;
    private FrameLayout rootFrameLayout;
    private final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /** Starts the game at url; fails when the preload folder can't be made. */
    public boolean initialize(String url) {
        File preload = new File(config.preloadPath);
        if (!preload.isDirectory() && !preload.mkdirs()) {
            Log.e(TAG, "initialize: no preload folder " + config.preloadPath);
            return false;
        }
        this.url = url;
        // Only makes an empty layout here; the Egret Native runtime loads and runs the game from
        // url in it.
        rootFrameLayout = new FrameLayout(activity);
        Log.i(TAG, "initialize: " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** The app calling the game. */
    public void callExternalInterface(String name, String message) {
        // Only logs here, while the Egret Native runtime hands the message to the handler the
        // game's script registered under that name through egret.ExternalInterface.
        Log.i(TAG, "to game: " + name + " " + message);
    }

    /** The game's script calling an interface the app registered; false when none has that name. */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            Log.w(TAG, "no interface " + name);
            return false;
        }
        callback.callback(message);
        return true;
    }

    public void exitGame() {
        Log.i(TAG, "exitGame");
    }
}
