/*
 * Moves download progress reports, which can come from any thread, onto the main thread.
 * onProgress and onFailure each post a Runnable to a main-Looper Handler, and the abstract hooks
 * run there. The two flags are touched only inside those Runnables, so they stay on the main
 * thread without locking.
 */
package com.dravevo.manager.download;

import android.os.Handler;
import android.os.Looper;

/**
 * Re-posts download progress on the main thread: onUIStart once before the first progress,
 * onUIProgress for each report, onUIFinish once when done (later reports are dropped), onUIFailure
 * on failure.
 */
public abstract class UIProgressListener implements ProgressListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted = false;
    private boolean mFinished = false;

    @Override
    public void onProgress(final long progress, final long total, final boolean done) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFinished) {
                    return;
                }
                if (!mStarted) {
                    mStarted = true;
                    onUIStart(progress, total, done);
                }
                onUIProgress(progress, total, done);
                // Example: reports of 0, 50, then 100 of 100 with done give onUIStart, three
                // onUIProgress calls, then onUIFinish.
                if (done) {
                    mFinished = true;
                    onUIFinish(progress, total, done);
                }
            }
        });
    }

    @Override
    public void onFailure(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIFailure(msg);
            }
        });
    }

    public abstract void onUIStart(long bytesRead, long contentLength, boolean done);

    public abstract void onUIProgress(long bytesRead, long contentLength, boolean done);

    public abstract void onUIFinish(long bytesRead, long contentLength, boolean done);

    public abstract void onUIFailure(String message);
}
