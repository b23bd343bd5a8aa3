package com.app.coffindancer.network;

/**
 * Hears a clip download on the main thread.
 */
public interface NetworkListener {
    void onDownloadProgress(int downloaded, int total);

    void onDownloadFinished();
}
