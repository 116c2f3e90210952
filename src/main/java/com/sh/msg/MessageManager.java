/*
 * Connects the game's script layer, through the Egret native bridge, to Android and to the SDK.
 * initMsgs registers one callback per message id, and every callback funnels into handleMsg.
 * handleMsg switches on the id and sends the message on to role reporting, payment, logout,
 * support and forum pages, account cancellation, version updates, the clipboard or the browser.
 * Replies travel back through sendMsg. initMsgs must be called before anything else, because it
 * sets the activity and bridge fields that every handler uses.
 */
package com.sh.msg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.draberio.yinghe.MainActivity;
import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.utils.GameTool;
import com.sh.utils.MessageDialog;
import com.sh.utils.VersionTool;
import com.shjuhe.GameFunction;
import com.shjuhe.sdk.R;
import com.shjuhe.sdk.SdkFunction;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {

    /**
     * Set by initMsgs; each handler uses it for context, string resources and starting activities.
     */
    public MainActivity mainBaseActivity;

    public EgretNativeAndroid nativeAndroid;
    /**
     * Set to true each time a non-empty remote version request is handed to VersionTool.
     */
    public boolean updateState = true;
    private boolean isCreateRole = false;
    public static MessageManager ins = new MessageManager();

    private void addCallBack(final String msgId) {
        // The callback goes to the static ins rather than to this object, so the ids only reach a
        // handler when initMsgs was called on ins.
        nativeAndroid.setExternalInterface(msgId, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                MessageManager.ins.handleMsg(msgId, message);
            }
        });
    }

    public void sendMsg(final String type, String msg) {
        // A null message goes out as an empty string.
        msg = (msg == null) ? "" : msg;
        nativeAndroid.callExternalInterface(type, msg);
    }

    public void initMsgs(MainActivity mainActivity) {
        mainBaseActivity = mainActivity;
        // The bridge must already exist on the activity, since every addCallBack below registers
        // on it.
        nativeAndroid = mainBaseActivity.nativeAndroid;

        addCallBack("sendToNative");
        addCallBack("@onState");
        addCallBack("@onError");
        addCallBack("@onJSError");
        addCallBack("1004"); // 角色信息上报
        addCallBack("1005");
        addCallBack("1001");
        addCallBack("1002");
        addCallBack("1007");
        addCallBack("10001");
        addCallBack("10002");
        addCallBack("ReqGetVersion");
        addCallBack("1003");
        addCallBack("1009");
        addCallBack("1011");
        addCallBack("1012");
        addCallBack("1025");//清除所有缓存
        addCallBack("Res_open_keFu");
        addCallBack("Res_open_haoPing");
        addCallBack("Res_cancellation");
        addCallBack("Res_cancelPrivacy");
        addCallBack("1026");
    }

    /**
     * Returns null, not an exception, when the text isn't valid JSON.
     */
    private JSONObject getJsonObj(String jsonStr) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    private void handleMsg(String type, String msg) {
        // Ids without a case are dropped silently, and "1002" is registered but does nothing.
        switch (type) {
            case "sendToNative":
            case "@onState":
            case "@onError":
            case "@onJSError":
                GameTool.ins.Log("Get " + type + ": " + msg, 0);
                break;
            case "1001":// 上报角色
                // The role-report type codes map as 1001 to 3 ("start"), 1004 to 2 ("create") and
                // 1005 to 4 ("upgrade").
                submitExtendData(3, msg);
                break;
            case "1002":
                break;
            case "1003":// leaveGame
                handleReq_apiLeaveGame();
                break;
            case "1004":// 创建
                submitExtendData(2, msg);
                break;
            case "1005":// 升级
                submitExtendData(4, msg);
                break;
            case "1007":
                handleReq_apiPay(msg);
                break;
            case "10001":
                handleReqResourceUrlLog(msg);
                break;
            case "10002":
                GameTool.ins.printNativePath();
                break;
            case "ReqGetVersion":
                handlerReqGetVersion(msg);
                break;
            case "1009":
                handlerReqLoadinGame(msg);
                break;
            case "1011":
                handleCopy(msg);
                break;
            case "1012":
                // The message is treated as a URI and opened with whatever app handles ACTION_VIEW
                // for it.
                Uri uri = Uri.parse(msg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mainBaseActivity.startActivity(intent);
                break;
            case "1025":
                VersionTool.ins.clearAllVersion();
                break;
            case "Res_open_keFu":
                openKefuUI(msg);
                break;
            case "Res_open_haoPing":
                openHaoPingUI(msg);
                break;
            case "Res_cancellation":
                openCancellation(msg);
                break;
            case "Res_cancelPrivacy":
                cancelPrivacy();
                break;
            case "1026":
                handleReq_getCDNUrl(msg);
                break;
        }
    }


    private void handlerReqLoadinGame(String msg) {
        String ingameVersion = APPVersion.ins.getIngameVersion();
        // A version update starts only when the requested in-game version differs from the current
        // one.
        if (!ingameVersion.equals(msg)) {
            VersionTool.ins.handleInGameVersion(msg);
        }
    }

    private void handlerReqGetVersion(String msg) {
        System.out.println("所选版本:" + msg);
        // The alert and the reply don't stop the steps below, so version handling still goes
        // ahead.
        if (APPConfig.ins.getIsNeedLoadNewAPP()) {
            MessageDialog.ins.ShowAlert("请下载最新游戏客户端");
            int oldBaseVersion = APPConfig.ins.getIntByBase("baseVersion");
            int baseVersion = APPConfig.ins.getInt("baseVersion");
            // Example: stored baseVersion 5 and bundled 3 send "5_3".
            String str = baseVersion + "_" + oldBaseVersion;
            sendMsg("ResNeedLoadNewAPP", str);
        }
        // An empty version string ends the request at once with "ResVersionFinish"; any other
        // string starts the remote version update.
        if (msg.equalsIgnoreCase("")) {
            ins.sendMsg("ResVersionFinish", "版本号空的");
        }
        else {
            this.updateState = true;
            VersionTool.ins.handleRemoteVersion(msg);
        }
    }

    private void handleReqResourceUrlLog(String msg) {
        try {
            // All three keys are required: if any is missing the JSONException stops the method
            // and nothing is logged.
            JSONObject jsonObject = new JSONObject(msg);
            String roleName = jsonObject.getString("roleName");
            String level = jsonObject.getString("level");
            String url = jsonObject.getString("url");
            GameTool.ins.Log(roleName + "," + level + "," + url, 100);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void handleReq_apiPay(String msg) {
        try {
            // Every field read below is required, so one missing or wrongly typed field cancels
            // the payment; the error is only printed.
            JSONObject jsonObject = new JSONObject(msg);
            int rmb = jsonObject.getInt("rmb");
            int level = jsonObject.getInt("level");
            String productName = jsonObject.getString("name");
            // The value is thrown away, but the call still makes "desc" a required field.
            jsonObject.getString("desc");
            String sid = jsonObject.getString("sid");
            String roleId = jsonObject.getString("roleId");
            String serverName = jsonObject.getString("serverName");
            String roleName = jsonObject.getString("roleName");
            String productId = jsonObject.getString("id");
            String orderId = jsonObject.getString("orderId");
            Log.d("", "handleReq_apiPay: " + productId);
            // Example: roleId "7", productId "p1" and sid "2" give "7_p1_2".
            String extend = roleId + "_" + productId + "_" + sid;

            Map<String, Object> params = new HashMap<>();
            params.put("role_id", roleId);//角色ID
            params.put("server_id", sid);//服务器id
            params.put("order", orderId);//订单id
            params.put("amount", rmb);//充值金额
            params.put("product_id", productId);//商品ID
            params.put("role_name", roleName);//角色名
            params.put("server_name", serverName);//服务器名称
            params.put("product_name", productName);//商品名字
            params.put("extend", extend);//透传参数
            params.put("level", level);//角色等级
            // The notify address ends with the activity's channel ID.
            params.put("notify_url", "https://pay.game.example/pay/" + mainBaseActivity.channelID);//通知地址
            SdkFunction.pay(params);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the whole message as plain text to the system clipboard, replacing what was there.
     */
    private void handleCopy(String msg) {
        System.out.println("所选版本:" + msg);
        ClipboardManager cm = (ClipboardManager) mainBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("Label", msg));

    }

    /**
     * Turns a role event from the game into the SDK's role report; sdkType picks both the report
     * type and which fields are read from msg.
     */
    private void submitExtendData(final Integer sdkType, String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String sid;
            // The text "null" for sid is replaced by server "1"; a missing sid key still throws
            // and stops the report.
            if ("null".equals(jsonObject.getString("sid"))) {
                sid = "1";
            }
            else {
                sid = jsonObject.getString("sid");// 区服id
            }
            String roleName;
            if (sdkType == 1) {
                roleName = "null";
            }
            else {
                roleName = jsonObject.getString("roleName");
            }
            String level;
            // A newly created role (type 2) is always reported at level "0", whatever the message
            // says.
            if (sdkType == 1 || sdkType == 2) {
                level = "0";
            }
            else {
                level = jsonObject.getString("level");
            }
            String roleId;
            if (sdkType == 1) {
                roleId = "0";
            }
            else {
                roleId = jsonObject.getString("roleId");
            }
            String serverName = jsonObject.getString("serverName");

            String sdkTypeName = "";
            if (sdkType == 1) {
                sdkTypeName = "";
            }
            else if (sdkType == 2) {
                sdkTypeName = "create";
            }
            else if (sdkType == 3) {
                sdkTypeName = "start";
            }
            else if (sdkType == 4) {
                sdkTypeName = "upgrade";
            }
            // Only types 2, 3 and 4 get a name, so type 1 and any other value return here and
            // report nothing.
            if (sdkTypeName == "") {
                return;
            }
            Log.i("sdkTypeName", "submitExtendData: " + sdkType);
            Log.i("sdkTypeName", "submitExtendData: " + sdkTypeName);

            Map<String, Object> params = new HashMap<>();
            params.put("server_id", sid);
            Log.i("sdkTypeName", "submitExtendData:sid " + sid);
            params.put("server_name", serverName);// 上报服务器的名字
            Log.i("sdkTypeName", "submitExtendData:serverName " + serverName);
            params.put("role_id", roleId);// 上报角色id
            Log.i("sdkTypeName", "submitExtendData:rolename " + roleName);
            params.put("role_name", roleName);// 上报角色名称
            params.put("level", level);// 上报角色等级
            Log.i("sdkTypeName", "submitExtendData:rolelevel " + level);
            // The fields from here on are fixed values; only server, role, level and type come
            // from the message.
            params.put("balanceid", 0);// 上报账户id
            params.put("balancename", "null");// 上报账户名称
            params.put("balancenum", "0");// 上报账户余额
            params.put("vip", 0);// VIP等级
            params.put("power", "0");// 玩家战力
            params.put("gender", "0");// 上报角色性别
            params.put("professionid", "0");// 上报职业id
            params.put("profession", "null");// 上报职业
            params.put("turn_level", "0");// 上报玩家的转生等级
            params.put("type", sdkTypeName);// 上报类型
            Log.i("sdkTypeName", "submitExtendData:sdkTypeName " + sdkTypeName);
            params.put("partyid", 0);// 上报角色公会/帮派Id
            params.put("partyname", "null");// 上报角色公会/帮派

            SdkFunction.uploadRole(params);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void handleReq_apiLeaveGame() {
        // Ends the session through the SDK's logout; the message body isn't read.
        SdkFunction.logout();

    }

    private void openKefuUI(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // The four keys are required; the support page gets level, server name and the app's
            // name as a JSON string, with vip fixed at "0".
            String level = jsonObject.getString("level");
            String server_name = jsonObject.getString("server_name");
            String uid = jsonObject.getString("ouid");
            String user_name = jsonObject.getString("user_name");
            try {
                JSONObject param = new JSONObject();
                param.put("game_name", mainBaseActivity.getString(R.string.app_name));
                param.put("level", level);
                param.put("vip", "0");
                param.put("server_name", server_name);
                SdkFunction.startChatWeb(mainBaseActivity, param.toString(), uid, user_name);

            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openHaoPingUI(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // "level" and "ouid" are read only so that they must be present; neither value is
            // passed on.
            jsonObject.getString("level");
            String server_name = jsonObject.getString("server_name");
            jsonObject.getString("ouid");
            String user_name = jsonObject.getString("user_name");
            String user_id = jsonObject.getString("user_id");
            String game_name = mainBaseActivity.getString(R.string.app_name);

            GameFunction.INSTANCE.openForum(mainBaseActivity,game_name,user_id,user_name,server_name);


        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openCancellation(String msg) {
        // Logout happens before msg is parsed, so the user is logged out even if the cancellation
        // request can't be built.
        SdkFunction.logout();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String user_id = jsonObject.getString("user_id");// 注销参数
            String user_name = jsonObject.getString("user_name");// 注销参数
            String server_id = jsonObject.getString("server_id");// 注销参数
            String server_name = jsonObject.getString("server_name");// 注销参数
            String level = jsonObject.getString("level");// 注销参数
            String ext = jsonObject.getString("ext");// 注销参数

            try {
                JSONObject param = new JSONObject();
                param.put("uid", user_id);
                param.put("role_name", user_name);
                param.put("server_id", server_id);
                param.put("server_name", server_name);
                param.put("level", level);
                param.put("extend", ext);
                SdkFunction.openCancellation(mainBaseActivity, param);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void cancelPrivacy() {

        try {
            // Resets the stored agreement flag to "0"; apply saves in memory at once and writes to
            // disk in the background.
            mainBaseActivity.getSharedPreferences("conf", Context.MODE_PRIVATE).edit()
                    .putString("ProtectionAgreement","0").apply();
            // The short pause comes before the process is killed; any exception in these steps is
            // swallowed without a trace.
            Thread.sleep(100);
            VersionTool.ins.clearAllVersion();
            mainBaseActivity.finish();
            System.exit(0);

        }
        catch (Exception exception) {}
    }

    private void handleReq_getCDNUrl(String msg) {
        // Null or empty messages leave the current CDN setting unchanged; otherwise the value
        // overrides "zipServer" from then on.
        if (msg != null && msg.length() > 0) {
            System.out.println("=====> CD Call");
            APPConfig.ins.setCdnUrlStr(msg);
        }
    }

}
