/*
 * Shows the contact's avatar full size and closes the screen on a tap.
 */
package com.dravevo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.model.UserInfo;

/**
 * Full-screen avatar of the contact in the "userinfo" extra; a tap closes it.
 */
public class ContactsAvatarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_avatar);
        ImageView avatar = (ImageView) findViewById(R.id.iv_contacts_avatar_big);
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
        // With no user info or no avatar URL, no load starts and the image view keeps what the
        // layout gives it.
        if (userInfo != null && userInfo.getAvatar() != null) {
            Glide.with(this).load(userInfo.getAvatar()).into(avatar);
        }
        // The close listener is on the frame that holds the image, not on the image view.
        findViewById(R.id.fl_contacts_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
