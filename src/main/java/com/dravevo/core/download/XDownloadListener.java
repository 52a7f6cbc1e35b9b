package com.dravevo.core.download;

import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.utils.YspLogUtils;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;

public class XDownloadListener extends XWalkDownloadListener {

    private XWalkCookieManager cookieManager = new XWalkCookieManager();
    private DownloadCallback callback;

    public XDownloadListener(Context context, DownloadCallback callback) {
        super(context);
        this.callback = callback;
    }

    private String resolveFileName(String url, String contentDisposition, String mimeType) {
        String fileName = null;
        if (contentDisposition == null) {
            fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        } else {
            int _index = contentDisposition.indexOf("filename=");
            fileName = _index >= 0 ? contentDisposition.substring(_index + "filename=".length()).replace("\"", "")
                    : URLUtil.guessFileName(url, contentDisposition, mimeType);
        }

        //如果 fileName 没有后缀名,那么通过mimeType猜测处后缀名
        int _index = fileName.lastIndexOf(".");
        String ext = null;
        if (_index > 0 && _index < fileName.length()) {
            ext = fileName.substring(_index + 1);
        }
        if (ext == null) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (ext != null) {
                fileName += "." + ext;
            }
        }
        return fileName;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String fileName = resolveFileName(url, contentDisposition, mimetype);
        Uri downloadUri = Uri.parse(url);
        if (downloadUri == null
                || (!downloadUri.getScheme().equals("http") && !downloadUri.getScheme()
                .equals("https"))) {
            return;
        }
        if (callback != null) {
            String _fn = downloadUri.getQueryParameter("_ysp_attachment_fileName");
            if (TextUtils.isEmpty(_fn)) {
                _fn = fileName;
            }
            String logMessage = _fn + "\n" + url + "\n" + userAgent + "\n" + contentDisposition + "\n" + mimetype + "\n" + contentLength;
            Log.d("_download", logMessage);
            YspLogUtils.d(logMessage);
            XDownloadModel model = new XDownloadModel(url, contentDisposition, cookieManager.getCookie(url), contentLength, _fn, userAgent);
            String log_model = "process:" + Process.myPid() + "\n" + model.toString();
            Log.d("_download_model", log_model);
            YspLogUtils.d(log_model);
            callback.onDownloadReady(url, model);
        }
    }

    public interface DownloadCallback {
        public void onDownloadReady(String url, XDownloadModel model);
    }
}
