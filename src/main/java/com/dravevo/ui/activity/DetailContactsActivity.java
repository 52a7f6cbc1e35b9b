/*
 * Shows one contact's profile, passed in the intent as the "userInfo" extra, and lets the user
 * call, chat, email, copy the email or phone by long press, and mark the contact as a common
 * colleague. onCreate loads the current user from preferences, then initView finds the views and
 * initData fills them and wires every listener. Toggling the switch shows the wait dialog, locks
 * the switch and sends an add or delete request through HttpMethods. The matching subscriber then
 * either updates and saves the local common list and posts a refresh event, or flips the switch
 * back. The shouldListen flag lets those flip-backs happen without sending a second request.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cofocoko.ssl.R;
import com.fsck.k9.Account;
import com.fsck.k9.controller.MessagingController;
import com.fsck.k9.controller.MessagingListener;
import com.kyleduo.switchbutton.SwitchButton;
import com.dravevo.adapter.MyListViewAdapter;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.UserInfo;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.StringUtil;
import com.dravevo.utils.ToastUtils;
import com.dravevo.utils.YspProtocolUtils;

import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds two users: userInfo is the contact being viewed, taken from the intent, and myInfo is the
 * signed-in user, taken from preferences; the switch logic compares the two.
 */
public class DetailContactsActivity extends BaseActivity {
    private YspTitleBar mTitleBar;
    private TextView nameTitle, nameTV, positionTV, groupTV, emailTV, phoneTV;
    private ImageView avatar;
    private ImageView telBtu;
    private ImageView imBtu;
    private UserInfo userInfo;
    private UserInfo myInfo;
    private SharedPreferences mySharedPreferences;

    private WaitDialog mDialog;
    private SwitchButton commonCheckbox;
    /**
     * Guard for the switch listener; backUpCheckState clears it while it flips the switch in code,
     * so a revert never sends another add or delete request.
     */
    private boolean shouldListen = true;

    /**
     * Added to MessagingController in initData and removed in onDestroy; the toast goes through
     * runOnUiThread, so it does not matter which thread the callback arrives on.
     */
    private MessagingListener messagingListener = new MessagingListener() {
        @Override
        public void sendPendingMessagesFailed(final Account account) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(R.string.email_send_failed);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_detail);

        mySharedPreferences = YspPreferences.getInstance().getSharedPreferences();
        // The current user is read back from the base64 string under "userInfo", the same key
        // saveShared writes. It may be null, so the switch setup, its listener and the
        // subscribers check for it.
        myInfo = (UserInfo) StringUtilSub.getEncodeBase64(mySharedPreferences.getString
                ("userInfo", ""));
        // initView must run before initData, because initData writes into the views that initView
        // finds.
        initView();
        initData();
    }

    private void initView() {
        mTitleBar = (YspTitleBar) findViewById(R.id.title_bar);

        nameTitle = (TextView) findViewById(R.id.nametitle);
        nameTV = (TextView) findViewById(R.id.nametv);
        positionTV = (TextView) findViewById(R.id.positiontv);
        groupTV = (TextView) findViewById(R.id.groupId);
        emailTV = (TextView) findViewById(R.id.emailaddr);
        phoneTV = (TextView) findViewById(R.id.phonenumber);
        // Shared by the email and phone fields; it copies the field's text as plain text and
        // returns true only when something was copied, so a long press on an empty field is not
        // consumed.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean isCopy = false;
                CharSequence text = ((TextView) view).getText();
                if (!TextUtils.isEmpty(text)) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("", text));
                    ToastUtils.showToast("复制成功");
                    isCopy = true;
                }
                return isCopy;
            }
        };
        emailTV.setOnLongClickListener(longClickListener);
        phoneTV.setOnLongClickListener(longClickListener);

        avatar = (ImageView) findViewById(R.id.imageView1);
        // The layout's buttons are ImageButtons, which extend ImageView, so the ImageView fields
        // can hold them.
        telBtu = (ImageButton) findViewById(R.id.telBut);
        imBtu = (ImageButton) findViewById(R.id.imBut);

        commonCheckbox = (SwitchButton) findViewById(R.id.common_checkbox);
        commonCheckbox.setBackColor(BaseUtil.getCurrentSwitchButtonColor(this));

        // One dialog is reused for every request; showWaitingDialog and dismissDialog pair it with
        // disabling and re-enabling the switch.
        mDialog = new WaitDialog(this);
        mDialog.setMessage("请稍候...");
    }

    private void initData() {
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");

        // The initial state is checked when the contact is already in the user's common list or
        // shares the user's department id. It is set before the listener is attached, so it never
        // sends a request, and with no stored user the switch keeps its layout default.
        if (myInfo != null && (myInfo.getCommon().contains(userInfo.getUuid())
                || myInfo.getDepartmentId().equals(userInfo.getDepartmentId()))) {

            commonCheckbox.setCheckedImmediately(true);
        } else if (myInfo != null) {
            commonCheckbox.setCheckedImmediately(false);
        }

        commonCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (shouldListen) {
                    // Same-department contacts cannot be toggled. The switch is flipped back
                    // without calling the server. Without a stored current user the server
                    // decides.
                    if (myInfo != null && myInfo.getDepartmentId().equals(userInfo.getDepartmentId())) {
                        ToastUtils.showToast("该用户为您的部门同事，不可取消");
                        backUpCheckState();
                    } else {
                        // The dialog also disables the switch, so a second toggle cannot start a
                        // parallel request before a subscriber answers.
                        showWaitingDialog();
                        if (isChecked) {
                            addColleague();
                        } else {
                            deleteColleague();
                        }
                    }
                }
            }
        });

        // The string "notimage" and an empty avatar both fall back to a random built-in logo, with
        // the initial letter left visible. Only a real avatar is loaded with Glide; that case
        // hides the initial and opens ContactsAvatarActivity on tap.
        if (!"notimage".equals(userInfo.getAvatar())) {
            if (!StringUtil.isEmpty(userInfo.getAvatar())) {
                Glide.with(this)
                        .load(userInfo.getAvatar())
                        .into(avatar);
                nameTitle.setVisibility(View.GONE);

                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DetailContactsActivity.this, ContactsAvatarActivity.class);
                        intent.putExtra("userinfo", userInfo);
                        startActivity(intent);
                    }
                });

            } else {
                // Math.random() is in [0,1), so the index covers 0 to length-1; with 5 logos, 0.93
                // gives 4.
                int position = (int) (Math.random() * MyListViewAdapter.person_logos.length);
                avatar.setImageResource(MyListViewAdapter.person_logos[position]);
            }
        } else {
            int position = (int) (Math.random() * MyListViewAdapter.person_logos.length);
            avatar.setImageResource(MyListViewAdapter.person_logos[position]);
        }

        // The letter drawn over the logo is the last character when StringUtilSub.isChinese
        // accepts the name, otherwise the first character upper-cased, so "alice" shows "A".
        if (!TextUtils.isEmpty(userInfo.getName())) {
            int len = userInfo.getName().length();
            if (StringUtilSub.isChinese(userInfo.getName())) {
                nameTitle.setText(userInfo.getName().substring(len - 1, len));
            } else {
                nameTitle.setText(userInfo.getName().substring(0, 1).toUpperCase());
            }
        }

        nameTV.setText(userInfo.getName());
        // Position and department pass through StringUtilSub.SubStringAddCH with 0 and 10; empty
        // values become empty text.
        positionTV.setText(!TextUtils.isEmpty(userInfo.getPosition()) ?
                StringUtilSub.SubStringAddCH(0, userInfo.getPosition(), 10) : "");
        groupTV.setText(!TextUtils.isEmpty(userInfo.getDepartment()) ?
                StringUtilSub.SubStringAddCH(0, userInfo.getDepartment(), 10) : "");
        emailTV.setText(!TextUtils.isEmpty(userInfo.getEmail()) ? userInfo.getEmail() : "");
        phoneTV.setText(!TextUtils.isEmpty(userInfo.getTel()) ? userInfo.getTel() : "");

        // The title bar shows the contact's department rather than their name.
        mTitleBar.setTitle(userInfo.getDepartment());

        telBtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL places the call directly instead of opening the dialer, which needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + userInfo.getTel());
                intent.setData(data);
                startActivity(intent);
            }
        });

        imBtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat opens only when the stored "RCSconnectStatus" flag is true and the stored
                // uuid is non-empty and differs from the contact's; otherwise a toast is shown.
                boolean isConnect = mySharedPreferences.getBoolean("RCSconnectStatus", false);
                if (isConnect) {
                    String myUuid = mySharedPreferences.getString("uuid", "");
                    if (!myUuid.equals(userInfo.getUuid()) && !StringUtil.isEmpty(myUuid)) {
                        RongIM.getInstance().startConversation(DetailContactsActivity.this,
                                Conversation.ConversationType.PRIVATE,
                                userInfo.getUuid(), "聊天标题");
                    } else {
                        ToastUtils.showToast("不能和自己聊天");
                    }
                } else {
                    ToastUtils.showToast("IM功能暂时不可用");
                }
            }
        });

        ImageButton emailBtu = (ImageButton) findViewById(R.id.emailBut);
        // Registered once per onCreate and unregistered in onDestroy.
        MessagingController.getInstance(getApplication()).addNoRefreshListener(messagingListener);
        assert emailBtu != null;
        emailBtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email address is appended to "mailto:" as is and handed to
                // YspProtocolUtils.openEmailClient.
                YspProtocolUtils.openEmailClient(DetailContactsActivity.this,
                        "mailto:" + userInfo.getEmail());
            }
        });
    }

    /**
     * Both requests send the stored current uuid, the contact's uuid and the stored companyId,
     * with missing preferences read as empty strings; the reply goes to the matching subscriber
     * below.
     */
    private void addColleague() {
        String uuid = mySharedPreferences.getString("uuid", "");
        String cid = mySharedPreferences.getString("companyId", "");
        HttpMethods.getInstance().addColleague(uuid, userInfo.getUuid(), cid,
                new AddColleagueSubscriber());
    }

    private void deleteColleague() {
        String uuid = mySharedPreferences.getString("uuid", "");
        String cid = mySharedPreferences.getString("companyId", "");
        HttpMethods.getInstance().deleteColleague(uuid, userInfo.getUuid(), cid,
                new DeleteColleagueSubscriber());
    }

    /**
     * Sets the switch to the opposite of its current state while shouldListen is cleared. It is
     * used when a toggle is refused locally or when the server reports failure.
     */
    private void backUpCheckState() {
        shouldListen = false;
        commonCheckbox.setCheckedImmediately(!commonCheckbox.isChecked());
        shouldListen = true;
    }

    private void showWaitingDialog() {
        mDialog.show();
        commonCheckbox.setEnabled(false);
    }

    /**
     * Every subscriber callback calls this first, so the switch unlocks on success and on failure
     * alike.
     */
    private void dismissDialog() {
        mDialog.dismiss();
        commonCheckbox.setEnabled(true);
    }

    @SuppressLint("CommitPrefEdits")
    private void saveShared(UserInfo info) {
        mySharedPreferences.edit()
                .putString("userInfo", StringUtilSub.base64(info))
                .commit();
    }

    private void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * On success, the local common list, if a current user is stored, is updated and saved before
     * the refresh event goes out. On failure, the switch is reverted to match the server.
     */
    public class AddColleagueSubscriber extends EnterBaseSubscriber {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            dismissDialog();
            if (myInfo != null) {
                List<String> list = myInfo.getCommon();
                list.add(userInfo.getUuid());
                saveShared(myInfo);
            }
            showToast("设置成功");
            // Posted only after the local list has been saved, so subscribers to
            // RefreshCommonContact see the updated preference.
            EventBus.getDefault().post(new YspEvent.RefreshCommonContact());
        }

        @Override
        public void onFailure(String errorMsg) {
            dismissDialog();
            showToast(errorMsg);
            backUpCheckState();
        }
    }
    /**
     * Mirrors AddColleagueSubscriber, except that success removes the contact's uuid from the
     * common list; List.remove leaves the list unchanged if the uuid is absent.
     */
    class DeleteColleagueSubscriber extends EnterBaseSubscriber {
        @Override
        public void onSuccess(JSONObject resultObj) {
            dismissDialog();
            if (myInfo != null) {
                List<String> list = myInfo.getCommon();
                list.remove(userInfo.getUuid());
                saveShared(myInfo);
            }
            showToast("设置成功");
            EventBus.getDefault().post(new YspEvent.RefreshCommonContact());
        }

        @Override
        public void onFailure(String errorMsg) {
            dismissDialog();
            showToast(errorMsg);
            backUpCheckState();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in initData, so the controller stops calling into this
        // finished activity.
        MessagingController.getInstance(getApplication()).removeListener(messagingListener);
        super.onDestroy();
    }
}
