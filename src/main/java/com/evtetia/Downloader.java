package com.evtetia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads one URL into the cache folder and reports the file, or the failure, on the main thread. */
class Downloader {
    private final Context context;
    private final DownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    Downloader(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    void execute(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        file = new File(context.getCacheDir(), "evtetia-" + Integer.toHexString(url.hashCode()));
                        util.copy(connection.getInputStream(), new FileOutputStream(file));
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    util.Log("download failed: " + e);
                    file = null;
                }
                final File result = file;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            listener.onSuccess(result);
                        else
                            listener.onFailed();
                    }
                });
            }
        }).start();
    }
}
