/*
 * Reads the current user's reminders from the local database into one list that backs an
 * ArrayAdapter. Each row shows the content on the first line and the formatted time on the second.
 * A long press opens the delete dialog for that row. A NotifiDeleteModel event refills the same
 * list and notifies the adapter.
 */
package com.dravevo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.NotifiDeleteModel;
import com.dravevo.model.NotifyInfo;
import com.dravevo.ui.dialog.DialogHelper;

import io.rong.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The to-do screen (enterplorer://todo/): the current user's reminders with their time. A long
 * press offers to delete one; the list reloads after a delete (NotifiDeleteModel).
 */
public class WarnActivity extends BaseActivity {

    /**
     * The adapter holds a reference to this list, so it is refilled in place and never replaced.
     */
    private final List<NotifyInfo> mNotifyInfos = new ArrayList<>();
    private ArrayAdapter<NotifyInfo> mAdapter;
    /**
     * Minute precision on a 24-hour clock. It is used only in getView, on the main thread.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn);
        EventBus.getDefault().register(this);
        ((YspTitleBar) findViewById(R.id.title_bar)).setTitle("待办提醒");

        ListView listView = (ListView) findViewById(R.id.lv_warn_list);
        listView.setEmptyView(findViewById(R.id.tv_warn_empty));
        mAdapter = new ArrayAdapter<NotifyInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mNotifyInfos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super binds text1 to the item's toString, which is then overwritten with the
                // reminder's content.
                View view = super.getView(position, convertView, parent);
                NotifyInfo info = getItem(position);
                String content = "";
                Date date = null;
                // A reminder without speech data shows an empty first line, and one without a date
                // shows an empty second line.
                if (info.getSpeechRecognition() != null) {
                    content = info.getSpeechRecognition().getContent();
                    if (info.getSpeechRecognition().getDateTime() != null) {
                        date = info.getSpeechRecognition().getDateTime().getInfactDate();
                    }
                }
                ((TextView) view.findViewById(android.R.id.text1)).setText(content);
                ((TextView) view.findViewById(android.R.id.text2)).setText(date == null ? "" : mFormat.format(date));
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DialogHelper.getNotifiDestoryDeleteDialog(WarnActivity.this, mNotifyInfos.get(position)).show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        loadNotifyInfos();
    }

    private void loadNotifyInfos() {
        // With no stored uuid, the empty string is passed as the user.
        String uuid = YspPreferences.getInstance().getSharedPreferences().getString("uuid", "");
        List<NotifyInfo> list = new DatabaseUtil().queryNotifiAll(true, uuid);
        // The list is cleared first so a reload never duplicates rows. A null result leaves the
        // list empty.
        mNotifyInfos.clear();
        if (list != null) {
            mNotifyInfos.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(NotifiDeleteModel event) {
        loadNotifyInfos();
    }

    @Override
    protected void onDestroy() {
        // Unregistered so delete events stop arriving once the screen is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
