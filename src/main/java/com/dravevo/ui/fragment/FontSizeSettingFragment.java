/*
 * Shows a font-size settings screen in which a Crosswalk web view renders a bundled sample page at
 * the stored text zoom. A child TextSizeSettingFragment lets the user pick a size and reports each
 * choice back through changeWebSize. changeWebSize rezooms the sample and broadcasts the new size
 * on the event bus. The resource client is installed before the page is loaded, so its SSL and
 * script-interception rules apply to that first load.
 */
package com.dravevo.ui.fragment;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import butterknife.Bind;

import com.cofocoko.ssl.R;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.YspEvent;
import com.dravevo.utils.BaseUtil;

import io.rong.eventbus.EventBus;

import java.io.InputStream;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class FontSizeSettingFragment extends BaseBodyFragment implements
    TextSizeSettingFragment.OnFragmentInteractionListener {

  @Bind(R.id.xwal_view_font_zize_demo) protected XWalkView xWalkView;
  @Bind(R.id.title_bar_font_settings) protected YspTitleBar titleBar;
  @Override public int viewLayout() {
    return R.layout.fragment_font_size_setting;
  }
  public static FontSizeSettingFragment newInstance() {
    return new FontSizeSettingFragment();
  }
  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Only on tablets does the back button get a listener, and that listener posts a PadClick
    // event carrying SettingsFragment's class name.
    if(isPad()){
        titleBar.setBackClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            EventBus.getDefault().post(new YspEvent.PadClick(SettingsFragment.class.getName()));
          }
        });
    }

    xWalkView.setResourceClient(new XWalkResourceClient(xWalkView) {
      @Override
      public void onReceivedSslError(XWalkView xWalkView, ValueCallback<Boolean> valueCallback,
                                     SslError sslError) {
        // Only a local asset page is shown here, so certificate errors are never accepted
        valueCallback.onReceiveValue(false);
      }
      @Override public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view,
                                                                           XWalkWebResourceRequest request) {
        String url = request.getUrl().toString();
        Uri uri    = Uri.parse(url);

        if (uri != null) {
          String encodePath= uri.getEncodedPath();
          // Replace init scripts with an empty asset
          if (!TextUtils.isEmpty(encodePath) && encodePath.endsWith("_init.js")) {
            // If the asset cannot be opened, the empty catch lets the request fall through to the
            // default loading below.
            try {
              InputStream is = view.getContext().getAssets().open("empty");
              return super.createXWalkWebResourceResponse("text/javascript", "UTF-8", is);
            } catch (Exception e) {
            }
          }
        }
        return super.shouldInterceptLoadRequest(view, request);
      }
    });

    // The stored position defaults to 1 when nothing is saved. The same position goes to the child
    // picker and, through BaseUtil.parseTextZoomSize, to the web view's zoom, so both start in
    // agreement.
    int position = YspPreferences.getInstance().getSharedPreferences().getInt("web_view_text_zoom", 1);
    Fragment fragment = TextSizeSettingFragment.newInstance(position);
    // The child is tagged with its class name and replaces whatever already sits in
    // fl_font_size_settings.
    getChildFragmentManager().beginTransaction().replace(R.id.fl_font_size_settings, fragment , fragment.getClass().getName()).commit();
    xWalkView.getSettings().setTextZoom(BaseUtil.parseTextZoomSize(position));
    xWalkView.loadUrl("file:///android_asset/font_example/font.html");
  }
  @Override public void changeWebSize(int position) {
    xWalkView.getSettings().setTextZoom(BaseUtil.parseTextZoomSize(position));
    EventBus.getDefault().post(new YspEvent.BrowserFontSizeChange(position));
  }

  @Override public void onDestroyView() {
    // The Crosswalk view is torn down before the base class destroys the view hierarchy.
    xWalkView.onDestroy();
    super.onDestroyView();
  }
}
