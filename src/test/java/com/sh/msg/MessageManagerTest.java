/*
 * Robolectric tests of how the app answers the game's calls after login: logging, role reports,
 * pay, clipboard and links, service, forum and cancellation pages, the CDN override and config
 * loading. Each test clears the CDN override, launches, logs in and calls the game through
 * Start.game. Effects are checked through ChannelSdk and GameTool log lines, the log file, toasts
 * and Start.sent.
 */
package com.sh.msg;

import static com.draberio.yinghe.Start.launch;
import static com.draberio.yinghe.Start.logged;
import static com.draberio.yinghe.Start.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.draberio.yinghe.MainActivity;
import com.draberio.yinghe.R;
import com.draberio.yinghe.Start;
import com.sh.data.APPConfig;
import com.sh.utils.FileTool;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    private MainActivity activity;

    @Before
    public void launchAndLogIn() {
        // APPConfig.ins outlives a test, so an override set by another test is cleared before
        // launch.
        APPConfig.ins.setCdnUrlStr("");
        activity = launch();
        activity.findViewById(R.id.bg).performClick();
    }

    private void game(String name, String message) {
        Start.game(activity, name, message);
    }

    @Test
    public void gameLogsGoToLogcatAndLogFile() {
        game("@onJSError", "boom");
        game("10001", "{\"roleName\":\"ann\",\"level\":\"3\",\"url\":\"a.png\"}");
        game("10001", "not json");
        game("10002", "");
        // Only the error text and the valid 10001 report produce bracketed lines. Invalid JSON and
        // 10002 add none, and 10001's fields appear at level 100 as roleName,level,url.
        assertEquals(List.of("[0] Get @onJSError: boom", "[100] ann,3,a.png"), logged("GameTool", "["));
        assertEquals("[0] Get @onJSError: boom\n[100] ann,3,a.png\n",
                FileTool.readFile(APPConfig.ins.getAPP_logPath() + "game.log"));
        // Exactly one gameDir line is logged under GameTool, carrying APPConfig's game folder.
        assertEquals(List.of("gameDir: " + APPConfig.ins.getAPP_gameDir()), logged("GameTool", "gameDir"));
    }

    @Test
    public void roleReportsReachSdk() {
        // Role fields shared by the three calls, each of which prefixes its own sid.
        String role = "\"roleName\":\"ann\",\"level\":\"9\",\"roleId\":\"r1\",\"serverName\":\"s\"}";
        game("1001", "{\"sid\":\"null\"," + role);
        game("1004", "{\"sid\":\"4\"," + role);
        game("1005", "{\"sid\":\"5\"," + role);
        List<String> reports = logged("ChannelSdk", "uploadRole");
        assertEquals(3, reports.size());
        // A sid of the string "null" is reported as server 1. The create report carries level 0
        // even though the role says 9, while start and upgrade keep 9.
        assertTrue(reports.get(0), reports.get(0).matches(".*server_id=1,.*type=start.*") && reports.get(0).contains("level=9"));
        assertTrue(reports.get(1), reports.get(1).matches(".*server_id=4,.*type=create.*") && reports.get(1).contains("level=0"));
        assertTrue(reports.get(2), reports.get(2).matches(".*server_id=5,.*type=upgrade.*") && reports.get(2).contains("level=9"));
    }

    @Test
    public void payIsAnsweredUnpaidAndGameStays() {
        game("1007", "{\"rmb\":6,\"level\":9,\"name\":\"gems\",\"desc\":\"d\",\"sid\":\"2\",\"roleId\":\"r1\","
                + "\"serverName\":\"s\",\"roleName\":\"ann\",\"id\":\"p6\",\"orderId\":\"o1\"}");
        List<String> pays = logged("ChannelSdk", "pay");
        assertEquals(1, pays.size());
        // extend joins roleId, product id and sid with underscores, so r1, p6 and 2 give r1_p6_2.
        // The logged pay line ends with the result unpaid.
        assertTrue(pays.get(0), pays.get(0).contains("extend=r1_p6_2") && pays.get(0).endsWith(": unpaid"));
        // The notify URL ends with channel id 612, from a launch without the channel property.
        assertTrue(pays.get(0), pays.get(0).contains("notify_url=https://pay.game.example/pay/612"));
        // An unpaid result leaves the player in the game, with no login background.
        assertNull(activity.findViewById(R.id.bg));
    }

    @Test
    public void clipboardAndUrl() {
        game("1011", "code-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        game("1012", "https://forum.example/");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://forum.example/", opened.getDataString());
        // Opening a link starts a VIEW activity and also adds one line to the SDK log.
        assertEquals(1, logged("ChannelSdk", "startActivity https://forum.example/").size());
    }

    @Test
    public void serviceForumAndCancellationGoThroughSdk() {
        game("Res_open_keFu", "{\"level\":\"9\",\"server_name\":\"s\",\"ouid\":\"u1\",\"user_name\":\"ann\"}");
        game("Res_open_haoPing", "{\"level\":\"9\",\"server_name\":\"s\",\"ouid\":\"u1\",\"user_name\":\"ann\",\"user_id\":\"u1\"}");
        game("Res_cancellation", "{\"user_id\":\"u1\",\"user_name\":\"ann\",\"server_id\":\"2\",\"server_name\":\"s\","
                + "\"level\":\"9\",\"ext\":\"x\"}");
        String chat = logged("ChannelSdk", "startChatWeb").get(0);
        // The chat page gets game info as JSON, followed by the ouid and user name. The forum gets
        // the game name, user id, user name and server name.
        assertTrue(chat, chat.contains("\"game_name\":\"Game\"") && chat.endsWith(" u1 ann"));
        assertEquals(List.of("openForum Game u1 ann s"), logged("ChannelSdk", "openForum"));
        String cancel = logged("ChannelSdk", "openCancellation").get(0);
        assertTrue(cancel, cancel.contains("\"uid\":\"u1\"") && cancel.contains("\"extend\":\"x\""));
        // Cancellation is followed by exactly one SDK logout.
        assertEquals(1, logged("ChannelSdk", "logout").size());
    }

    @Test
    public void configFromAssetAndCdnUrl() {
        // These values come from the bundled config asset, since no local config has been written
        // yet.
        assertEquals(1, APPConfig.ins.getIntByBase("baseVersion"));
        assertEquals("http://localhost:8000/", APPConfig.ins.getString("zipServer"));
        // An empty CDN URL from 1026 leaves zipServer unchanged; a non-empty one replaces it.
        game("1026", "");
        assertEquals("http://localhost:8000/", APPConfig.ins.getString("zipServer"));
        game("1026", "http://cdn.example/");
        assertEquals("http://cdn.example/", APPConfig.ins.getString("zipServer"));
    }

    @Test
    public void partlyWrittenLocalConfigGivesWayToBundled() throws Exception {
        // A config cut off mid-write cannot be parsed, so the bundled config must win and no new
        // client is requested.
        FileTool.writeFile(APPConfig.ins.getAPP_gameDir() + "config", "{\"baseVersion\":2,\"zipSer");
        // A fresh APPConfig makes the next launch read config from disk rather than keep what
        // earlier code loaded.
        APPConfig.ins = new APPConfig(); // as a new process holds it
        activity = launch();
        assertEquals("http://localhost:8000/", APPConfig.ins.getString("zipServer"));
        assertFalse(APPConfig.ins.getIsNeedLoadNewAPP());
    }

    @Test
    public void newerLocalConfigAsksForNewClient() throws Exception {
        // A local baseVersion of 2, above the bundled 1, makes the app ask for a newer client.
        FileTool.writeFile(APPConfig.ins.getAPP_gameDir() + "config", "{\"baseVersion\":2}");
        activity = launch();
        activity.findViewById(R.id.bg).performClick();
        game("ReqGetVersion", "");
        assertEquals("请下载最新游戏客户端", ShadowToast.getTextOfLatestToast());
        // ResNeedLoadNewAPP carries the local and bundled base versions as 2_1. The empty
        // requested version gets its own fixed answer.
        assertEquals(List.of("2_1"), sent("ResNeedLoadNewAPP"));
        assertEquals(List.of("版本号空的"), sent("ResVersionFinish"));
    }
}
