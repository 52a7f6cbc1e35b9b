/*
 * Checks the contacts screens under Robolectric after a signed-in login. The native tab must show
 * two lists, one frequent contact and two colleagues, keep them after its view is rebuilt, and
 * open a contact card on tap. The H5 page must load its index.html and expose a "redcore" bridge
 * whose calls return the user's data, start private and group chats, and switch pull-to-refresh on
 * and off. A last test holds the io scheduler back to show that a page left before its address
 * arrives loads nothing.
 */
package io.rong.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ListView;

import com.cofocoko.ssl.R;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.SortModel;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.activity.DetailContactsActivity;
import com.dravevo.ui.activity.SignedIn;
import com.dravevo.ui.fragment.H5ContactFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.rong.imkit.activity.ConversationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** D1: the contacts tab (frequent contacts and colleagues from the server) and the H5 contacts page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    @After
    public void tearDown() {
        SignedIn.stop();
    }

    @Test
    public void contactsTabListsFrequentAndColleaguesAndOpensCard() throws Exception {
        MainExtraBean data = SignedIn.imLogin();
        ContactsFragment contacts = ContactsFragment.newInstances(data);
        // SignedIn.host puts the fragment into a FragmentActivity whose views the test then
        // searches.
        final FragmentActivity host = SignedIn.host(contacts);
        // An array lets the lambda below hand the found lists out, since a lambda cannot assign
        // local variables.
        final ListView[] pages = new ListView[2];
        java.util.concurrent.Callable<Boolean> shown = () -> {
            java.util.List<android.view.View> lists = new java.util.ArrayList<>();
            collect(host.findViewById(android.R.id.content), lists);
            // Fewer than two lists means the pages are not built yet, so the wait goes on.
            if (lists.size() < 2) return false;
            pages[0] = (ListView) lists.get(0);
            pages[1] = (ListView) lists.get(1);
            return pages[0].getCount() == 1 && pages[1].getCount() == 2;
        };
        assertTrue(SignedIn.idleUntil(shown));
        // the tab's view is destroyed and built again: both pages show in the new one
        host.getSupportFragmentManager().beginTransaction().detach(contacts).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(contacts).commitNow();
        assertTrue(SignedIn.idleUntil(shown));
        // The company name shown comes from the login data.
        assertEquals("示例企业", ((android.widget.TextView) host.findViewById(R.id.tv_company_name)).getText().toString());
        UserInfo frequent = ((SortModel) pages[0].getAdapter().getItem(0)).getUserInfo();
        assertEquals("u1002", frequent.getUuid());

        shadowOf(pages[0]).performItemClick(0);
        Intent card = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailContactsActivity.class.getName(), card.getComponent().getClassName());
        // 李四 is the name of u1002, the frequent contact tapped in the first list.
        assertEquals("李四", ((UserInfo) card.getSerializableExtra("userInfo")).getName());
    }

    @Test
    public void h5ContactsPageBridgeStartsChatsAndRefreshes() throws Exception {
        MainExtraBean data = SignedIn.imLogin();
        final FragmentActivity host = SignedIn.host(H5ContactFragment.newInstance(data));
        final WebView web = host.findViewById(R.id.h5_web_view);
        final ShadowWebView shadow = shadowOf(web);
        // The page address arrives later, so the test waits until some URL was loaded.
        assertTrue(SignedIn.idleUntil(() -> shadow.getLastLoadedUrl() != null));
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().endsWith("index.html"));
        // The bridge object registered under "redcore"; its methods are called below through
        // SignedIn.call by name.
        Object redcore = shadow.getJavascriptInterface("redcore");

        JSONObject user = new JSONObject((String) SignedIn.call(redcore, "userInfo"));
        assertEquals("u1001", user.getString("userUuid"));
        assertEquals("portal.example", user.getString("companyId"));

        SignedIn.call(redcore, "startMessage", "u1002");
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The path is /conversation/ plus the type name, as RongIM.startConversation builds the
        // URI; a private chat gives /conversation/private.
        assertEquals("/conversation/private", chat.getData().getPath());
        SignedIn.call(redcore, "startGroupMessage", "group1");
        chat = shadowOf(host).getNextStartedActivity();
        assertEquals("/conversation/group", chat.getData().getPath());
        assertEquals("group1", chat.getData().getQueryParameter("targetId"));

        SwipeRefreshLayout refresh = host.findViewById(R.id.refresh_layout);
        SignedIn.call(redcore, "setCanDropDownRefresh", true);
        // Lets the bridge call reach the refresh layout before its listener is taken.
        SignedIn.idle(10);
        ((SwipeRefreshLayout.OnRefreshListener) getField(refresh, "mListener")).onRefresh();
        // The refresh is forwarded to the page as a javascript: URL, which the shadow records as
        // the last one loaded.
        assertEquals("javascript:clientStartRefresh()", shadow.getLastLoadedUrl());
        refresh.setRefreshing(true);
        SignedIn.call(redcore, "clientStopRefresh");
        // clientStopRefresh must end the refreshing state set just before; the test idles until it
        // does.
        assertTrue(SignedIn.idleUntil(() -> !refresh.isRefreshing()));
    }

    @Test
    public void h5ContactsPageLeftBeforeItsAddressArrivesLoadsNothing() throws Exception {
        MainExtraBean data = SignedIn.login("zhangsan", "123456");
        TestScheduler io = new TestScheduler();
        // All io work now waits on the test scheduler until triggerActions, so the fragment can be
        // removed before its address arrives.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        try {
            H5ContactFragment contacts = H5ContactFragment.newInstance(data);
            FragmentActivity host = SignedIn.host(contacts);
            WebView web = host.findViewById(R.id.h5_web_view);
            host.getSupportFragmentManager().beginTransaction().remove(contacts).commitNow();
            // The held io work runs only now, after the fragment is gone.
            io.triggerActions();
            SignedIn.idle(10);
            assertNull(shadowOf(web).getLastLoadedUrl());
        } finally {
            // Restores the default io scheduler even when the test fails, so other tests are not
            // held back.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    private static void collect(android.view.View v, java.util.List<android.view.View> out) {
        // Only ListViews with the lv_contacts_page id count; the walk is depth-first in child
        // order, so the frequent list is expected first.
        if (v instanceof ListView && v.getId() == R.id.lv_contacts_page) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static Object getField(Object target, String name) throws Exception {
        // The field is looked up on SwipeRefreshLayout itself, not on the target's class; a
        // missing name throws NoSuchFieldException.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
