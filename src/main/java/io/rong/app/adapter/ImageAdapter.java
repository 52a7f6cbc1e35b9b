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
import com.dravevo.model.HeadName;

import java.util.ArrayList;
import java.util.List;

/**
 * Member grid of a group: one cell per member, then an add cell, then (for the group's owner only) a delete
 * cell. Works on the list it is given, so the caller's list and the grid stay the same.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final List<HeadName> data;
    private final boolean ownerState;
    private boolean removeState = false;

    public ImageAdapter(Context context, List<HeadName> data, boolean ownerState) {
        this.context = context;
        this.data = data != null ? data : new ArrayList<HeadName>();
        this.ownerState = ownerState;
    }

    /** Number of member cells. */
    public int getSize() {
        return data.size();
    }

    /** True when the viewer owns the group (the grid has a delete cell). */
    public boolean getState() {
        return ownerState;
    }

    public boolean getRemoveState() {
        return removeState;
    }

    public void setRemoveState(boolean removeState) {
        this.removeState = removeState;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void add(List<HeadName> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<HeadName> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size() + 1 + (ownerState ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_group_member, parent, false);
        }
        ImageView avatar = (ImageView) view.findViewById(R.id.member_avatar);
        TextView name = (TextView) view.findViewById(R.id.member_name);
        if (position < data.size()) {
            HeadName headName = data.get(position);
            name.setText(headName.getName());
            if (!TextUtils.isEmpty(headName.getAvatarUri())) {
                Glide.with(context).load(headName.getAvatarUri()).placeholder(R.drawable.rc_default_portrait).into(avatar);
            } else {
                avatar.setImageResource(R.drawable.rc_default_portrait);
            }
        } else {
            // add cell, then the owner's delete cell
            avatar.setImageResource(R.drawable.rc_default_portrait);
            name.setText(position == data.size() ? "+" : "-");
        }
        return view;
    }
}
