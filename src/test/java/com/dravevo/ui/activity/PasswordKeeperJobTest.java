/*
 * Checks the password keeper list that SSOActivity builds from the SSO apps of the logged-in user.
 * Clicking row 1 must start nothing, and clicking row 2 opens SSOSettingDetailActivity. Saving a
 * user name and password there finishes with a result that names the app host. Feeding that result
 * back to SSOActivity must mark the row as set. The test then detaches and reattaches SWAFragment
 * to show that the rows survive a rebuilt view. Finally it reopens the detail page with the same
 * intent to see the saved values filled in.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.model.MainExtraBean;
import com.dravevo.ui.fragment.SWAFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C3: password keeper list from the login's SSO apps; credentials saved, listed and shown again. */
@RunWith(RobolectricTestRunner.class)
public class PasswordKeeperJobTest {

    @After
    public void tearDown() {
        SignedIn.stop();
    }

    /**
     * Robolectric does not lay out views by itself, and a ListView creates no child rows until
     * layout, so the list is measured and laid out at 480x2000 before getChildAt is used.
     */
    private static ListView list(Activity sso) {
        ListView list = (ListView) sso.findViewById(R.id.list_sso_settings);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void savedCredentialsMarkTheAppAndPrefillItsPage() throws Exception {
        MainExtraBean bean = SignedIn.login("zhangsan", "123456");
        Intent open = new SSOActivity.SSOActivityIntentBuilder(RuntimeEnvironment.getApplication())
                .setMainData(bean).getIntent();
        Activity sso = Robolectric.buildActivity(SSOActivity.class, open).setup().get();
        ListView list = list(sso);
        // Three rows are expected for this login's apps.
        assertEquals(3, list.getCount());
        // performItemClick takes the row view, its position and its id; no activity may be started
        // for row 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(null, shadowOf(sso).getNextStartedActivity());
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent detailIntent = shadowOf(sso).getNextStartedActivity();

        Activity detail = Robolectric.buildActivity(SSOSettingDetailActivity.class, detailIntent).setup().get();
        ((EditText) detail.findViewById(R.id.et_sso_user_name)).setText("zs");
        ((EditText) detail.findViewById(R.id.et_sso_password)).setText("p@ss1");
        ((EditText) detail.findViewById(R.id.et_sso_confrim_password)).setText("p@ss1");
        detail.findViewById(R.id.btn_sso_confirm).performClick();
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        // The result names the chosen app by host, which SSOActivity uses to find the row to
        // update.
        assertEquals("info.corp.example", result.getStringExtra("sso_result_data_host"));

        // receiveResult delivers the result as if the detail screen had returned RESULT_OK. The
        // list is laid out again so that row 2 shows its new state.
        shadowOf(sso).receiveResult(detailIntent, Activity.RESULT_OK, result);
        list = list(sso);
        assertEquals("已设置", ((TextView) list.getChildAt(2).findViewById(R.id.tv_sso_state)).getText().toString());
        // the list keeps its rows when its view is made again for the same fragment
        FragmentManager fm = ((FragmentActivity) sso).getSupportFragmentManager();
        // SSOActivity adds the fragment under its class name as tag.
        Fragment swa = fm.findFragmentByTag(SWAFragment.class.getName());
        // Detach and then attach destroy and recreate the fragment's view while keeping the
        // instance. commitNow applies each step at once, so the count below reads the rebuilt
        // list.
        fm.beginTransaction().detach(swa).commitNow();
        fm.beginTransaction().attach(swa).commitNow();
        assertEquals(3, list(sso).getCount());

        // The same intent as before is used, so any text in the fields must come from the
        // credentials saved above.
        Activity again = Robolectric.buildActivity(SSOSettingDetailActivity.class, detailIntent).setup().get();
        assertEquals("zs", ((EditText) again.findViewById(R.id.et_sso_user_name)).getText().toString());
        assertEquals("p@ss1", ((EditText) again.findViewById(R.id.et_sso_confrim_password)).getText().toString());
    }
}
