/*
 * Displays a text log file from external storage in a WebView. onCreate shows a wait dialog that
 * cannot be cancelled and reads the file on an io thread. Back on the main thread it either loads
 * the text into the WebView or shows the error message as a toast, and both paths close the
 * dialog. onDestroy disposes the subscription so neither callback runs after the screen is gone,
 * then stops and destroys the WebView.
 */
package com.dravevo.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.reactivestreams.Publisher;

public class PreviewLogActivity extends BaseActivity {
    /**
     * Built once when the class loads, from the external storage root; the file read is
     * dynamic.log inside this folder.
     */
    private static final String LOG_ROOT_PATH =
            Environment.getExternalStorageDirectory().getPath() + File.separator + "com.ysp.xcloud"
                    + File.separator + "log";
    private static final String LOG_FILE_NAME = "dynamic.log";
    @Bind(R.id.log_web_view) protected WebView mWebView;
    private WaitDialog mWaitDialog;
    private Disposable mDisposable;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_log);
        ButterKnife.bind(this);
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        mWaitDialog = DialogHelper.getNoCancelableWaitDialog(this, "加载本地日志...");
        mWaitDialog.show();
        File file = new File(LOG_ROOT_PATH, LOG_FILE_NAME);
        // Empty or null text becomes an error whose message the toast shows. An exception thrown
        // by readFile also reaches the error consumer, which shows its message instead.
        mDisposable = Flowable.just(file).flatMap(new Function<File, Publisher<String>>() {
            @Override public Publisher<String> apply(File file) throws Exception {
                String text = FileUtils.readFile(file.getAbsolutePath());
                if (TextUtils.isEmpty(text)) {
                    return Flowable.error(new XCloudException("没有可查看日志"));
                } else {
                    return Flowable.just(text);
                }
            }
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override public void accept(String s) throws Exception {
                mWaitDialog.dismiss();
                // The text is loaded as HTML, so markup inside the log is rendered rather than
                // shown literally. It goes base64 encoded, so '#' and '%' in it do not cut or
                // garble the data URL.
                mWebView.loadData(Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP),
                        "text/html; charset=UTF-8", "base64");
            }
        }, new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
                mWaitDialog.dismiss();
                ToastUtils.showToast(throwable.getMessage());
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mDisposable.dispose();
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }
}
