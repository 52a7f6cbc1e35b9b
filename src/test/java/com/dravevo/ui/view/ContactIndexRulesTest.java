/*
 * Tests of the contact index. One test stores four users through DatabaseUtil, opens
 * SeekContactsActivity, and touches the SideBar at computed positions to check the list selection
 * and the letter shown in the dialog text view. The other test checks CharacterParser's full and
 * initial pinyin output, then compares the orders that PinyinComparator and
 * SeekFriendPinYinComparator give the same four SortModels. Private helpers build the touch
 * events, the models and the name lists.
 */
package com.dravevo.ui.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.adapter.SeekFriendPinYinComparator;
import com.dravevo.common.PinyinComparator;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.model.SortModel;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.activity.SeekContactsActivity;
import com.dravevo.utils.CharacterParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.app.model.SortModelHaveCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side bar's letter picks the first contact under it; pinyin letters and the two orders behind the index. */
@RunWith(RobolectricTestRunner.class)
public class ContactIndexRulesTest {

    @Test
    public void sideBarLetterSelectsFirstContactOfThatLetter() {
        List<UserInfo> users = new Gson().fromJson("[{\"uuid\":\"a\",\"name\":\"张三\",\"isAdmin\":\"false\"},"
                + "{\"uuid\":\"b\",\"name\":\"王五\",\"isAdmin\":\"false\"},{\"uuid\":\"c\",\"name\":\"赵六\",\"isAdmin\":\"false\"},"
                + "{\"uuid\":\"d\",\"name\":\"李四\",\"isAdmin\":\"true\"}]", new TypeToken<List<UserInfo>>() {}.getType());
        // The only admin is among the four stored users, so a list count of three shows that
        // admins are left out.
        new DatabaseUtil().insertAllUser(users);
        SeekContactsActivity seek = Robolectric.buildActivity(SeekContactsActivity.class).setup().get();
        ListView list = seek.findViewById(R.id.country_lvcountry);
        assertEquals(3, list.getCount()); // the admin is left out; order: 王五 (W), 张三, 赵六 (Z)
        assertEquals("王五", ((SortModel) list.getItemAtPosition(0)).getUserInfo().getName());

        SideBar bar = seek.findViewById(R.id.sidrbar);
        // The bar is laid out 30 pixels wide with 20 pixels for each entry of SideBar.LETTERS, so
        // touch can aim at the middle of any entry.
        bar.layout(0, 0, 30, SideBar.LETTERS.length * 20);
        touch(bar, 25 /* Z */, MotionEvent.ACTION_DOWN);
        // Z selects position 1, the first Z contact after 王五 at position 0.
        assertEquals(1, list.getSelectedItemPosition());
        assertEquals("Z", ((TextView) seek.findViewById(R.id.dialog)).getText().toString());
        // A move onto a letter with no contacts updates the dialog text but leaves the selection
        // where it was.
        touch(bar, 0 /* A: nobody, the list stays */, MotionEvent.ACTION_MOVE);
        assertEquals(1, list.getSelectedItemPosition());
        assertEquals("A", ((TextView) seek.findViewById(R.id.dialog)).getText().toString());
    }

    @Test
    public void pinyinLettersAndOrders() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("ZHANGSAN", parser.getSelling("张三"));
        assertEquals("ZS", parser.getInSelling("张三"));
        // Characters that are not Chinese pass through unchanged; only the Chinese character
        // becomes upper-case pinyin.
        assertEquals("a1ZHANG", parser.getSelling("a1张"));

        List<SortModel> models = Arrays.asList(model("#", "1号"), model("Z", "赵六"), model("Z", "张三"), model("W", "王五"));
        List<SortModel> byPinyin = new ArrayList<>(models);
        Collections.sort(byPinyin, new PinyinComparator());
        // The input has 赵六 before 张三, both under Z, yet PinyinComparator returns 张三 first, so it
        // compares more than the sort letter; the # entry sorts after all letters.
        assertEquals(Arrays.asList("王五", "张三", "赵六", "1号"), names(byPinyin));

        List<SortModelHaveCheck> checks = new ArrayList<>();
        for (SortModel m : models) {
            SortModelHaveCheck c = new SortModelHaveCheck();
            c.setSortModel(m);
            checks.add(c);
        }
        Collections.sort(checks, new SeekFriendPinYinComparator());
        List<SortModel> byLetter = new ArrayList<>();
        for (SortModelHaveCheck c : checks) byLetter.add(c.getSortModel());
        // Collections.sort is stable, so the two Z entries that this comparator finds equal keep
        // their input order.
        assertEquals(Arrays.asList("王五", "赵六", "张三", "1号"), names(byLetter)); // same letter keeps its order
    }

    private static void touch(SideBar bar, int letter, int action) {
        // Worked example: a height of 20 per entry makes y = (letter + 0.5) * 20, so index 25
        // gives y = 510, the middle of that entry's band.
        float y = (letter + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        // An x of 5 falls inside the 30-pixel bar; the down time and the event time are the same
        // instant.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
    }

    private static SortModel model(String letter, String name) {
        SortModel m = new SortModel();
        m.setSortLetters(letter);
        // Gson builds a UserInfo with only the name set; the name is concatenated into the JSON
        // as-is, so it must not contain quotes.
        m.setUserInfo(new Gson().fromJson("{\"name\":\"" + name + "\"}", UserInfo.class));
        return m;
    }

    private static List<String> names(List<SortModel> models) {
        List<String> out = new ArrayList<>();
        for (SortModel m : models) out.add(m.getUserInfo().getName());
        return out;
    }
}
