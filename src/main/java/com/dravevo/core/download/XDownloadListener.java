/*
 * Catches downloads started in a Crosswalk web view and hands them to a DownloadCallback as
 * XDownloadModel objects. onDownloadStart resolves a file name from the URL, Content-Disposition
 * and MIME type, and drops URLs that are not HTTP or HTTPS. It lets a query parameter override the
 * name, logs the details, and attaches the view's cookies for the URL before calling back.
 */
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

    /**
     * Takes the text after filename= with quotes removed, or asks URLUtil to guess when the header
     * is absent or lacks that token. For example, attachment; filename="a.pdf" gives a.pdf.
     */
    private String resolveFileName(String url, String contentDisposition, String mimeType) {
        String fileName = null;
        if (contentDisposition == null) {
            fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        } else {
            int index = contentDisposition.indexOf("filename=");
            fileName = index >= 0 ? contentDisposition.substring(index + "filename=".length()).replace("\"", "")
                    : URLUtil.guessFileName(url, contentDisposition, mimeType);
        }

        //如果 fileName 没有后缀名,那么通过mimeType猜测处后缀名
        int dotIndex = fileName.lastIndexOf(".");
        String ext = null;
        // With dotIndex > 0, a name whose only dot is its first character counts as having no
        // extension. A trailing dot yields an empty, non-null extension, so nothing is appended.
        if (dotIndex > 0 && dotIndex < fileName.length()) {
            ext = fileName.substring(dotIndex + 1);
        }
        if (ext == null) {
            // Example: report with MIME type application/pdf becomes report.pdf. If the MIME type
            // maps to no extension, the name is returned unchanged.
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
            // A non-empty _ysp_attachment_fileName query parameter takes precedence over the
            // resolved name.
            String attachmentName = downloadUri.getQueryParameter("_ysp_attachment_fileName");
            if (TextUtils.isEmpty(attachmentName)) {
                attachmentName = fileName;
            }
            String logMessage = attachmentName + "\n" + url + "\n" + userAgent + "\n" + contentDisposition + "\n" + mimetype + "\n" + contentLength;
            Log.d("_download", logMessage);
            YspLogUtils.d(logMessage);
            // The web view's cookies for this URL travel with the model to the callback.
            XDownloadModel model = new XDownloadModel(url, contentDisposition, cookieManager.getCookie(url), contentLength, attachmentName, userAgent);
            String modelLog = "process:" + Process.myPid() + "\n" + model.toString();
            Log.d("_download_model", modelLog);
            YspLogUtils.d(modelLog);
            callback.onDownloadReady(url, model);
        }
    }

    public interface DownloadCallback {
        public void onDownloadReady(String url, XDownloadModel model);
    }
}
