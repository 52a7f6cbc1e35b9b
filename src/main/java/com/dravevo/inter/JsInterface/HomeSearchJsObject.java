/*
 * JavaScript bridge for the search page. Each call posts to the activity's UI thread, hides the
 * keyboard, and then opens a result through the event bus or closes the activity.
 */
package com.dravevo.inter.JsInterface;

import android.app.Activity;

import com.dravevo.model.YspEvent;
import com.dravevo.utils.BaseUtil;

import io.rong.eventbus.EventBus;

import org.xwalk.core.JavascriptInterface;

/**
 * Bridge of the home search page (enterplorer_home_search): open a found app, close the search.
 */
public class HomeSearchJsObject extends BaseHomeJsObject {

    private final Activity mActivity;

    public HomeSearchJsObject(Activity activity) {
        mActivity = activity;
    }

    /**
     * Bridge calls arrive off the UI thread, so the keyboard and event-bus work runs inside
     * runOnUiThread.
     */
    @JavascriptInterface
    public void loadEnterURL(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseUtil.hideKeyBoard(mActivity);
                EventBus.getDefault().post(new YspEvent.StartBrowserEvent(url));
            }
        });
    }

    @JavascriptInterface
    public void closeSearch() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseUtil.hideKeyBoard(mActivity);
                mActivity.finish();
            }
        });
    }
}
