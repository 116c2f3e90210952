/*
 * Serves both as a hand-driven harness and as the tests' shared toolkit. main runs the run test
 * through JUnit. run turns each input line into a tap, key press, dialog answer or game call,
 * drains the main looper, then prints any new toast or newly shown dialog. The helpers launch the
 * activity, drain the looper, call the game's interfaces and read back log lines. sent reads the
 * lines EgretNativeAndroid logs under its tag.
 */
package com.draberio.yinghe;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part. It starts MainActivity under Robolectric on a device that
 * reports GLES 2, prints Log output and reads standard input a line at a time: tap, back, yes, no,
 * or NAME MESSAGE (the game calling the app's interface NAME). Tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Set before JUnitCore starts, so the Robolectric runner sees it when it loads.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Prints each failure's stack trace, then exits with 0 only if every test passed and 1
        // otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Launches MainActivity on a device that reports GLES 2. */
    public static ActivityController<MainActivity> launchController() {
        ConfigurationInfo gles = new ConfigurationInfo();
        // Major version 2, minor 0 in the packed reqGlEsVersion form; MainActivity needs this to
        // get past its unsupported-device toast.
        gles.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(gles);
        // setup takes the activity through create, start, resume and visible, so the returned
        // activity is already on screen.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static MainActivity launch() {
        return launchController().get();
    }

    public static void idle() {
        // Runs every task already posted to the main looper, such as MessageDialog's toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game calling the app's interface name, which must be registered. */
    public static void game(MainActivity activity, String name, String message) {
        // Fails with name as the message if the interface is not registered, then drains the
        // looper so posted effects can be checked.
        Assert.assertTrue(name, activity.nativeAndroid.callFromGame(name, message));
        idle();
    }

    /** The log lines under tag that start with prefix, oldest first. */
    public static List<String> logged(String tag, String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** The messages the app sent to the game under name, oldest first. */
    public static List<String> sent(String name) {
        // The trailing space keeps names that share a prefix apart. The logged line "to game:
        // ResOrientationChange 90" gives "90" for the name ResOrientationChange.
        String prefix = "to game: " + name + " ";
        List<String> messages = new ArrayList<>();
        for (String line : logged(EgretNativeAndroid.TAG, prefix)) {
            messages.add(line.substring(prefix.length()));
        }
        return messages;
    }

    @Test
    public void run() throws Exception {
        // Streams all logging to standard out, so whoever types input sees the app's log as it
        // happens.
        ShadowLog.stream = System.out;
        MainActivity activity = launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The toast count and last dialog are remembered, so each pass prints only what that input
        // line caused.
        int toasts = ShadowToast.shownToastCount();
        AlertDialog dialog = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            try {
                if (line.equals("tap")) {
                    View bg = activity.findViewById(R.id.bg);
                    System.out.println(bg == null ? "> no login background" : "> tap");
                    if (bg != null) {
                        bg.performClick();
                    }
                } else if (line.equals("back")) {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } else if (line.equals("yes") || line.equals("no")) {
                    AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                    if (shown != null && shown.isShowing()) {
                        shown.getButton(line.equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                    }
                } else if (!line.isEmpty()) {
                    // Splitting at the first space only keeps spaces inside the message. A bare
                    // name sends an empty message.
                    String[] call = line.split(" ", 2);
                    activity.nativeAndroid.callFromGame(call[0], call.length > 1 ? call[1] : "");
                }
            } catch (RuntimeException e) {
                // The error is logged and the loop goes on, so one bad line does not end the
                // session.
                Log.e("Start", line, e);
            }
            idle();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("> toast: " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog is printed once, when the one showing differs from the one seen after the
            // previous line.
            if (shown != dialog && shown != null && shown.isShowing()) {
                System.out.println("> dialog: " + shadowOf(shown).getMessage());
            }
            dialog = shown;
        }
    }
}
