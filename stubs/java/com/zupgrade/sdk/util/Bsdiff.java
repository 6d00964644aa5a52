// Stand-in for the device maker's upgrade SDK patcher com.zupgrade.sdk.util.Bsdiff (not published).
// It applies a classic bsdiff patch (BSDIFF40 header) with the library io.sigpipe:jbsdiff.
package com.zupgrade.sdk.util;

import android.util.Log;

import io.sigpipe.jbsdiff.InvalidHeaderException;
import io.sigpipe.jbsdiff.Patch;

import org.apache.commons.compress.compressors.CompressorException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Bsdiff {
    private static final String TAG = "Bsdiff";

    public Bsdiff() {
    }

    /**
     * Rebuilds the new APK from the old one and a bsdiff patch. The whole old file and patch are
     * read into memory. On failure a partly written new file is deleted and the exception is
     * passed on.
     *
     * @param oldApkPath the installed APK the patch was made from
     * @param newApkPath where the rebuilt APK is written (replaced if present)
     * @param patchPath the bsdiff patch
     * @return 0 on success
     */
    public int applyPatchToOldApk(String oldApkPath, String newApkPath, String patchPath)
            throws IOException, CompressorException, InvalidHeaderException {
        byte[] oldBytes = readFile(oldApkPath);
        byte[] patchBytes = readFile(patchPath);
        File newFile = new File(newApkPath);
        boolean done = false;
        OutputStream out = new BufferedOutputStream(new FileOutputStream(newFile));
        try {
            Patch.patch(oldBytes, patchBytes, out);
            out.close();
            done = true;
        } finally {
            if (!done) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already failing; the first exception is the one passed on
                }
                if (newFile.exists() && !newFile.delete()) {
                    Log.w(TAG, "cannot delete partial " + newApkPath);
                }
            }
        }
        Log.i(TAG, "patched " + oldApkPath + " + " + patchPath + " -> " + newApkPath
                + " (" + newFile.length() + " bytes)");
        return 0;
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        long length = file.length();
        if (!file.isFile()) {
            throw new IOException("no file: " + path);
        }
        if (length > Integer.MAX_VALUE) {
            throw new IOException("file too large: " + path);
        }
        byte[] data = new byte[(int) length];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    throw new IOException("file shrank while reading: " + path);
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
