/*
 * Robolectric tests of MainActivity built on Start's helpers. They cover channel choice from the
 * channel property, the login background and tap-to-login, engine start failure, SDK login
 * results, back-key dialogs, lifecycle forwarding, safe area and orientation, and bytesToHex.
 * Effects on the channel SDK are read from the lines ChannelSdkContext logs under its tag.
 * Messages to the game are read with Start.sent.
 */
package com.draberio.yinghe;

import static com.draberio.yinghe.Start.idle;
import static com.draberio.yinghe.Start.launch;
import static com.draberio.yinghe.Start.launchController;
import static com.draberio.yinghe.Start.logged;
import static com.draberio.yinghe.Start.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.sh.data.APPConfig;
import com.shjuhe.sdk.ChannelSdkContext;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * System properties outlive a test, so both are cleared afterwards to keep one test's channel
     * settings out of the next.
     */
    @After
    public void clearProperties() {
        System.clearProperty("channel");
        System.clearProperty("channelExit");
    }

    /**
     * True only if some line under the SDK tag equals text exactly, because the filtered list is
     * searched with contains.
     */
    private static boolean sdkLogged(String text) {
        return logged(ChannelSdkContext.TAG, text).contains(text);
    }

    private static void login(MainActivity activity) {
        // Clicking the bg view is what logs in, as tapLogsInAndStartsGame shows.
        activity.findViewById(R.id.bg).performClick();
    }

    @Test
    public void launchPicksChannelAndShowsLoginBackground() {
        System.setProperty("channel", "huawei");
        MainActivity activity = launch();
        assertEquals(16, activity.platformID);
        assertEquals(609, activity.channelID);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(APPConfig.ins.getAPP_preloadPath(), activity.nativeAndroid.config.preloadPath);
        assertNotNull(activity.findViewById(R.id.bg));
        assertTrue(sdkLogged("init"));

        // An unrecognised channel gets platform 17 and channel 612, the same ids a launch without
        // the property puts into the game URL.
        System.setProperty("channel", "unknown");
        MainActivity other = launch();
        assertEquals(17, other.platformID);
        assertEquals(612, other.channelID);
    }

    @Test
    public void launchWithoutGles2StopsAtToast() {
        // Built without launchController, the device reports no GLES 2. The activity stops at a
        // toast, before the login background appears or the SDK is initialised.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.bg));
        assertFalse(sdkLogged("init"));
    }

    @Test
    public void tapLogsInAndStartsGame() {
        MainActivity activity = launch();
        login(activity);
        String url = activity.nativeAndroid.url;
        assertTrue(url, url.startsWith(APPConfig.ins.getAPP_gameUrl() + "?userid="));
        // The token is 36 characters of hex digits and dashes. ingameVersion is empty because
        // nothing has stored one yet.
        assertTrue(url, url.matches(".*&token=[-0-9a-f]{36}&safeTop=0&ingameVersion=&platformId=17&qudao=612&channel=612"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.bg));
        // After login the background is gone, and the engine's root layout sits directly in the
        // content view.
        assertSame(activity.findViewById(android.R.id.content), activity.nativeAndroid.getRootFrameLayout().getParent());
        // callFromGame returns true here. In the next test, where the engine fails to start, the
        // same call returns false.
        assertTrue(activity.nativeAndroid.callFromGame("1002", ""));
    }

    @Test
    public void engineStartFailureKeepsLoginBackground() throws Exception {
        MainActivity activity = launch();
        // A plain file in place of the preload folder makes the engine start fail.
        File notAFolder = File.createTempFile("preload", "");
        activity.nativeAndroid.config.preloadPath = notAFolder.getPath();
        login(activity);
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.bg));
        assertFalse(activity.nativeAndroid.callFromGame("1002", ""));
    }

    @Test
    public void loginResultsToastOrShowLoginBackground() {
        MainActivity activity = launch();
        // Result codes 1 and 2 only show a toast. Code 10 after a login brings the login
        // background back, as leaving the game does.
        ChannelSdkContext.listener.onResult(1, "", null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        ChannelSdkContext.listener.onResult(2, "", null);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());

        login(activity);
        activity.nativeAndroid.callFromGame("1003", "");  // leave game: the SDK logs out (7)
        // Runs the posted main-looper work, so the background is back before it is checked.
        idle();
        assertNotNull(activity.findViewById(R.id.bg));
        login(activity);
        ChannelSdkContext.listener.onResult(10, "", null);
        idle();
        assertNotNull(activity.findViewById(R.id.bg));
    }

    /**
     * Presses back, checks the dialog text and cancels. The dialog must close, and the activity
     * must not be finishing.
     */
    private static void backThenCancel(MainActivity activity, String message) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyAsksChannelOrGameBeforeExit() {
        // With channelExit set, the channel's exit prompt appears. Without it, the game's own
        // prompt appears.
        System.setProperty("channelExit", "true");
        backThenCancel(launch(), "channel exit?");
        System.clearProperty("channelExit");
        backThenCancel(launch(), "确定退出游戏吗");
    }

    @Test
    public void lifecycleAndResultsReachChannelSdk() {
        ActivityController<MainActivity> controller = launchController();
        MainActivity activity = controller.get();
        // Request code 5 with RESULT_OK, which is -1, must show up in the SDK log as
        // "onActivityResult 5 -1".
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK), 5);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        controller.windowFocusChanged(true).pause().stop().restart().destroy();
        for (String call : Arrays.asList("onStart", "onResume", "startActivityForResult 5", "onActivityResult 5 -1",
                "onWindowFocusChanged true", "onPause", "onStop", "onRestart", "onDestroy")) {
            assertTrue(call, sdkLogged(call));
        }
    }

    @Test
    public void safeAreaAndOrientationReachGame() {
        MainActivity activity = launch();
        login(activity);
        // A cutout with a left inset of 80 and a top inset of 40. The expected message scales the
        // left inset to a 1136-wide stage: on a 1920-wide screen, 80 * 1136 / 1920 = 47.
        DisplayCutout cutout = new DisplayCutout(Insets.of(80, 40, 0, 0), new Rect(0, 0, 80, 100), null, null, null);
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        activity.nativeAndroid.callFromGame("ReqGetUserName", "");
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(List.of("40:0:" + (80 * 1136 / size.x) + ":0:"), sent("ResSafeInsetTop"));

        // Of these angles, only 90 and 270 reach the game; -1, 0, 45 and 180 send nothing.
        for (int orientation : new int[] {-1, 0, 45, 90, 180, 270}) {
            activity.myOrientation.onOrientationChanged(orientation);
        }
        assertEquals(List.of("90", "270"), sent("ResOrientationChange"));
        assertTrue(MainActivity.getStatusBarHeight(activity.getResources()) > 0);
    }

    @Test
    public void bytesToHexGivesTwoLowercaseDigitsPerByte() {
        // Bytes are read as unsigned and padded to two digits. 0xFF gives ff, 0x80 gives 80, 0x0A
        // gives 0a, and an empty array gives an empty string.
        assertEquals("0aff80", MainActivity.bytesToHex(new byte[] {0x0A, (byte) 0xFF, (byte) 0x80}));
        assertEquals("", MainActivity.bytesToHex(new byte[0]));
    }
}
