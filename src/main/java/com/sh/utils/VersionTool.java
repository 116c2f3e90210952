/*
 * Brings the unpacked game files to the version the game asks for. If the loaded config already
 * names that version, it answers at once. Otherwise a background thread downloads version.zip from
 * zipServer into the preload folder, unzips it over the game folder, stamps the version and writes
 * the config to gameDir. The game always gets ResVersionFinish, carrying the version or the
 * exception text. clearAllVersion wipes the preload folder and the in-game version, then
 * re-initialises the config.
 */
package com.sh.utils;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionTool {

    public static VersionTool ins = new VersionTool();

    public void handleRemoteVersion(final String version) {
        // A repeat request for the version already stamped into the config answers without any
        // download.
        if (version.equals(APPConfig.ins.configJSON.optString("version"))) {
            MessageManager.ins.sendMsg("ResVersionFinish", version);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = version;
                File zip = new File(APPConfig.ins.getAPP_preloadPath(), version + ".zip");
                try {
                    download(APPConfig.ins.getString("zipServer") + version + ".zip", zip);
                    FileTool.unzip(zip, APPConfig.ins.getAPP_gameDir());
                    APPConfig.ins.reload();
                    APPConfig.ins.setString("version", version);
                    FileTool.writeFile(APPConfig.ins.getAPP_gameDir() + "config", APPConfig.ins.getJSON2Str());
                } catch (IOException e) {
                    GameTool.ins.Log("update " + version + " failed: " + e, 0);
                    // A failure clears updateState, and the answer carries the exception text
                    // instead of the version.
                    MessageManager.ins.updateState = false;
                    result = e.toString();
                } finally {
                    // The zip is removed whether or not the update worked, so only the unpacked
                    // files remain.
                    zip.delete();
                }
                MessageManager.ins.sendMsg("ResVersionFinish", result);
            }
        }).start();
    }

    private void download(String url, File to) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException, which handleRemoteVersion reports
            // back to the game.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                FileTool.copy(in, to);
            }
        } finally {
            connection.disconnect();
        }
    }

    public void handleInGameVersion(String version) {
        APPVersion.ins.setIngameVersion(version);
    }

    public void clearAllVersion() {
        FileTool.delete(new File(APPConfig.ins.getAPP_preloadPath()));
        APPVersion.ins.setIngameVersion("");
        // back to the bundled config, now that the local one is gone
        APPConfig.ins.init(MessageManager.ins.mainBaseActivity);
    }
}
