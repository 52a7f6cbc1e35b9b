/*
 * Appends timestamped lines to dynamic.log, which sits in a fixed folder under external storage,
 * and also echoes each line to logcat. Uploads send that same file as a multipart form post to the
 * configured manager server. Each upload runs on its own new thread. The result is either logged
 * or handed to a callback on the main looper. Writing and uploading share only the file path.
 * There is no locking between them, so an upload can send a file that is still growing.
 */
package com.dravevo.core.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.core.common.Callback;
import com.dravevo.core.net.EnterClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's file log: d() appends a line to dynamic.log (the file PreviewLogActivity shows), and
 * uploadLog sends that file to the manager server's /v2/uploadLog under a given name.
 */
public class YspLogUtils {

    private static final String TAG = "YspLog";
    public static final String LOG_FILE_NAME = "dynamic.log";
    static final String UPLOAD_PATH = "/v2/uploadLog";

    /** The folder PreviewLogActivity reads, under the external storage root as it is now. */
    private static File logDir() {
        // Resolved again on every call rather than cached, so a change in the storage root is
        // picked up on the next write or upload.
        return new File(Environment.getExternalStorageDirectory(), "com.ysp.xcloud" + File.separator + "log");
    }

    public static void d(String msg) {
        String text = msg == null ? "null" : msg;
        Log.d(TAG, text);
        // The class lock serialises writers within this process, so two threads cannot interleave
        // text inside one line.
        synchronized (YspLogUtils.class) {
            FileWriter writer = null;
            try {
                File dir = logDir();
                // If the folder is missing and cannot be created, the message still reached logcat
                // above, but nothing is written to the file.
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }
                // The true flag opens the file in append mode, so earlier lines are kept and the
                // file grows without limit here.
                writer = new FileWriter(new File(dir, LOG_FILE_NAME), true);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
                writer.write(time + " " + text + "\n");
            } catch (IOException e) {
                Log.w(TAG, "log file not written", e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /** Uploads the log in the background; the outcome is only logged. */
    public static void uploadLog(String fileName) {
        uploadLog(fileName, null);
    }

    /** Uploads the log in the background; the callback runs on the main thread. */
    public static void uploadLog(final String fileName, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The upload runs first, off the main thread. Only its outcome, null or a message,
                // is passed on.
                final String error = upload(fileName);
                if (callback == null) {
                    if (error != null) {
                        Log.w(TAG, "log upload failed: " + error);
                    }
                    return;
                }
                // The callback is posted to the main looper, so its code may touch views. When
                // there is no callback, failures only reach logcat.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            callback.success();
                        } else {
                            callback.error(error);
                        }
                    }
                });
            }
        }).start();
    }

    /** Null on success, otherwise the error message. */
    private static String upload(String fileName) {
        File log = new File(logDir(), LOG_FILE_NAME);
        // A missing or zero-length file returns a fixed message instead of sending an empty post.
        if (!log.exists() || log.length() == 0) {
            return "没有可上传的日志";
        }
        String server = EnterConfig.getInstance().getManagerServer();
        if (TextUtils.isEmpty(server)) {
            return "未配置管理服务器";
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("text/plain"), log))
                .build();
        // UPLOAD_PATH is appended to the server value unchanged. A server value that ends in a
        // slash would therefore produce a double slash.
        Request request = new Request.Builder().url(server + UPLOAD_PATH).post(body).build();
        Response response = null;
        try {
            response = EnterClient.getInstances().getManagerClient().newCall(request).execute();
            // Any non-2xx status becomes an error such as "HTTP 500". A 2xx status returns null,
            // which means success.
            return response.isSuccessful() ? null : "HTTP " + response.code();
        } catch (Exception e) {
            // Some exceptions have a null message, so toString() is used to give the caller a
            // non-null text.
            return e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            if (response != null) {
                // The response is closed in every case to release its connection. The body is
                // never read.
                response.close();
            }
        }
    }
}
