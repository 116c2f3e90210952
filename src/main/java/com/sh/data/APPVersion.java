/*
 * Keeps the in-game version string in the private "conf" preferences and also initialises
 * APPConfig.ins. init must run before the getter or setter, because both read the conf field that
 * init assigns.
 */
package com.sh.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class APPVersion {

    public static APPVersion ins = new APPVersion();
    private static final String INGAME_VERSION = "ingameVersion";
    private SharedPreferences conf;

    public void init(Activity mainBaseActivity) {
        APPConfig.ins.init(mainBaseActivity);
        conf = mainBaseActivity.getSharedPreferences("conf", Context.MODE_PRIVATE);
    }

    public String getIngameVersion() {
        return conf.getString(INGAME_VERSION, "");
    }

    public void setIngameVersion(String version) {
        conf.edit().putString(INGAME_VERSION, version).apply();
    }
}
