// Stand-in for the channel SDK's functions (sign-in and billing are not rebuilt here): login
// succeeds with a fresh token, pay always answers unpaid, the rest log what they were given.
package com.shjuhe.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.shjuhe.sdk.callback.ExitListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SdkFunction {

    public static final int LOGIN_SUCCESS = 0;
    public static final int PAY_FAILED = 4;
    public static final int LOGOUT = 7;

    private static final String uid = UUID.randomUUID().toString();
    private static final HashMap<String, Object> loginData = new HashMap<>();

    public static String getChannelName() {
        return System.getProperty("channel", "");
    }

    public static boolean isChannelExit() {
        return Boolean.getBoolean("channelExit");
    }

    public static void login(Activity activity) {
        loginData.put("uid", uid);
        loginData.put("token", UUID.randomUUID().toString());
        Log.i(ChannelSdkContext.TAG, "login " + uid);
        ChannelSdkContext.listener.onResult(LOGIN_SUCCESS, "login", loginData);
    }

    public static HashMap<String, Object> getLoginData() {
        return loginData;
    }

    public static void logout() {
        loginData.clear();
        Log.i(ChannelSdkContext.TAG, "logout");
        ChannelSdkContext.listener.onResult(LOGOUT, "logout", null);
    }

    public static void pay(Map<String, Object> params) {
        Log.i(ChannelSdkContext.TAG, "pay " + params + ": unpaid");
        ChannelSdkContext.listener.onResult(PAY_FAILED, "unpaid", new HashMap<>(params));
    }

    public static void exit(final ExitListener listener) {
        new AlertDialog.Builder(ChannelSdkContext.activity).setMessage("channel exit?")
                .setPositiveButton("exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                }).show();
    }

    public static void uploadRole(Map<String, Object> params) {
        Log.i(ChannelSdkContext.TAG, "uploadRole " + params);
    }

    public static void startChatWeb(Activity activity, String param, String uid, String userName) {
        Log.i(ChannelSdkContext.TAG, "startChatWeb " + param + " " + uid + " " + userName);
    }

    public static void openCancellation(Activity activity, JSONObject param) {
        Log.i(ChannelSdkContext.TAG, "openCancellation " + param);
    }
}
