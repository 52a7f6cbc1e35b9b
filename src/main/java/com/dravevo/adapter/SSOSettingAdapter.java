/*
 * Binds a list of SSO system models to list-view rows, one inflated row per model. Each row shows
 * the model's name, an icon loaded by Glide from the model's image URL, and a state label chosen
 * from the model's flags. The adapter keeps the caller's list reference, not a copy, so changes
 * the caller makes appear after notifyDataSetChanged.
 */
package com.dravevo.adapter;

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
import com.dravevo.model.SSOSettingModel;

import java.util.List;

/**
 * SSO systems of the password keeper: icon, name and whether an account is stored for it.
 * Unified-login systems need no account and say so.
 */
public class SSOSettingAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<SSOSettingModel> mList;

    public SSOSettingAdapter(Context context, List<SSOSettingModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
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
     * A recycled convertView is reused, but no view holder is kept, so the three child views are
     * looked up again for every row bound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sso_setting, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_sso_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_sso_name);
        TextView state = (TextView) convertView.findViewById(R.id.tv_sso_state);
        SSOSettingModel model = mList.get(position);

        name.setText(model.getName());
        if (!TextUtils.isEmpty(model.getImgUrl())) {
            Glide.with(mContext).load(model.getImgUrl()).into(icon);
        } else {
            icon.setImageResource(R.drawable.person_logo_1);
        }
        // The unified-login flag is checked first, so such a row shows the unified-login label
        // whatever isAvailable returns.
        if (model.isUnity()) {
            state.setText("统一认证");
        } else {
            state.setText(model.isAvailable() ? "已设置" : "未设置");
        }
        return convertView;
    }
}
