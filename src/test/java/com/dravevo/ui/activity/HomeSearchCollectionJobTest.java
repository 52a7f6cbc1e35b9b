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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** B9: the search and extend pages' bridges open apps in MainActivity; collections list, open, add and delete. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchCollectionJobTest {
    private final MainSession session = new MainSession();

    @After
    public void tearDown() {
        session.stop();
    }

    private static void call(Object bridge, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    private void awaitTab(final String url) throws Exception {
        Intent restart = shadowOf(session.controller.get()).getNextStartedActivity();
        session.controller.newIntent(restart).pause().resume();
        assertTrue(url, MainSession.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TabManager.getInstance().getTabFragment(url) != null;
            }
        }));
    }

    @Test
    public void searchExtendAndCollections() throws Exception {
        final MainActivity main = session.start();
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class,
                new HomeSearchActivity.HomeSearchIntentBuilder(main).setURL("https://portal.example/search").getIntent()).setup().get();
        Object searchBridge = shadowOf(MainSession.webView(search.getWindow().getDecorView())).getJavascriptInterface("enterplorer_home_search");
        call(searchBridge, "loadEnterURL", "https://moa.corp.example/found");
        shadowOf(Looper.getMainLooper()).idle();
        awaitTab("https://moa.corp.example/found");
        call(searchBridge, "closeSearch");
        assertTrue(search.isFinishing());

        HomeExtendActivity extend = Robolectric.buildActivity(HomeExtendActivity.class,
                new HomeExtendActivity.HomeExtendIntentBuilder(main).setTitle("更多").setUrl("https://portal.example/extend").getIntent()).setup().get();
        call(shadowOf(MainSession.webView(extend.getWindow().getDecorView())).getJavascriptInterface("enterplorer_home_extend"),
                "loadEnterURL", "https://info.corp.example:4432/more");
        awaitTab("https://info.corp.example:4432/more");

        main.findViewById(R.id.tv_menu_add_collection).performClick();
        assertTrue(MainSession.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_menu_collections).performClick();
        assertTrue(MainSession.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.lv_collection);
                return list != null && list.getAdapter().getCount() == 2;
            }
        }));
        final ListView list = (ListView) main.findViewById(R.id.lv_collection);
        assertEquals("https://info.corp.example:4432/more", ((com.dravevo.model.CollectionItemData) list.getAdapter().getItem(1)).url);
        shadowOf(list).performItemClick(0);
        assertTrue(MainSession.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TabManager.getInstance().getTabFragment("https://moa.corp.example/notice") != null;
            }
        }));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.del_collection).performClick();
        assertTrue(MainSession.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        assertNotNull(list.getAdapter().getItem(0));
    }
}
