/*
 * A BaseAdapter over a private list of ShareModel rows. addCollection appends rows and refreshes,
 * and getView draws each row by its item type. Title rows get gray text, no avatar and no click.
 * Other rows show an avatar and dark text, and conversation rows may load a remote avatar and add
 * a member count, so "Team" with 5 members reads "Team(5)".
 */
package com.dravevo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cofocoko.ssl.R;
import com.dravevo.model.ShareItemEnum;
import com.dravevo.model.ShareModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Share targets: the contact and group entries, the "recent chats" title and the recent conversations.
 * Keeps its own copy of the rows, so removeAll leaves the caller's list alone.
 */
public class YspConversationListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ShareModel> items = new ArrayList<>();

    public YspConversationListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends, so two calls without removeAll give duplicate rows. A null list only triggers a
     * refresh.
     */
    public void addCollection(List<ShareModel> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the view refreshes only at the next addCollection.
     */
    public void removeAll() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows return false, so they cannot be clicked or selected.
        return items.get(position).getItemType() != ShareItemEnum.SMALLTITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its earlier visibility and colour, so both branches below set them
        // again.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_share_target, parent, false);
        }
        ShareModel item = items.get(position);
        ImageView avatar = (ImageView) view.findViewById(R.id.share_item_avatar);
        TextView name = (TextView) view.findViewById(R.id.share_item_name);
        if (item.getItemType() == ShareItemEnum.SMALLTITLE) {
            avatar.setVisibility(View.GONE);
            name.setText(item.getName());
            name.setTextColor(context.getResources().getColor(R.color.text_gray));
            return view;
        }
        avatar.setVisibility(View.VISIBLE);
        name.setTextColor(context.getResources().getColor(R.color.text_dark));
        // Contacts fall back to the default portrait and every other type to the group picture.
        int placeholder = item.getItemType() == ShareItemEnum.CONTACT ? R.drawable.rc_default_portrait : R.drawable.group;
        String url = item.getAvatar();
        // The text "null" counts as no URL, the same as an empty string.
        if (item.getItemType() == ShareItemEnum.CONVERSATION && !TextUtils.isEmpty(url) && !"null".equals(url)) {
            Glide.with(context).load(url).placeholder(placeholder).into(avatar);
        } else {
            // A conversation with no avatar URL and a member count of 0 gets the default portrait.
            // One with members gets the group picture.
            avatar.setImageResource(item.getItemType() == ShareItemEnum.CONVERSATION && item.getMemberCount() == 0
                    ? R.drawable.rc_default_portrait : placeholder);
        }
        // group conversations carry their member count
        name.setText(item.getItemType() == ShareItemEnum.CONVERSATION && item.getMemberCount() > 0
                ? item.getName() + "(" + item.getMemberCount() + ")" : item.getName());
        return view;
    }
}
