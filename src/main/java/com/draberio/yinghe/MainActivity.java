/*
 * Hosts a landscape game in the Egret native runtime behind a channel SDK login. onCreate picks
 * channel and platform IDs from the SDK's channel name, configures the runtime and shows a login
 * background; tapping it opens SDK login. On success the SDK listener calls linkGame, which builds
 * the game URL from user ID, token, top safe inset and IDs, initializes the runtime and swaps the
 * content view to it. When the game calls ReqGetUserName, the activity returns the safe insets and
 * starts reporting 90 or 270 degree rotations. Lifecycle, result, permission and focus callbacks
 * are forwarded to ChannelSdkContext.
 */
package com.draberio.yinghe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;
import com.sh.utils.MessageDialog;
import com.shjuhe.sdk.ChannelSdk;
import com.shjuhe.sdk.ChannelSdkContext;
import com.shjuhe.sdk.ChannelSdkListener;
import com.shjuhe.sdk.SdkFunction;
import com.shjuhe.sdk.callback.ExitListener;

import java.util.HashMap;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Acts as its own click listener so the login background view can route taps to onClick.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    public final String TAG = "MainActivity";
    /**
     * Created in onCreate but only initialized in linkGame with the game URL; the exit dialog
     * null-checks it before exitGame.
     */
    public EgretNativeAndroid nativeAndroid;
    private Bundle savedInstanceState;

    /**
     * Both are filled from the SDK's login data on login success and placed in the game URL;
     * userid also decides whether the exit dialog calls exitGame.
     */
    public String token;
    public String userid;

    private RelativeLayout btnLogin;
    private Activity mActivity;
    private static boolean isFront;


    /**
     * Safe-area insets in pixels, zero until getCutoutInfor sets them; screenTopMargin goes into
     * the game URL, and all four go to the game through ResSafeInsetTop.
     */
    public int screenTopMargin = 0;
    private int screenBottomMargin = 0;
    private int screenleftMargin = 0;
    private int screenrightMargin = 0;
    //屏幕旋转监听器
    public OrientationEventListener myOrientation;


    /**
     * Set again in startGame; the SDK listener uses it for toasts, where this would mean the
     * anonymous listener.
     */
    private Context mContext = this;

    /**
     * Defaults kept when setChannel_platformID gets a channel name it does not list.
     */
    public int channelID = 612;
    public int platformID = 17;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so that the IDs later put into linkGame's URL are the channel-specific ones.
        setChannel_platformID();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Hides the status and navigation bars and lays content out behind them so the game can
        // use the whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        APPVersion.ins.init(this);
        MessageDialog.ins.init(getApplicationContext());
        nativeAndroid = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0 the method returns after the toast, so startGame never runs: no
        // login screen and no SDK init.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // Configured here, ahead of the initialize call that linkGame makes only after a login
        // succeeds.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;
        nativeAndroid.config.preloadPath = APPConfig.ins.getAPP_preloadPath();

        startGame();
    }

    /////channelid...
    private void setChannel_platformID() {
        // Each listed name sets platformID to 16 or 17 and a distinct channelID from 607 to 622;
        // the first case, for example, gives 16 and 607. Any unlisted name hits default and keeps
        // 612 and 17, which one listed case also sets.
        String channelName = SdkFunction.getChannelName();
        Log.d(TAG, "channelName_" + channelName);
        switch (channelName) {
            case "oppo"://oppo
                platformID = 16;
                channelID = 607;
                break;
            case "vivo"://vivo
                platformID = 16;
                channelID = 608;
                break;
            case "huawei"://huawei
                platformID = 16;
                channelID = 609;
                break;
            case "leidian"://leidian
                platformID = 16;
                channelID = 610;
                break;
            case "honor"://HONOR
                platformID = 16;
                channelID = 615;
                break;
            case "xiaomi"://xiaomi
                platformID = 17;
                channelID = 611;
                break;
            case "uc"://uc
                platformID = 17;
                channelID = 612;
                break;
            case "yyb"://yyb
                platformID = 17;
                channelID = 613;
                break;
            case "mumu"://mumu
                platformID = 17;
                channelID = 614;
                break;
            case "samsung"://samsung
                platformID = 17;
                channelID = 616;
                break;
            case "meizu"://meizu
                platformID = 17;
                channelID = 617;
                break;
            case "lenovo"://lenovo
                platformID = 17;
                channelID = 618;
                break;
            case "coolpad"://coolpad
                platformID = 17;
                channelID = 619;
                break;
            case "nubia"://nubia
                platformID = 17;
                channelID = 620;
                break;
            case "wankat"://wankat
                platformID = 17;
                channelID = 621;
                break;
            case "youxifan"://youxifan
                platformID = 17;
                channelID = 622;
                break;

            default:
                break;

        }
    }

    private void startGame() {
        // The activity references are stored before the SDK starts, and the login background is
        // shown before the SDK is initialized.
        mContext = this;
        mActivity = this;
        showLoginBg();
        initSDK(); //初始化渠道SDK
    }

    private void initSDK() {
        // Switches on the SDK's result code; codes not listed are ignored. On success the token
        // and uid are read before linkGame so they reach the URL; logout and account switch call
        // showLoginBg, which replaces whatever content view is shown, including the game.
        ChannelSdkContext.init(this, new ChannelSdkListener() {
            @Override
            public void onResult(int i, String s, HashMap<String, Object> map) {

                switch (i) {
                    case 0:   //登录成功
                        Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "登陆成功");
                        token = (String) SdkFunction.getLoginData().get("token");
                        userid = (String) SdkFunction.getLoginData().get("uid");
                        //登录成功后调用此方法，调用后传入渠道相关信息并显示游戏画面
                        linkGame();
                        break;
                    case 1:   //登录失败
                        Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:   //登录取消
                        Toast.makeText(mContext, "登录取消", Toast.LENGTH_SHORT).show();
                        break;
                    case 7:   //登出
                        showLoginBg();
                        break;
                    case 10:  //切换账号
                        Log.d(TAG, "切换账号");
                        showLoginBg();
                        break;
                }
            }
        });
        // Called after the listener is installed by ChannelSdkContext.init.
        ChannelSdk.getInstance().initMainActivity(this);
    }

    /**
     * 显示登录背景
     */
    public void showLoginBg() {
        Log.d(TAG, "showLoginBg: 1");
        // Posted with runOnUiThread because it is also called from the SDK listener, while
        // setContentView and findViewById need the UI thread. Each call inflates the layout again
        // and binds the click listener to the new R.id.bg view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.setContentView(R.layout.activity_launcher);
                btnLogin = MainActivity.this.findViewById(R.id.bg);
                btnLogin.setOnClickListener(MainActivity.this);
            }
        });
    }

    public void linkGame() {
        // On API 28 and above this only installs an insets listener, so margins change when insets
        // are dispatched; safeTop below takes whatever screenTopMargin holds at this moment.
        getCutoutInfor();

        Log.d(TAG, "linkGame: " + userid);
        Log.d(TAG, "linkGame: token received " + (token != null));
        Log.d(TAG, "linkGame: platformID" + platformID);
        Log.d(TAG, "linkGame: channelID" + channelID);
        // Values are concatenated as they are, and channelID is sent twice, as qudao and as
        // channel; with userid u1, token t, top 0, platform 17 and channel 612 the query ends in
        // platformId=17&qudao=612&channel=612.
        String propInfo = APPConfig.ins.getAPP_gameUrl()
                + "?userid=" + userid
                + "&token=" + token
                + "&safeTop=" + screenTopMargin
                + "&ingameVersion=" + APPVersion.ins.getIngameVersion()
                + "&platformId=" + platformID
                + "&qudao=" + channelID
                + "&channel=" + channelID
        ;

        // If the runtime rejects the URL, the login background stays on screen and no external
        // interfaces are registered.
        if (!nativeAndroid.initialize(propInfo)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        Log.d(TAG, "linkGame: start game");
        // The ReqGetUserName handler and message manager are set up before the runtime's root
        // frame layout becomes the content view.
        setExternalInterfaces();
        MessageManager.ins.initMsgs(this);
        setContentView(nativeAndroid.getRootFrameLayout());
    }

    @Override
    public void onClick(View v) {
        // Only the login background id is handled; the tap opens SDK login, whose result arrives
        // in the listener from initSDK.
        switch (v.getId()) {
            case R.id.bg:
                SdkFunction.login(MainActivity.this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key uses the channel's own exit dialog when the SDK reports one, otherwise a
        // local confirm dialog; the method returns false in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SdkFunction.isChannelExit()) {
                Log.d(TAG, "onKeyDown: sdk exit");
                SdkFunction.exit(new ExitListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm finishes the activity and exits the process; cancel leaves
                        // everything as it is.
                        mActivity.finish();
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                Log.d(TAG, "onKeyDown: game exit");
                new AlertDialog.Builder(this).setMessage("确定退出游戏吗").setNegativeButton("                 取消                 ", null).setPositiveButton("                 确认                 ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                        // exitGame runs only when login data supplied a user ID and the runtime
                        // object exists.
                        if (userid != null) {
                            if (nativeAndroid != null) {
                                nativeAndroid.exitGame();
                            }
                        }
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).show();
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        // Like each lifecycle, result and permission override below, this calls super first and
        // then passes the same arguments to ChannelSdkContext.
        super.onStart();

        ChannelSdkContext.onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ChannelSdkContext.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ChannelSdkContext.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ChannelSdkContext.onNewIntent(this, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        ChannelSdkContext.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ChannelSdkContext.onDestroy(this);
        // Stops the rotation listener created by the ReqGetUserName handler; it stays null if the
        // game never made that call.
        if (myOrientation != null) {
            myOrientation.disable();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        ChannelSdkContext.onRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ChannelSdkContext.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ChannelSdkContext.onSaveInstanceState(this, outState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ChannelSdkContext.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first; masking with 0xFF stops sign
     * extension, so byte -85 gives v 171, digits a and b, and output ab. An empty array gives a
     * zero-length result.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        ChannelSdkContext.startActivityForResult(this, intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        // super runs first, so the SDK is told about the intent only after it was dispatched.
        super.startActivity(intent);

        ChannelSdkContext.startActivity(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ChannelSdkContext.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ChannelSdkContext.onWindowFocusChanged(this, hasFocus);
    }

    //获取安全区域
    public void getCutoutInfor() {
        // On API 28 and above, margins are set later by an insets listener; older versions take
        // the status-bar height as top, set bottom to zero and leave left and right unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    if (insets == null) {
                        return insets;
                    }

                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout == null) {
                        Log.e("notch", "无刘海");

                    } else {

                        List<Rect> rects = displayCutout.getBoundingRects();

                        // A cutout with no bounding rectangles leaves the margins at their earlier
                        // values; otherwise all four safe insets are copied.
                        if (rects == null || rects.size() <= 0) {
                        } else {
                            Log.e(" ", "该手机有刘海");

                            screenleftMargin = displayCutout.getSafeInsetLeft();
                            screenBottomMargin = displayCutout.getSafeInsetBottom();
                            screenTopMargin = displayCutout.getSafeInsetTop();
                            screenrightMargin = displayCutout.getSafeInsetRight();
                        }
                    }
                    // Insets are returned unchanged so the rest of the view hierarchy still
                    // receives them.
                    return insets;
                }
            });
        } else {
            screenTopMargin = getStatusBarHeight(getResources());
            screenBottomMargin = 0;
        }
    }

    /**
     * ====以下是有关外部接口设置相关重写 -------------------------
     */

    public void setExternalInterfaces() {
        // Called by the game; replies with the safe insets and starts orientation tracking once,
        // since the listener is built only while myOrientation is null.
        nativeAndroid.setExternalInterface("ReqGetUserName", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // 进入游戏
                Point outPoint = new Point();
                getWindowManager().getDefaultDisplay().getRealSize(outPoint);
                // Scales the left inset to a width of 1136 from the real screen width in integer
                // math: 80 px on a 2272-px-wide screen gives 80*1136/2272 = 40.
                int liuhai = screenleftMargin * 1136 / outPoint.x;
                Log.e("进入游戏,刘海高：", "" + liuhai);

                //获取安全区域
                String safeInsets =
                        screenTopMargin + ":" +
                                screenBottomMargin + ":" +
                                liuhai + ":" +
                                screenrightMargin + ":";

                // Sends top:bottom:scaledLeft:right with a trailing colon, for example 0:0:40:0:
                // for the numbers above with zero top, bottom and right.
                nativeAndroid.callExternalInterface("ResSafeInsetTop", safeInsets);

                if (myOrientation == null) {
                    myOrientation = new OrientationEventListener(MainActivity.this) {

                        @Override
                        public void onOrientationChanged(int orientation) {
                            // reported when the device lies flat
                            if (orientation == ORIENTATION_UNKNOWN) {
                                return;
                            }
                            // Only readings 81 to 99 and 261 to 279 reach the game, as 90 and 270;
                            // the bands around 0 and 180 are matched but send nothing, and any
                            // other angle, including exactly 10, 80 or 350, returns early. Each
                            // reading inside a band sends the value again.
                            if (orientation > 350 || orientation < 10) {
                                //0度：0
                            } else if (orientation > 80 && orientation < 100) {
                                //90度：1
                                nativeAndroid.callExternalInterface("ResOrientationChange", 90 + "");
                            } else if (orientation > 170 && orientation < 190) {
                                //180度：2

                            } else if (orientation > 260 && orientation < 280) {
                                //270度：3
                                nativeAndroid.callExternalInterface("ResOrientationChange", 270 + "");
                            } else {
                                return;
                            }
                        }
                    };
                    // Enabled right after creation; onDestroy disables it.
                    myOrientation.enable();
                }
            }
        });
    }


    public static int getStatusBarHeight(Resources resources) {
        // Looks up the platform's status_bar_height dimension by name in the android package and
        // returns it in pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);

    }

}
