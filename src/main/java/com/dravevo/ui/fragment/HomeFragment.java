/*
 * Hosts the home page in a HomeWebView. onCreate works out the URL, either the online home or the
 * local index.html of the home package, and sets the proxy; onViewCreated then wires the JS bridge
 * and clients and loads the page. Links chosen on the page arrive through the web view client
 * callback or as EventBus events and go to the search or extend activity, or to the host's
 * openWebApp. The fragment also pushes the tab count into the page and can save a JPEG snapshot of
 * its view for the tab list. It stays registered on EventBus from onCreate to onDestroy.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cofocoko.ssl.R;
import com.dravevo.common.Globals;
import com.dravevo.core.manager.TabManager;
import com.dravevo.enterplorer.browser.HomeWebChromeClient;
import com.dravevo.enterplorer.browser.HomeWebView;
import com.dravevo.enterplorer.browser.HomeWebViewClient;
import com.dravevo.inter.JsInterface.HomeJsObject;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.HomeExtendActivity;
import com.dravevo.ui.activity.HomeSearchActivity;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;

import org.chromiun.net.ProxyChangeListener;

/**
 * The native home page (companies whose manager code is below 2): the home package's page in a
 * HomeWebView, its links opened as web apps, its enterplorer_home bridge served by HomeJsObject.
 */
public class HomeFragment extends BaseNavItemFragment {

    /**
     * Argument key of the MainExtraBean given to newInstance.
     */
    private static final String ARGS_HOME_DATA = "com.dravevo.home.data";
    /** Types of YspEvent.HomeFragmentEvent that open the search and extend pages. */
    private static final String TYPE_SEARCH = "search";
    private static final String TYPE_EXTEND = "extend";

    private HomeWebView mWebView;
    /**
     * Stays empty when no bean was passed, so the web view then loads an empty URL.
     */
    private String mUrl = "";
    /**
     * Path of the last snapshot written; "" until one succeeds.
     */
    private String mSnapshotPath = "";
    private OnFragmentInteractionListener mListener;

    public static HomeFragment newInstance(MainExtraBean mainExtraBean) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_HOME_DATA, mainExtraBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // newInstance always sets this bundle, but the bean inside may be null.
        MainExtraBean bean = (MainExtraBean) getArguments().getSerializable(ARGS_HOME_DATA);
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getOnLineHome())) {
                mUrl = bean.getOnLineHome();
            } else {
                mUrl = "file://" + getActivity().getFilesDir().getPath() + File.separator + "web"
                        + File.separator + bean.getHomeResDir() + File.separator + "index.html";
            }
        }
        // The proxy fields are inherited; the same call runs again on each ConfigProxy event.
        ProxyChangeListener.setProxyConfig(mProxyIP, mProxyPort, null, mExclusionList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mWebView = (HomeWebView) view.findViewById(R.id.wv_home);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bridge is added before loadUrl so the page's scripts can reach it on the first load.
        mWebView.addJavascriptInterface(new HomeJsObject(getActivity()), Globals.JS_OBJECT_ENTERPLORER_HOME);
        mWebView.setWebViewClient(new HomeWebViewClient(getActivity(), mUrl, mWebView,
                new HomeWebViewClient.HomeWebViewCallback() {
                    @Override
                    public void handleAppUrl(String url) {
                        if (mListener != null) {
                            mListener.openWebApp(url);
                        }
                    }
                }));
        mWebView.setWebChromeClient(new HomeWebChromeClient(mWebView));
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            mWebView.stopLoading();
            // Nulled so that later refresh calls or tab-count events find no view and do nothing.
            mWebView.onDestroy();
            mWebView = null;
        }
    }

    /** An app chosen on the home page (enterplorer_home.loadEnterURL). */
    public void onEventMainThread(YspEvent.HomeFragmentEvent event) {
        String url = event.getUrl();
        if (TextUtils.isEmpty(url) || getActivity() == null) {
            return;
        }
        // The type picks the target: search and extend open their own activities, and any other
        // type goes to the host as a web app.
        if (TYPE_SEARCH.equals(event.getType())) {
            startActivity(new HomeSearchActivity.HomeSearchIntentBuilder(getActivity()).setURL(url).getIntent());
        } else if (TYPE_EXTEND.equals(event.getType())) {
            startActivity(new HomeExtendActivity.HomeExtendIntentBuilder(getActivity())
                    .setTitle(event.getTitle()).setUrl(url).getIntent());
        } else if (mListener != null) {
            mListener.openWebApp(url);
        }
    }

    public void onEventMainThread(YspEvent.UpdateTabCount event) {
        if (mWebView != null) {
            // Passes the TabManager size plus one to the page's showMoreTabNumber; with 3 tabs the
            // call is showMoreTabNumber(4).
            mWebView.loadUrl("javascript: showMoreTabNumber(" + (TabManager.getInstance().getSize() + 1) + ");");
        }
    }

    public void onEventMainThread(YspEvent.ConfigProxy configProxy) {
        ProxyChangeListener.setProxyConfig(mProxyIP, mProxyPort, null, mExclusionList);
    }

    public void refresh() {
        if (mWebView != null) {
            mWebView.reload(0);
        }
    }

    /** Path of the home page snapshot; with isCopyVisible a new one is taken first. */
    public String getHomeWebViewCaptureURL(boolean isCopyVisible) {
        View view = getView();
        // A new snapshot is taken only on request and only once the view has a nonzero size;
        // otherwise the previous path, possibly "", is returned.
        if (isCopyVisible && view != null && view.getWidth() > 0 && view.getHeight() > 0 && getActivity() != null) {
            // RGB_565 and JPEG quality 30 keep the thumbnail small.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            view.draw(new Canvas(bitmap));
            // The file is named after the current time in milliseconds in the cache dir, so each
            // capture gets a new file.
            String path = getActivity().getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                // Set only after compress returns, so a failed write keeps the old path.
                mSnapshotPath = path;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Recycled in finally, after compression, so the pixels are freed on every path.
                bitmap.recycle();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return mSnapshotPath;
    }

    public interface OnFragmentInteractionListener {
        void openWebApp(String url);

        void openQRCode();

        void onDrawerOpen();
    }
}
