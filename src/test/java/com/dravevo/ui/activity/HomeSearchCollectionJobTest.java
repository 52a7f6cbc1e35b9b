/*
 * Checks that links from the search and extend pages open tabs in the main screen, and that
 * collections can be added, listed, opened and deleted. Each bridge starts MainActivity again with
 * an intent. awaitTab hands that intent back to the running controller as a new intent and waits
 * until a tab for the URL exists. After the current page is collected, the list must hold two
 * items with the added page at position 1. Clicking position 0 opens its page, and deleting it
 * leaves one item.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cofocoko.ssl.R;
import com.dravevo.core.manager.TabManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** B9: the search and extend pages' bridges open apps in MainActivity; collections list, open, add and delete. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchCollectionJobTest {
    @After
    public void tearDown() {
        // Stops the shared session so tabs and collections do not carry into other tests.
        SignedIn.stop();
    }

    /**
     * Takes the bridge's restart intent off the start queue and delivers it through newIntent
     * between pause and resume, as when the running main screen is brought back with a URL.
     */
    private static void awaitTab(ActivityController<MainActivity> controller, final String url) throws Exception {
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        controller.newIntent(restart).pause().resume();
        assertTrue(url, SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TabManager.getInstance().getTabFragment(url) != null;
            }
        }));
    }

    @Test
    public void searchExtendAndCollections() throws Exception {
        ActivityController<MainActivity> controller = SignedIn.main();
        final MainActivity main = controller.get();
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class,
                new HomeSearchActivity.HomeSearchIntentBuilder(main).setURL("https://portal.example/search").getIntent()).setup().get();
        // The search page's web view is found under the activity's decor view, and its bridge is
        // looked up by name.
        Object searchBridge = shadowOf(SignedIn.webView(search.getWindow().getDecorView())).getJavascriptInterface("enterplorer_home_search");
        SignedIn.call(searchBridge, "loadEnterURL", "https://moa.corp.example/found");
        // The bridge's start of the main screen is posted, so the looper is idled before awaitTab
        // reads the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        awaitTab(controller, "https://moa.corp.example/found");
        SignedIn.call(searchBridge, "closeSearch");
        // closeSearch finishes the search activity.
        assertTrue(search.isFinishing());

        HomeExtendActivity extend = Robolectric.buildActivity(HomeExtendActivity.class,
                new HomeExtendActivity.HomeExtendIntentBuilder(main).setTitle("更多").setUrl("https://portal.example/extend").getIntent()).setup().get();
        SignedIn.call(shadowOf(SignedIn.webView(extend.getWindow().getDecorView())).getJavascriptInterface("enterplorer_home_extend"),
                "loadEnterURL", "https://info.corp.example:4432/more");
        awaitTab(controller, "https://info.corp.example:4432/more");

        // Collects the page of the current tab, which is the one the extend page just opened.
        main.findViewById(R.id.tv_menu_add_collection).performClick();
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // Idling lets the add's remaining work finish before the collection list is opened.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_menu_collections).performClick();
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.lv_collection);
                // The list may not be inflated yet, hence the null check; the other item, at
                // position 0, opens a notice page below.
                return list != null && list.getAdapter().getCount() == 2;
            }
        }));
        final ListView list = (ListView) main.findViewById(R.id.lv_collection);
        assertEquals("https://info.corp.example:4432/more", ((com.dravevo.model.CollectionItemData) list.getAdapter().getItem(1)).url);
        // Clicking an item opens its page in a tab of the main screen.
        shadowOf(list).performItemClick(0);
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TabManager.getInstance().getTabFragment("https://moa.corp.example/notice") != null;
            }
        }));

        // The long click is invoked through the listener with no view; it opens a dialog whose
        // delete button removes item 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.del_collection).performClick();
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // After the delete, one item is left in the adapter.
        assertNotNull(list.getAdapter().getItem(0));
    }
}
