/*
 * Fills a private list through the constructor and addCollection and empties it through clear.
 * None of these call notifyDataSetChanged, so the caller must do so after changing the data.
 * getView reuses a recycled row, loads the avatar with Glide or shows the default group image, and
 * ties the chat button to the row's position, reporting taps to the listener from
 * setOnItemButtonClick.
 */
package io.rong.app.adapter;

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

import io.rong.app.model.GroupCreateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the group list: avatar, name, member count and a chat button. The adapter keeps its own copy of the
 * groups, so clearing it leaves the caller's list alone.
 */
public class GroupListAdapter extends BaseAdapter {

    public interface OnItemButtonClick {
        /**
         * The returned boolean is ignored by this adapter.
         */
        boolean onButtonClick(int position, View v);
    }

    private final Context context;
    private final List<GroupCreateInfo> groups = new ArrayList<GroupCreateInfo>();
    private OnItemButtonClick onItemButtonClick;

    public GroupListAdapter(Context context, List<GroupCreateInfo> groups) {
        this.context = context;
        addCollection(groups);
    }

    public void setOnItemButtonClick(OnItemButtonClick onItemButtonClick) {
        this.onItemButtonClick = onItemButtonClick;
    }

    public void clear() {
        groups.clear();
    }

    public void addCollection(List<GroupCreateInfo> list) {
        if (list != null) {
            groups.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing; getView has no such check.
        return position >= 0 && position < groups.size() ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_group_list, parent, false);
        }
        // Both avatar branches set an image, so a recycled row never shows the previous group's
        // picture.
        GroupCreateInfo info = groups.get(position);
        ImageView avatar = (ImageView) view.findViewById(R.id.group_item_avatar);
        if (!TextUtils.isEmpty(info.getPortraitUri())) {
            Glide.with(context).load(info.getPortraitUri()).placeholder(R.drawable.group).into(avatar);
        } else {
            avatar.setImageResource(R.drawable.group);
        }
        ((TextView) view.findViewById(R.id.group_item_name)).setText(info.getName());
        ((TextView) view.findViewById(R.id.group_item_count)).setText(
                context.getString(R.string.group_member_count, info.getNumber()));
        View button = view.findViewById(R.id.group_item_chat);
        // the button sits in a list row: keep the row itself clickable
        button.setFocusable(false);
        // A new listener on each bind captures this row's position and replaces the one a recycled
        // row carried; with no listener set, taps do nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemButtonClick != null) {
                    onItemButtonClick.onButtonClick(position, v);
                }
            }
        });
        return view;
    }
}
