/*
 * Runs VersionTool's update path end to end against a local HTTP server. The server serves a
 * one-file zip as /2.zip, answers 404 for anything else and counts every request. Each test logs
 * in and points zipServer at the server with interface 1026. It then asks for versions with
 * ReqGetVersion and waits for the background thread's ResVersionFinish answer.
 */
package com.sh.utils;

import static com.draberio.yinghe.Start.launch;
import static com.draberio.yinghe.Start.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draberio.yinghe.MainActivity;
import com.draberio.yinghe.R;
import com.draberio.yinghe.Start;
import com.sh.data.APPConfig;
import com.sh.msg.MessageManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionToolTest {

    private MainActivity activity;
    private HttpServer server;
    /**
     * Incremented on the server's handler thread and read by the test thread, hence atomic.
     */
    private final AtomicInteger downloads = new AtomicInteger();

    @Before
    public void serveVersion2() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("js/main.js"));
            out.write("game".getBytes(StandardCharsets.UTF_8));
        }
        final byte[] body = zip.toByteArray();
        // Port 0 lets the system choose a free port, which is read back when the CDN URL is set.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/2.zip");
            // A length of -1 tells HttpServer there is no body, so the 404 goes out empty.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? body : new byte[0]);
            }
        });
        server.start();
        activity = launch();
        activity.findViewById(R.id.bg).performClick();
        game("1026", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // APPConfig.ins outlives the test, so the override pointing at this server is cleared.
        APPConfig.ins.setCdnUrlStr("");
    }

    private void game(String name, String message) {
        Start.game(activity, name, message);
    }

    /** Asks for version and waits for the game's ResVersionFinish answer. */
    private String getVersion(String version) throws InterruptedException {
        // Counting the answers first lets the wait see a new answer even when its text repeats an
        // earlier one.
        int answers = sent("ResVersionFinish").size();
        game("ReqGetVersion", version);
        // Polls up to 100 times at 50 ms, five seconds in all, because the download runs off the
        // main thread. On timeout, the latest earlier answer is returned.
        for (int i = 0; i < 100 && sent("ResVersionFinish").size() == answers; i++) {
            Thread.sleep(50);
        }
        List<String> finished = sent("ResVersionFinish");
        return finished.get(finished.size() - 1);
    }

    @Test
    public void versionIsDownloadedOnceAndUnpacked() throws Exception {
        assertEquals("2", getVersion("2"));
        File gameDir = new File(APPConfig.ins.getAPP_gameDir());
        assertEquals("game", FileTool.readFile(gameDir + "/js/main.js"));
        JSONObject config = new JSONObject(FileTool.readFile(gameDir + "/config"));
        assertEquals("2", config.getString("version"));
        // baseVersion 1 from the bundled config survives when the new version is stamped in.
        assertEquals(1, config.getInt("baseVersion"));
        // The second request matches the stamped version and answers without a download, so the
        // server counts just one request.
        assertEquals("2", getVersion("2"));
        assertEquals(1, downloads.get());
    }

    @Test
    public void missingVersionAnswersWithError() throws Exception {
        String answer = getVersion("3");
        assertTrue(answer, answer.contains("HTTP 404"));
        // A failed download clears updateState and leaves no local config written.
        assertFalse(MessageManager.ins.updateState);
        assertFalse(new File(APPConfig.ins.getAPP_gameDir() + "config").exists());
        // An empty version gets a fixed answer instead of a download error.
        assertEquals("版本号空的", getVersion(""));
    }

    @Test
    public void inGameVersionGoesIntoNextUrlAndClearForgetsAll() throws Exception {
        getVersion("2");
        // 1009 stores 7 as the in-game version, 1003 leaves the game, and the next tap's URL
        // carries it.
        game("1009", "7");
        game("1003", "");
        activity.findViewById(R.id.bg).performClick();
        assertTrue(activity.nativeAndroid.url, activity.nativeAndroid.url.contains("&ingameVersion=7&"));
        // 1025 clears everything: the preload folder is removed, the in-game version is emptied,
        // and version 2 must be fetched again, for two downloads in all.
        game("1025", "");
        assertFalse(new File(APPConfig.ins.getAPP_preloadPath()).exists());
        game("1003", "");
        activity.findViewById(R.id.bg).performClick();
        assertTrue(activity.nativeAndroid.url, activity.nativeAndroid.url.contains("&ingameVersion=&"));
        assertEquals("2", getVersion("2"));
        assertEquals(2, downloads.get());
    }
}
