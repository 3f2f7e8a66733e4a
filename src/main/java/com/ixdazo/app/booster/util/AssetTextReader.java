/*
 * Copies an asset stream into memory in 1 KB chunks and decodes the bytes as UTF-8. close is the
 * shared quiet close that other readers, such as CpuMonitor, also use.
 */
package com.ixdazo.app.booster.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text asset, and closes streams quietly.
 */
public class AssetTextReader {

    /** The asset's whole text as UTF-8, or null when it cannot be read. */
    public static String readText(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the stream. For a non-empty buffer it never returns 0,
            // so the loop ends only there.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on success and on failure. If open itself threw, in is still null, which close
            // accepts.
            close(in);
        }
    }

    /** Closes the stream if there is one; a failure to close is ignored. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with a stream that will not close
        }
    }
}
