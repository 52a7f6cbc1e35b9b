/*
 * Shows a settings list whose rows are driven by the Items enum. onViewCreated tags each row of
 * the container with one constant and makes this fragment its click listener, and onClick switches
 * on that tag. Each action starts an activity, posts an EventBus event instead when isPad() is
 * true, or opens a confirm dialog that clears chat messages or deletes cache directories off the
 * main thread. The auto-update switch is stored in shared preferences under
 * "sp_check_update_auto", which defaults to true. onCreate has to run before the view is set up,
 * because mContext and mPreferences are read from then on.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.cofocoko.ssl.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.inter.ModifyPasCallBack;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.activity.FontSizeSettingsActivity;
import com.dravevo.ui.activity.MessageAlertActivity;
import com.dravevo.ui.activity.ModifyPasswordActivity;
import com.dravevo.ui.activity.SSOActivity;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ToastUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class SettingsFragment extends BaseBodyFragment implements View.OnClickListener {

    @Bind(R.id.ll_settings_container)
    protected LinearLayout mContainer;
    @Bind(R.id.sb_auto_update)
    protected SwitchButton mSwitchButton;
    @Bind(R.id.tv_title)
    protected TextView tvTitle;

    private SharedPreferences mPreferences;
    private Context mContext;

    /**
     * The bean is stored as a serializable fragment argument under ARGS_MAIN_DATA, so it is kept
     * with the arguments when the fragment is recreated.
     */
    public static Fragment newInstance(MainExtraBean extraBean) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_MAIN_DATA, extraBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity context is kept for the password dialog, the intent builders and the cache
        // path used later in onClick.
        mContext = getActivity();
        // The same preferences object is read for the switch's first state and written by its
        // listener.
        mPreferences = YspPreferences.getInstance().getSharedPreferences();
    }

    @Override
    public int viewLayout() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once and used both for the title bar and for hiding rows in the loop below.
        boolean isPad = isPad();
        tvTitle.setText(getString(R.string.setting));
        tvTitle.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        // The title bar is shown only on a pad and gets its background from the global color in
        // EnterConfig.
        tvTitle.setVisibility(isPad ? View.VISIBLE : View.GONE);
        // The stored state is applied before the listener is attached, so this first set does not
        // write the value back to preferences.
        mSwitchButton.setCheckedImmediately(mPreferences.getBoolean("sp_check_update_auto", true));
        mSwitchButton.setBackColor(BaseUtil.getCurrentSwitchButtonColor(getActivity()));
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPreferences.edit().putBoolean("sp_check_update_auto", isChecked).apply();
            }
        });

        // Items are mapped by position: constant i is bound to child i + 1 of mContainer, and
        // child 0 is skipped. For example, AUTO_UPDATE has ordinal 6 and binds child 7. The layout
        // must therefore hold at least Items.values().length + 1 children, and reordering the enum
        // changes which row each action lands on.
        Items[] items = Items.values();
        for (int i = 0; i < items.length; i++) {
            View childView = mContainer.getChildAt(i + 1);
            childView.setTag(items[i]);
            childView.setOnClickListener(this);
            TextView itemContentView = (TextView) childView.findViewById(R.id.tv_item_content);
            ImageView rightIndicator = (ImageView) childView.findViewById(R.id.iv_right_indicator);
            itemContentView.setText(items[i].name);
            // The right arrow follows the enum's visibility value: it is shown for the first three
            // items and gone for the rest.
            rightIndicator.setVisibility(items[i].visibility);
            // On a pad, only the MESSAGE_ALERT and CLEAR_MESSAGE rows are hidden; the other cases
            // leave the row as it is.
            if (isPad) {
                switch (items[i]) {
                    case MESSAGE_ALERT:
                        childView.setVisibility(View.GONE);
                        break;
                    case SSO_LOGIN:
                        break;
                    case FONT_SIZE_ZOOM:
                        break;
                    case CLEAR_CACHE:
                        break;
                    case CLEAR_MESSAGE:
                        childView.setVisibility(View.GONE);
                        break;
                    case MODIFY_PASSWORD:
                        break;
                    case AUTO_UPDATE:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Items constant set in onViewCreated, and this fragment is registered only
        // on those rows.
        Items item = (Items) v.getTag();
        switch (item) {
            case MESSAGE_ALERT:
                startActivity(new Intent(getActivity(), MessageAlertActivity.class));
                break;
            case CLEAR_MESSAGE:
                // Nothing is cleared until the user confirms the dialog; the work runs in its
                // button callback.
                DialogHelper.getAlertDialogCancelable(getActivity(), "将清空所有个人和群的聊天记录？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Messages are cleared only when the RongIM instance, its client and the
                        // conversation list are all non-null.
                        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null && RongIM.getInstance().getRongIMClient().getConversationList() != null) {
                            List<Conversation> conversations = RongIM.getInstance().getRongIMClient().getConversationList();
                            RongIMClientWrapper rongIMClientWrapper = RongIM.getInstance().getRongIMClient();
                            // Each conversation is cleared by its type and target id, and the
                            // count-clear event is then posted once for the whole batch.
                            for (Conversation c : conversations) {
                                rongIMClientWrapper.clearMessages(c.getConversationType(), c.getTargetId());
                            }
                            EventBus.getDefault().post(new YspEvent.MessageCountClearEvent());
                            ToastUtils.showToast("已清空所有聊天记录");
                        } else {
                            ToastUtils.showToast("没有聊天会话记录");
                        }
                    }
                }).show();
                break;
            case SSO_LOGIN:
                // On a pad, the SWA event is posted instead of starting SSOActivity. On other
                // devices, the main data bean is passed through the intent builder.
                if (isPad()) {
                    EventBus.getDefault().post(new YspEvent.SWA());
                } else {
                    startActivity(new Intent(new SSOActivity.SSOActivityIntentBuilder(getActivity())
                            .setMainData(mMainExtraBean)
                            .getIntent()));
                }
                break;
            case CLEAR_CACHE:
                DialogHelper.getAlertDialogCancelable(getActivity(), "将清空Enterplorer本地缓存数据？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The wait dialog is shown before the async work starts and is dismissed
                        // in both the success consumer and the error consumer.
                        final WaitDialog waitDialog = new WaitDialog(getActivity());
                        waitDialog.setMessage("正在删除缓存...");
                        waitDialog.show();
                        // subscribe runs on the io scheduler and the consumers run on the main
                        // thread. A single true is emitted only after both paths are deleted, and
                        // an exception thrown while deleting reaches the error consumer, so the
                        // failure toast is shown.
                        Flowable.create(new FlowableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                                // Two locations are removed: the "dravevo" directory on external
                                // storage and the app's own cache directory.
                                String webViewCachePath = Environment.getExternalStorageDirectory() + "/dravevo";
                                // mContext, as getActivity() is null once the user has left the screen.
                                String fileSystemCachePath = mContext.getCacheDir().getPath();
                                BaseUtil.deletePathReal(webViewCachePath);
                                BaseUtil.deletePathReal(fileSystemCachePath);
                                e.onNext(true);
                            }
                        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        waitDialog.dismiss();
                                        ToastUtils.showToast("清空缓存成功");
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        waitDialog.dismiss();
                                        ToastUtils.showToast("清空缓存失败");
                                    }
                                });

                    }
                }).show();
                break;
            case MODIFY_PASSWORD:
                // The password dialog checks the old password first, and oldPasCheckFinished then
                // opens the modify step, as an event on a pad or an activity otherwise.
                DialogHelper.checkPasswordDialog(mContext, new ModifyPasCallBack() {
                    @Override
                    public void oldPasCheckFinished() {
                        if (isPad()) {
                            EventBus.getDefault().post(new YspEvent.ModifyPwd());
                        } else {
                            startActivity(new ModifyPasswordActivity.ModifyPwdActivityIntentBuilder(mContext)
                                    .setMainData(mMainExtraBean)
                                    .getIntent());
                        }
                    }
                });
                break;
            case FONT_SIZE_ZOOM:
                // The same pad split applies here: on a pad, a FontSizeSetting event replaces the
                // activity start.
                if (isPad()) {
                    EventBus.getDefault().post(new YspEvent.FontSizeSetting());
                } else {
                    startActivity(new FontSizeSettingsActivity.FontSizeSettingsIntentBuilder(mContext).getIntent());
                }
                break;
            case AUTO_UPDATE:
                // The row click is forwarded to the switch, so any check change it causes goes
                // through the listener set in onViewCreated and is saved.
                mSwitchButton.performClick();
                break;
        }
    }

    /**
     * Each constant holds the row text and the visibility of its right arrow. Declaration order
     * decides which container child each constant binds to.
     */
    private enum Items {
        MESSAGE_ALERT("新消息提醒", View.VISIBLE),
        SSO_LOGIN("密码管家", View.VISIBLE),
        FONT_SIZE_ZOOM("字体大小", View.VISIBLE),
        CLEAR_CACHE("清空缓存", View.GONE),
        CLEAR_MESSAGE("清空聊天记录", View.GONE),
        MODIFY_PASSWORD("修改密码", View.GONE),
        AUTO_UPDATE("自动升级", View.GONE);

        private String name;
        private int visibility;

        Items(String name, int visibility) {
            this.name = name;
            this.visibility = visibility;
        }
    }

}
