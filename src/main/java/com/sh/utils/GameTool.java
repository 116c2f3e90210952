/*
 * Game logging and path dumps. Log writes each line, prefixed with its level, both to logcat under
 * GameTool and appended to game.log in APPConfig's log path. printNativePath prints APPConfig's
 * storage paths to logcat.
 */
package com.sh.utils;

import android.util.Log;

import com.sh.data.APPConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GameTool {

    public static GameTool ins = new GameTool();
    private static final String TAG = "GameTool";

    public void Log(String msg, int level) {
        String line = "[" + level + "] " + msg;
        Log.i(TAG, line);
        File logFile = new File(APPConfig.ins.getAPP_logPath(), "game.log");
        logFile.getParentFile().mkdirs();
        // Opening in append mode on every call keeps earlier lines. If the write fails, the error
        // is only logged, and the line has already reached logcat.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "log file: " + e);
        }
    }

    public void printNativePath() {
        Log.i(TAG, "internalStorage: " + APPConfig.internalStorage);
        Log.i(TAG, "externalStorage: " + APPConfig.externalStorage);
        Log.i(TAG, "preloadPath: " + APPConfig.ins.getAPP_preloadPath());
        Log.i(TAG, "gameDir: " + APPConfig.ins.getAPP_gameDir());
        Log.i(TAG, "logPath: " + APPConfig.ins.getAPP_logPath());
    }
}
