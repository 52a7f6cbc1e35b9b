/*
 * Robolectric tests of TabFragment's single-sign-on and watermark options. show hosts a built tab
 * through SignedIn and returns its WebView, and the assertions read the shadow's last loaded URL
 * and additional headers. The watermark test instead sets a global WaterMarkSettings on the
 * EnterConfig singleton, opens WarnActivity, and searches its content view for a WaterMarkView. At
 * its end it sets the setting back to null.
 */
package com.dravevo.core.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dravevo.common.manager.EnterConfig;
import com.dravevo.core.model.RequestHeaderSSOModel;
import com.dravevo.core.model.UrlTokenSSOModel;
import com.dravevo.core.model.WaterMarkConfig;
import com.dravevo.core.ui.view.WaterMarkView;
import com.dravevo.model.WaterMarkSettings;
import com.dravevo.ui.activity.SignedIn;
import com.dravevo.ui.activity.WarnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/** SSO and watermark rules of a browser tab, seen on what its web view is asked to load. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentRulesTest {

    private static WebView show(TabFragment tab) {
        // A fragment has no view until it is hosted, so host must come before getView.
        SignedIn.host(tab);
        return SignedIn.webView(tab.getView());
    }

    @Test
    public void ssoByUrlTokenAndHeaderReachOnlyTheirHost() {
        // The query and fragment in the URL show where the token text is spliced in.
        String url = "https://moa.corp.example/index?x=1#top";
        WebView tokenTab = show(new TabFragment.Builder().setUrl(url).setUrlTokenSSO(new ArrayList<>(java.util.Arrays.asList(
                new UrlTokenSSOModel("other.example", "t=no"), new UrlTokenSSOModel("moa.corp.example", "&token=abc")))).build());
        // Only the rule for the matching host applies: its text is put in as written, leading &
        // included, after the query and before the #fragment. The rule for the other host adds
        // nothing.
        assertEquals("https://moa.corp.example/index?x=1&token=abc#top", shadowOf(tokenTab).getLastLoadedUrl());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Token", "abc");
        WebView headerTab = show(new TabFragment.Builder().setUrl(url).setRequestHeaderSSO(new ArrayList<>(Collections.singletonList(
                new RequestHeaderSSOModel("moa.corp.example", headers)))).build());
        // Header rules for the tab's own host reach the web view as additional HTTP headers on
        // load.
        assertEquals("abc", shadowOf(headerTab).getLastAdditionalHttpHeaders().get("X-Token"));
        WebView otherHost = show(new TabFragment.Builder().setUrl("https://info.corp.example/").setRequestHeaderSSO(new ArrayList<>(Collections.singletonList(
                new RequestHeaderSSOModel("moa.corp.example", headers)))).build());
        // A tab on a different host loads with no additional headers at all, null and not an empty
        // map.
        assertNull(shadowOf(otherHost).getLastAdditionalHttpHeaders());
    }

    @Test
    public void watermarkTypeZeroMarksEveryScreenTypeOneOnlyTabs() {
        ArrayList<String> texts = new ArrayList<>(Collections.singletonList("内部资料"));
        WaterMarkConfig config = new WaterMarkConfig.Builder().setWtmTexts(texts).build();
        // Type 0 marks every screen, so a plain WarnActivity shows a watermark holding the
        // configured lines.
        EnterConfig.getInstance().setWaterMarkSettings(new WaterMarkSettings(0, config));
        WarnActivity screen = Robolectric.buildActivity(WarnActivity.class).setup().get();
        WaterMarkView mark = SignedIn.find(screen.findViewById(android.R.id.content), WaterMarkView.class);
        assertEquals(texts, mark.getWaterMarkLines());

        // With type 1 the same screen gets no watermark, while a tab built with the config still
        // gets one.
        EnterConfig.getInstance().setWaterMarkSettings(new WaterMarkSettings(1, config));
        screen = Robolectric.buildActivity(WarnActivity.class).setup().get();
        assertNull(SignedIn.find(screen.findViewById(android.R.id.content), WaterMarkView.class));
        TabFragment tab = new TabFragment.Builder().setUrl("https://moa.corp.example/").setWaterMark(config).build();
        show(tab);
        assertNotNull(SignedIn.find(tab.getView(), WaterMarkView.class));
        // EnterConfig is a singleton, so the setting is cleared to keep it out of other tests; a
        // failed assertion above skips this line.
        EnterConfig.getInstance().setWaterMarkSettings(null);
    }
}
