/*
 * Shows SortModel contacts in a list view, with the first row of each letter group showing that
 * letter above the contact. getView finds the first row by comparing the row's upper-cased first
 * letter with getPositionForSection, which scans from the top. The header rule therefore needs
 * each letter's contacts to be contiguous in the list. updateListView swaps in a whole new list,
 * and a null list counts as empty.
 */
package com.dravevo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.model.SortModel;
import com.dravevo.model.UserInfo;

import java.util.List;

/**
 * Contacts grouped under their pinyin letter (the letter heads the first row of its group), each
 * row with the name and the department and position.
 */
public class Search_sortAdapter extends BaseAdapter {

    private final Context mContext;
    private List<SortModel> mList;

    public Search_sortAdapter(Context context, List<SortModel> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Replaces the list reference and redraws. The new list may be null, which getCount turns into
     * zero rows.
     */
    public void updateListView(List<SortModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public SortModel getItem(int position) {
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
        // This is a linear scan, so each call costs O(n), and getView calls it once for every
        // drawn row that has letters. The stored letter is upper-cased before the compare, so
        // section must be an upper-case character: for example, 'B' (66) matches rows whose
        // letters are "b" or "B".
        for (int i = 0; i < getCount(); i++) {
            String letters = mList.get(i).getSortLetters();
            if (!TextUtils.isEmpty(letters) && Character.toUpperCase(letters.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the upper-cased first character of the row's letters as an int, or -1 when the row
     * has no letters. A -1 keeps that row from ever getting a header.
     */
    private int getSectionForPosition(int position) {
        String letters = mList.get(position).getSortLetters();
        return TextUtils.isEmpty(letters) ? -1 : Character.toUpperCase(letters.charAt(0));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_sort, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.name = (TextView) convertView.findViewById(R.id.tv_contact_name);
            holder.detail = (TextView) convertView.findViewById(R.id.tv_contact_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel item = mList.get(position);
        UserInfo userInfo = item.getUserInfo();
        int section = getSectionForPosition(position);
        // Example: rows with letters A, A, B give section 65 for rows 0 and 1, and
        // getPositionForSection(65) is 0, so only row 0 shows "A" and row 2 shows "B". The header
        // text is the stored letters as they are, not the upper-cased form.
        if (section != -1 && position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(item.getSortLetters());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(userInfo.getName());
        // A null department or position becomes empty, so the detail never reads "null". The space
        // is added only when both are present: "Sales" with "" gives "Sales", and "Sales" with
        // "Lead" gives "Sales Lead".
        String department = userInfo.getDepartment() == null ? "" : userInfo.getDepartment();
        String userPosition = userInfo.getPosition() == null ? "" : userInfo.getPosition();
        holder.detail.setText(TextUtils.isEmpty(department) || TextUtils.isEmpty(userPosition)
                ? department + userPosition : department + " " + userPosition);
        return convertView;
    }

    private static class ViewHolder {
        TextView catalog;
        TextView name;
        TextView detail;
    }
}
