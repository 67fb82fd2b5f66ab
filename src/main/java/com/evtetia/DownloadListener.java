package com.evtetia;

import java.io.File;

/** Told, on the main thread, how a Downloader ended. */
interface DownloadListener {
    void onSuccess(File file);

    void onFailed();
}
