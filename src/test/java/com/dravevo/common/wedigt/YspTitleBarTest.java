package com.dravevo.common.wedigt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cofocoko.ssl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YspTitleBarTest {

    @Test
    public void titleBarInflatesItsLayoutAndReadsItsStyledAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "通讯录")
                .addAttribute(R.attr.goBackVisibility, "invisible")
                .build();

        YspTitleBar bar = new YspTitleBar(activity, attrs);

        TextView title = bar.findViewById(R.id.title);
        assertEquals("通讯录", title.getText().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.extras_title).getVisibility());
        View back = bar.findViewById(R.id.go_back_icon);
        assertEquals(View.INVISIBLE, back.getVisibility());

        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
