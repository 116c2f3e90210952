/*
 * Static file helpers. Text reads, from assets or from disk, go through readText, which buffers
 * the whole stream with pipe and decodes it as UTF-8. On failure these reads log the error and
 * return null instead of throwing. Writes and unzip send every byte through copy, which creates
 * parent folders and overwrites the target. delete removes a whole folder tree, depth first.
 */
package com.sh.utils;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileTool {

    private static final String TAG = "FileTool";

    /**
     * Callers must check for null, since an asset that cannot be opened or read is logged and
     * turned into null.
     */
    public static String readAsset(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            return readText(in);
        } catch (IOException e) {
            Log.e(TAG, "readAsset " + name + ": " + e);
            return null;
        }
    }

    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readText(in);
        } catch (IOException e) {
            Log.e(TAG, "readFile " + path + ": " + e);
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pipe(in, out);
        return out.toString("UTF-8");
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        // Copies in 8192-byte chunks until read returns -1, and leaves both streams open for the
        // caller to close.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static void writeFile(String path, String text) throws IOException {
        copy(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), new File(path));
    }

    public static void copy(InputStream in, File to) throws IOException {
        // The target needs a parent folder in its path, because getParentFile is null for a bare
        // file name.
        to.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(to)) {
            pipe(in, out);
        }
    }

    public static void unzip(File zip, String dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Each entry name is resolved under dir as given. Because copy makes parent
                // folders, files still unpack when their folder entry comes later or is missing.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                try (InputStream in = zipFile.getInputStream(entry)) {
                    copy(in, file);
                }
            }
        }
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first because File.delete fails on a non-empty folder. For a plain file,
        // listFiles returns null, so only this call runs.
        file.delete();
    }
}
