/*
 * Callback for download progress (bytes, total, done flag) and failure messages.
 */
package com.dravevo.manager.download;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);

    void onFailure(String msg);
}
