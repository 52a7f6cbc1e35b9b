/*
 * startDownload builds an OkHttp request from the model's URL, cookie and user agent, then
 * enqueues it on the manager client, so the body is written on OkHttp's worker thread. Every toast
 * and the final open are posted to a main-looper Handler, because the callbacks do not run on the
 * UI thread. Once the file is saved, open picks a MIME type from the file extension and fires an
 * ACTION_VIEW intent for it.
 */
package com.dravevo.core.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file through the manager client into /sdcard/dravevo/download and then opens it
 * with the app that handles its type (the package installer for an APK).
 */
public class YspDownload {

    /**
     * Computed once, when the class loads. Files are stored under the model's file name, so a
     * second download with the same name goes to the same path.
     */
    private static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/dravevo/download";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static void startDownload(Context context, final XDownloadModel model) {
        // Keeps the application context, so the toasts and the later startActivity do not hold the
        // caller, which may be gone by the time the download ends.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler handler = new Handler(Looper.getMainLooper());
        final String fileName = model.getFileName();
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(model.getUrl());
            if (!TextUtils.isEmpty(model.getCookie())) {
                builder.header("Cookie", model.getCookie());
            }
            if (!TextUtils.isEmpty(model.getUserAgent())) {
                builder.header("User-Agent", model.getUserAgent());
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            show(handler, appContext, "下载地址无效：" + model.getUrl());
            return;
        }
        show(handler, appContext, "开始下载" + fileName);
        EnterClient.getInstances().getManagerClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(handler, appContext, fileName + " 下载失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The finally block closes the response on every path out of the try, including
                // the early returns, which frees the connection.
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        show(handler, appContext, fileName + " 下载失败,错误状态码:" + response.code());
                        return;
                    }
                    // writeToFile reads the whole body stream here, on the worker thread. A false
                    // result skips the open step.
                    boolean saved = FileUtils.writeToFile(DOWNLOAD_PATH, fileName, response.body().byteStream());
                    if (!saved) {
                        show(handler, appContext, fileName + " 保存失败");
                        return;
                    }
                } finally {
                    response.close();
                }
                final File file = new File(DOWNLOAD_PATH, fileName);
                // Runs after the response is closed, so only the file path is carried over to the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, fileName + " 下载完成", Toast.LENGTH_SHORT).show();
                        open(appContext, file);
                    }
                });
            }
        });
    }

    private static void open(Context context, File file) {
        String name = file.getName();
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        // The APK case is set explicitly, so the package installer receives the file as a package
        // archive.
        String mime = "apk".equals(ext) ? APK_MIME : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (TextUtils.isEmpty(mime)) {
            mime = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // No app for the type, or a platform that refuses file:// URIs: the file stays saved.
            Toast.makeText(context, "文件已保存到" + file.getPath(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the toast so callers on the OkHttp thread can use it. Messages appear in the order
     * they are posted.
     */
    private static void show(Handler handler, final Context context, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private YspDownload() {
    }
}
