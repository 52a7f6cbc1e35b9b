/*
 * Fills the user card from the UserInfo that newInstances put into the arguments, read back when
 * the view is built; nothing is reloaded later.
 */
package com.dravevo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cofocoko.ssl.R;
import com.dravevo.model.UserInfo;

/**
 * Card of the logged-in user on the "me" page: avatar, name, department and position, phone and
 * e-mail. Without a user the card stays empty.
 */
public class CustomerInfoFragment extends Fragment {

    private static final String ARGS_USER_INFO = "args.customer.user.info";

    public static CustomerInfoFragment newInstances(UserInfo userInfo) {
        CustomerInfoFragment fragment = new CustomerInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_USER_INFO, userInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_info, container, false);
        // Missing arguments or a missing user leave every field at its layout default.
        UserInfo userInfo = getArguments() == null ? null : (UserInfo) getArguments().getSerializable(ARGS_USER_INFO);
        if (userInfo != null) {
            ImageView avatar = (ImageView) view.findViewById(R.id.iv_customer_avatar);
            // Glide loads only when there is an avatar URL, with the placeholder shown meanwhile;
            // otherwise the layout's own image stays.
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                Glide.with(this).load(userInfo.getAvatar()).placeholder(R.drawable.person_logo_1).into(avatar);
            }
            ((TextView) view.findViewById(R.id.tv_customer_name)).setText(userInfo.getName());
            // Nulls become "" so the concatenation below never prints "null".
            String department = userInfo.getDepartment() == null ? "" : userInfo.getDepartment();
            // A space is added only between two non-empty parts: "Sales" and "Manager" give "Sales
            // Manager", "Sales" alone gives "Sales", and two empty parts give "".
            String position = userInfo.getPosition() == null ? "" : userInfo.getPosition();
            ((TextView) view.findViewById(R.id.tv_customer_position)).setText(
                    TextUtils.isEmpty(department) || TextUtils.isEmpty(position)
                            ? department + position : department + " " + position);
            ((TextView) view.findViewById(R.id.tv_customer_tel)).setText(userInfo.getTel());
            ((TextView) view.findViewById(R.id.tv_customer_email)).setText(userInfo.getEmail());
        }
        return view;
    }
}
