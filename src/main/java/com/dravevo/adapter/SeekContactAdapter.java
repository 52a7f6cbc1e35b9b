/*
 * Shows SortModelHaveCheck contacts in a list view, each with a check box, and the first row of
 * each letter group shows that letter above the contact. Each row's SortModel supplies the letters
 * and the UserInfo, and the wrapper's status sets the box. Header placement compares a row's
 * upper-cased first letter with getPositionForSection, which scans from the top, so the list has
 * to be grouped by letter, as SeekFriendPinYinComparator orders it. The adapter only reads the
 * status and sets no listener on the box.
 */
package com.dravevo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.model.UserInfo;

import io.rong.app.model.SortModelHaveCheck;

import java.util.List;

/**
 * Contacts with a check box each, grouped under their pinyin letter (the letter heads the first
 * row of its group). The rows are the caller's list itself, so a changed check state shows after
 * notifyDataSetChanged.
 */
public class SeekContactAdapter extends BaseAdapter {

    private final Context mContext;
    private List<SortModelHaveCheck> mList;

    public SeekContactAdapter(Context context, List<SortModelHaveCheck> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Passing null leaves zero rows, since getCount checks for null.
     */
    public void updateListView(List<SortModelHaveCheck> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * First row whose letter is the given character, or -1 when no contact is under it.
     */
    public int getPositionForSection(int section) {
        // Each call scans all rows in O(n), matching the upper-cased first letter against section,
        // so 'C' matches "c" and "C". It returns -1 when nothing matches.
        for (int i = 0; i < getCount(); i++) {
            String letters = mList.get(i).getSortModel().getSortLetters();
            if (!TextUtils.isEmpty(letters) && Character.toUpperCase(letters.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 for rows with no letters, so those rows never get a header.
     */
    private int getSectionForPosition(int position) {
        String letters = mList.get(position).getSortModel().getSortLetters();
        return TextUtils.isEmpty(letters) ? -1 : Character.toUpperCase(letters.charAt(0));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_seek_contact, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.name = (TextView) convertView.findViewById(R.id.tv_contact_name);
            holder.detail = (TextView) convertView.findViewById(R.id.tv_contact_detail);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModelHaveCheck item = mList.get(position);
        UserInfo userInfo = item.getSortModel().getUserInfo();
        int section = getSectionForPosition(position);
        // Only the earliest row with a given letter shows the header: letters B, B, D give headers
        // on rows 0 and 2. The else branch hides the header again on a recycled view.
        if (section != -1 && position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(item.getSortModel().getSortLetters());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(userInfo.getName());
        // Only the position is shown here. A null position leaves the text view empty, since
        // setText(null) shows nothing.
        holder.detail.setText(userInfo.getPosition());
        // The check state is set from the model on every bind, so a recycled row never keeps the
        // box state of the row it showed before.
        holder.checkBox.setChecked(item.getStatus());
        return convertView;
    }

    private static class ViewHolder {
        TextView catalog;
        TextView name;
        TextView detail;
        CheckBox checkBox;
    }
}
