/*
 * Loads the game's JSON settings: a copy bundled in the app's assets and, if one exists, a stored
 * copy in the game folder that takes its place. init must run first, because it sets the static
 * storage paths that every path getter and reload rely on. The typed getters and setters then read
 * and change the stored copy in memory, and the ByBase getters read only the bundled one.
 * Comparing the two "baseVersion" values sets a flag that tells callers a newer app client is
 * needed.
 */
package com.sh.data;

import android.app.Activity;
import android.content.res.Resources;

import com.sh.utils.FileTool;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class APPConfig {

    /**
     * Settings in use: the stored config file if it parses, else the bundled one; reload merges a
     * newer file into it, and the setters change only this in-memory object.
     */
    public JSONObject configJSON;
    /**
     * The bundled "game/config" asset, parsed once in init and never changed afterwards.
     */
    public JSONObject baseConfigJSON;

    public static APPConfig ins = new APPConfig();
    public static String externalStorage;
    public static String internalStorage;
    public static final String GAME_ID = "fugu";
    /**
     * Set in init and reload when the stored baseVersion is above the bundled one; reload can only
     * set it and never clears it.
     */
    private boolean isNeedLoadNewAPP = false;

    /**
     * When non-empty, getString returns this for the "zipServer" key instead of the config value.
     */
    public static String cdnUrlStr = "";

    public void init(Activity mainBaseActivity) {


        APPConfig.internalStorage = mainBaseActivity.getFilesDir().getAbsolutePath();
        // Despite its name, this is a subfolder of the app's internal files directory.
        APPConfig.externalStorage = internalStorage + "/external";
        Resources resources = mainBaseActivity.getResources();
        String baseConfigStr;
        // Depends on internalStorage having been set on the line above, since getAPP_gameDir
        // builds on it.
        String configFilePath = getAPP_gameDir() + "/config";
        File configFile = new File(configFilePath);
        baseConfigStr = FileTool.readAsset(resources.getAssets(), "game/config");

        String jsConfigStr;
        if (!configFile.exists()) {
            jsConfigStr = baseConfigStr;
        } else {
            jsConfigStr = FileTool.readFile(configFilePath);
        }

        try {

            this.isNeedLoadNewAPP = false;
            // If the bundled asset doesn't parse, control goes to the outer catch and configJSON
            // keeps its previous value, which is null on the first run.
            baseConfigJSON = new JSONObject(baseConfigStr);
            try {
                configJSON = new JSONObject(jsConfigStr);
            } catch (JSONException e) {
                // a stored config that doesn't parse gives way to the bundled one
                e.printStackTrace();
                configJSON = new JSONObject(baseConfigStr);
            }
            int oldBaseVersion = 0, baseVersion;

            if (baseConfigJSON.has("baseVersion")) {
                oldBaseVersion = baseConfigJSON.getInt("baseVersion");
            }

            // without its own baseVersion the config counts as the bundled one
            baseVersion = configJSON.has("baseVersion") ? configJSON.getInt("baseVersion") : oldBaseVersion;
            // Example: bundled baseVersion 3 and stored 5 sets the flag; stored 3 or 2, or no
            // stored key, leaves it false.
            if (baseVersion > oldBaseVersion) {
                isNeedLoadNewAPP = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the stored config file, if there is one, without touching the bundled config; a bad
     * file is only logged and leaves configJSON as it was.
     */
    public void reload() {
        String configFilePath = getAPP_gameDir() + "/config";
        File configFile = new File(configFilePath);
        if (configFile.exists()) {
            String jsConfigStr = FileTool.readFile(configFilePath);
            try {
                JSONObject param = new JSONObject(jsConfigStr);
                // Merge: keys already in memory but missing from the file are copied in, while
                // keys present in the file keep the file's values.
                for (Iterator<String> it = configJSON.keys(); it.hasNext();) {
                    String key = it.next();
                    if (!param.has(key)) {
                        param.put(key, configJSON.get(key));
                    }
                }
                configJSON = param;
                int oldBaseVersion = 0, baseVersion;
                if (baseConfigJSON.has("baseVersion")) {
                    oldBaseVersion = baseConfigJSON.getInt("baseVersion");
                }
                baseVersion = configJSON.has("baseVersion") ? configJSON.getInt("baseVersion") : oldBaseVersion;
                if (baseVersion > oldBaseVersion) {
                    isNeedLoadNewAPP = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAPP_preloadPath() {
        // Before init, internalStorage is null, so this path would begin with "null".
        return internalStorage + "/" + GAME_ID + "/preloadPath/";// 内部存储
    }

    public String getAPP_logPath() {
        return APPConfig.externalStorage + "/" + GAME_ID + "/logs/";
    }

    public String getAPP_gameUrl() {
        return "http://tool.egret-labs.org/Weiduan/game/index.html";
    }

    public String getAPP_gameDir() {
        // Game folder = preload path + a folder derived from the game URL; the stored config lives
        // in this folder.
        return APPConfig.ins.getAPP_preloadPath() + APPConfig.ins.getFileDirByUrl(APPConfig.ins.getAPP_gameUrl());
    }

    public String getFileDirByUrl(String path) {
        return path.substring(0, path.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * Returns null when the key is missing or configJSON can't give a string for it; the error is
     * only printed.
     */
    public String getString(String key) {
        if (key == "zipServer" && APPConfig.cdnUrlStr != null && APPConfig.cdnUrlStr.length() > 0) {
            return APPConfig.cdnUrlStr;
        }
        String value = null;
        try {
            value = configJSON.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A missing or non-numeric key gives 0, and getBoolean below gives false in the same way, so a
     * default can't be told apart from a stored value.
     */
    public int getInt(String key) {
        int value = 0;
        try {
            value = configJSON.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean getBoolean(String key) {
        boolean value = false;
        try {
            value = configJSON.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * These setters change memory only; nothing in this class writes configJSON back to the config
     * file.
     */
    public void setString(String key, String value) {
        try {
            configJSON.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setInt(String key, int value) {
        try {
            configJSON.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setBoolean(String key, boolean value) {
        try {
            configJSON.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJSON2Str() {
        return configJSON.toString();
    }

    /**
     * 取base配置
     */

    public int getIntByBase(String key) {
        // Same defaults as the plain getters (0, null, false), but the value is read from the
        // bundled config only.
        int value = 0;
        try {
            value = baseConfigJSON.getInt(key);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getStringByBase(String key) {
        String value = null;
        try {
            value = baseConfigJSON.getString(key);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean getBooleanByBase(String key) {
        boolean value = false;
        try {
            value = baseConfigJSON.getBoolean(key);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean getIsNeedLoadNewAPP() {
        return this.isNeedLoadNewAPP;
    }

    public void setCdnUrlStr(String str) {
        APPConfig.cdnUrlStr = str;
    }

}
