/*
 * Resource client for the secondary view. Navigation to the home URL loads in place, while any
 * other URL hides the soft keyboard and is posted on the event bus as a StartBrowserEvent.
 */
package com.dravevo.enterplorer.browser;

import android.content.Context;
import android.net.Uri;

import com.dravevo.model.YspEvent;
import com.dravevo.utils.BaseUtil;

import io.rong.eventbus.EventBus;

import org.xwalk.core.XWalkView;

/**
 * 第二个webview的webClient,非首页链接跳转进入二级网页。
 */
public class HomeSearchWebViewClient extends BaseHomeWebViewClient {
    private String mHomeUrl;

    public HomeSearchWebViewClient(Context context, String homeUrl, XWalkView xWalkView) {
        super(context, xWalkView);
        mHomeUrl = homeUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        // The URL is percent-decoded before comparison, so mHomeUrl is expected in decoded form.
        if (Uri.decode(url).equals(mHomeUrl)) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            BaseUtil.hideKeyBoard(mContext);
            EventBus.getDefault().post(new YspEvent.StartBrowserEvent(url));
            return true;
        }
    }

}
