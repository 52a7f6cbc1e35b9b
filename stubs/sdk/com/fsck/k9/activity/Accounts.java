// Stand-in for the mail client's account list screen: shows the accounts kept in com.fsck.k9.Preferences.
package com.fsck.k9.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub shows only a plain list of names and addresses, whereas the mail client's screen also
 * has account menus and unread counts.
 */
public class Accounts extends Activity {
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        mList = new ListView(this);
        mList.setId(android.R.id.list);
        TextView empty = new TextView(this);
        empty.setId(android.R.id.empty);
        empty.setText("没有邮件账户");
        layout.addView(mList);
        layout.addView(empty);
        mList.setEmptyView(empty);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> rows = new ArrayList<>();
        for (Account account : Preferences.getPreferences(this).getAccounts()) {
            rows.add(TextUtils.isEmpty(account.getName()) ? account.getEmail()
                    : account.getName() + " <" + account.getEmail() + ">");
        }
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
