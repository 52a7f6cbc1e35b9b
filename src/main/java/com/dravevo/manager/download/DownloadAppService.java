/*
 * Downloads an APK over OkHttp inside a started Android service, shows its progress in a
 * status-bar notification, and passes the finished file to the installer. onStartCommand starts a
 * download only while isDownload is false, and onDestroy clears that flag. startDownload enqueues
 * the request. It then either reports a file already on disk as complete or writes the response
 * body under APP_DOWNLOAD_PATH. MyProgressListener turns progress, finish and failure callbacks
 * into notification updates and ends the service with stopSelf.
 */
package com.dravevo.manager.download;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.core.net.EnterClient;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.FileUtils;
import com.dravevo.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadAppService extends Service {

    private Dialog dialog;

    private NotificationManagerCompat mNotificationManager;

    /**
     * Built once when the class loads, from the external storage root. It ends with a slash and is
     * the directory used both for writing the file and for finding it at install time.
     */
    private static final String APP_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/dravevo/download/";

    private boolean isDownload = false;
    int layoutId = 0;
    private ProgressBar progressBar;
    private TextView txtProgressBar;

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once here and handed to each listener built in startDownload.
        mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("_d", "onStartC");
        // A null intent is ignored, and so is any start while a download runs. The flag stays true
        // until onDestroy.
        if (null != intent && !isDownload) {
            isDownload = true;
            startDownload(intent);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(final Intent intent) {

        String version = "1.0";
        String url = "www.baidu.com";
        final String fileName = "示例应用_" + version + ".apk";
        // onUIFinish rebuilds this same path from APP_DOWNLOAD_PATH and fileName, so both places
        // must change together.
        final File srcFile = new File(APP_DOWNLOAD_PATH, fileName);

        Request request = new Request.Builder().addHeader("Accept-Encoding", "gzip").url(url).build();
        // 4999 is the notification ID used for every update and for the final cancel.
        final MyProgressListener progressListener = new MyProgressListener(fileName, mNotificationManager, 4999, this);
        // The call is made on the client that ProgressHelper.addProgressResponseListener returns
        // for this listener, and enqueue runs it off the calling thread.
        Call call = ProgressHelper.addProgressResponseListener(EnterClient.getInstances().getManagerClient(), progressListener).newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progressListener.onFailure("服务器错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    // A file already on disk whose size equals the body's length counts as
                    // complete. Its length is reported as both read and total with done set, and
                    // nothing is written. OkHttp gives -1 for an unknown length, which a file
                    // length never equals, so such a body is always written again.
                    if (srcFile.exists() && srcFile.length() == response.body().contentLength()) {
                        progressListener.onProgress(srcFile.length(), srcFile.length(), true);
                    } else {
                        // A partial or stale file is removed first, so the stream starts a fresh
                        // file.
                        if (srcFile.exists())
                            srcFile.delete();
                        FileUtils.writeToFile(APP_DOWNLOAD_PATH, fileName, response.body().byteStream());
                    }
                } else {
                    // Any status other than 200, including other 2xx codes, takes the failure
                    // path.
                    progressListener.onFailure("服务器错误");
                }
                response.close();
            }
        });
    }

    /**
     * Holds the notification state for one download. The builder is reused, so each build keeps
     * the fields set by earlier updates.
     */
    public class MyProgressListener extends UIProgressListener {

        private String fileName;

        private NotificationManagerCompat mNotificationManager;
        private NotificationCompat.Builder mBuilder;
        private int notificationID;

        private Context context;

        /**
         * Time of the last notification refresh; 0 means no progress call has come yet.
         */
        private long mLastTime;
        /**
         * Last percentage shown, kept so that a failure leaves the bar where it stopped.
         */
        private int currentProgress;

        public MyProgressListener(String fileName, NotificationManagerCompat notificationManager, int id, Context context) {
            this.fileName = fileName;
            mNotificationManager = notificationManager;
            notificationID = id;
            mBuilder = new NotificationCompat.Builder(context);
            this.context = context;
        }

        @Override
        public void onUIStart(long bytesRead, long contentLength, boolean done) {

            // The bar is indeterminate until a real percentage arrives.
            mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(fileName)
                    .setContentText("开始下载")
                    .setProgress(100, 0, true)
                    .setTicker("开始下载" + fileName);
            updateNotification();
        }

        @Override
        public void onUIProgress(long bytesRead, long contentLength, boolean done) {
            // The first call only sets the clock, so the first refresh comes more than 800 ms
            // later. With a first call at 1000 ms, calls up to 1800 ms are skipped and a call at
            // 1801 ms refreshes.
            if (0 == mLastTime) {
                mLastTime = System.currentTimeMillis();
            }

            int progress;
            if (bytesRead <= 0) {
                progress = 0;
            } else {
                // Multiplying before dividing gives whole percents in long arithmetic: 2,500,000
                // of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
                progress = (int) ((100 * bytesRead) / contentLength);
            }

            long curTime = System.currentTimeMillis();

            // 每800毫秒刷新一次数据
            if (curTime - mLastTime > 800) {
                currentProgress = progress;
                // At zero the bar stays indeterminate with a waiting text. Once the value is
                // positive, only the bar changes and becomes determinate.
                if (progress <= 0) {
                    mBuilder.setContentText("正在下载中...");
                    mBuilder.setProgress(100, progress, true);
                } else {
                    mBuilder.setProgress(100, progress, false);
                }
                updateNotification();
                mLastTime = curTime;
            }
        }

        @Override
        public void onUIFinish(long bytesRead, long contentLength, boolean done) {
            mBuilder.setContentText("下载完成");
            // A maximum of 0 removes the bar from the notification.
            mBuilder.setProgress(0, 0, false);
            mBuilder.setTicker(fileName + " 下载完成");
            updateNotification();
            if (null != dialog)
                dialog.dismiss();
            // 跳转安装页面
            BaseUtil.installAPK(context, new File(APP_DOWNLOAD_PATH, fileName));
            // The notification posted just above is then removed. stopSelf leads to onDestroy,
            // which allows the next download.
            mNotificationManager.cancel(notificationID);
            stopSelf();
        }

        @Override
        public void onUIFailure(String message) {
            mBuilder.setContentText("下载失败");
            mBuilder.setTicker(fileName + " 下载失败");
            // Freezes the bar at the last shown percentage, not at the latest bytes read.
            mBuilder.setProgress(100, currentProgress, false);
            updateNotification();

            ToastUtils.showToast(message);

            if (null != dialog)
                dialog.dismiss();

            stopSelf();
        }

        /**
         * Every update uses the same ID, so each one replaces the previous notification instead of
         * adding another.
         */
        private void updateNotification() {
            mNotificationManager.notify(notificationID, mBuilder.build());
        }
    }

    @Override
    public void onDestroy() {
        isDownload = false;
        super.onDestroy();
    }
}
