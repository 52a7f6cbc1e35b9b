package com.dravevo.enterplorer.browser;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dravevo.core.utils.MimeTypeUtils;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.manager.YspPreferences;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

/**
 * WebView客户端的基类，主要拦截客户端的请求。
 */
public class BaseHomeWebViewClient extends XWalkResourceClient {
    /**
     * Context given by the creator; subclasses use it as well, and static assets are opened
     * through it rather than through the view's context.
     */
    Context mContext;

    public BaseHomeWebViewClient(Context context, XWalkView xWalkView) {
        super(xWalkView);
        mContext = context;
    }


    @Override
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view,
                                                               XWalkWebResourceRequest request) {
        String url = request.getUrl().toString();
        Uri uri = Uri.parse(url);
        // Requests without a path are not intercepted, so the MIME lookups below can rely on
        // encodePath.
        if (uri == null) return super.shouldInterceptLoadRequest(view, request);
        String encodePath = uri.getEncodedPath();
        if (TextUtils.isEmpty(encodePath)) {
            return super.shouldInterceptLoadRequest(view, request);
        }

        //屏蔽crosswalk生成的init.js
        if (url.endsWith("_init.js")) {
            try {
                // If the empty asset cannot be opened, the exception is swallowed and the URL
                // still goes through the checks below and then the default loader.
                InputStream is = view.getContext().getAssets().open("empty");
                return super.createXWalkWebResourceResponse("text/javascript", "UTF-8", is);
            } catch (Exception e) {
                //ignore
            }
        }

        if (url.startsWith("enterplorer://static/")) {
            String assetPath = url.replace("enterplorer://", "home/");
            try {
                InputStream localCopy = mContext.getAssets().open(assetPath);
                // The MIME type is looked up from the URL's encoded path, not from the asset
                // contents.
                return super.createXWalkWebResourceResponse(
                        MimeTypeUtils.getMimeType(view.getContext(), encodePath), "UTF-8", localCopy);
            } catch (Exception e) {
                //ignore
            }
        }

        // Matched with contains, so a URL holding this text anywhere, e.g. with a query string
        // appended, is served from preferences.
        if (url.contains("enterplorer://home/data.js")) {
            try {
                // An absent ysp_data_js entry yields an empty script body rather than a network
                // request.
                String dataJs = YspPreferences.getInstance().getSharedPreferences().getString("ysp_data_js", "");
                InputStream is = new ByteArrayInputStream(dataJs.getBytes("UTF-8"));
                return super.createXWalkWebResourceResponse(
                        MimeTypeUtils.getMimeType(view.getContext(), encodePath), "UTF-8", is);
            } catch (Exception e) {
                //ignore
            }
        }
        return super.shouldInterceptLoadRequest(view, request);

    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        // Only the listed error codes are rewritten; any other description reaches the superclass
        // unchanged.
        switch (description) {
            case "net::ERR_ADDRESS_UNREACHABLE":
                description = "无法连接到服务器";
                break;
            case "net::ERR_CONNECTION_TIMED_OUT":
                description = "网络请求超时";
                break;
            case "net::ERR_NAME_NOT_RESOLVED":
                // Name-resolution failures are split by network state: with a connection the
                // message blames the server, without one the device network.
                description = NetUtils.isNetworkAvailable(view.getContext()) ?
                        "域名解析失败，请检查服务器" : "网络不可用，请检查网络";
                break;
            case "net::ERR_FILE_NOT_FOUND":
                description = "文件不存在";
                break;
            case "net::ERR_UNKNOWN_URL_SCHEME":
                description = "网页载入失败";
                break;
            case "net::ERR_PROXY_CONNECTION_FAILED":
                description = "代理连接失败";
                break;
            case "net::ERR_EMPTY_RESPONSE":
                description = "服务器已断开连接，且未发送任何数据";
                break;
            case "net::ERR_CACHE_READ_FAILURE":
                description = "缓存读取失败";
                break;
        }
        super.onReceivedLoadError(view, errorCode, description, failingUrl);
    }


    /**
     * The error is not inspected, so every SSL error of any kind ends the load with no prompt.
     */
    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        // 证书无效时拒绝加载
        callback.onReceiveValue(false);
    }


}
