/*
 * Keeps downloaded pages as files under the "dallero" folder in the app's cache directory, with
 * each file name derived from its URL. save fetches the URL through AdHelper.read and writes the
 * bytes, and get returns the file only if it exists.
 */
package com.dallero.sdk.data;

import android.content.Context;

import com.dallero.sdk.core.AdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies of downloaded pages, one file per URL in the app's cache folder.
 */
public class FileCache {

    /** The cached copy of the URL, or null when there is none. */
    public static File get(Context context, String url) {
        File file = fileOf(context, url);
        // Returns null both when no file exists and when the path is not a regular file.
        return file.isFile() ? file : null;
    }

    /** Downloads the URL into the cache (blocking; run it off the main thread). */
    public static void save(Context context, String url) throws IOException {
        byte[] body = AdHelper.read(url);
        // A 404 saves nothing, so get stays null and a later config tries again.
        if (body == null) {
            return;
        }
        File file = fileOf(context, url);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private static File fileOf(Context context, String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        return new File(new File(context.getCacheDir(), "dallero"), Integer.toHexString(url.hashCode()) + "_" + name);
    }
}
