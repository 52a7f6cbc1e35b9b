/*
 * Static helpers that build, configure and often show the app's dialogs, mostly wrapping
 * CommonDialog with titles, messages, button listeners and optional content views. Callers pass
 * DialogInterface.OnClickListener or callback objects, and the helpers call them from button
 * clicks. Several helpers lock a dialog by turning off cancel and outside-touch dismissal and by
 * adding a key listener that consumes the back key. Helpers named get… return the dialog unshown,
 * so the caller must call show(); the others show it themselves. The nested ShareDialog keeps one
 * inflated view and expects calls in the order constructor, setData, then showDialog, and only
 * then cancel.
 */
package com.dravevo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cofocoko.ssl.R;
import com.dravevo.EnterApplication;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.inter.ModifyPasCallBack;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.ShareInfoModel;
import com.dravevo.ui.fragment.BrowserFragment;
import com.dravevo.ui.fragment.CollectionFragment;
import com.dravevo.ui.view.CollectionLongPressDialog;
import com.dravevo.ui.view.File2HtmlChangeDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;
import com.dravevo.utils.ToastUtils;

import io.rong.imlib.model.Conversation;

/**
 *dialog工具类
 */
public class DialogHelper {

    /**
     * 获取可以点击外部取消的统一风格的dialog 默认为不显示
     */
    public static CommonDialog getCancelableCommonDialog(Context context) {
        // Uses the dialog_common style. It differs from the plain CommonDialog(context) used
        // elsewhere here in that a touch outside cancels it.
        CommonDialog dialog = new CommonDialog(context, R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Returns null when the constructor or setMessage throws; the exception is only printed. A
     * caller that then uses the result without checking must expect null.
     */
    public static WaitDialog getWaitDialog(Context context, String message) {
        WaitDialog dialog = null;
        try {
            dialog = new WaitDialog(context, R.style.dialog_waiting);
            dialog.setMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Starts from getWaitDialog, then blocks every way the user could close it. The key listener
     * returns true for the back key, which consumes it so the dialog stays open, and returns false
     * for other keys so they are handled normally.
     */
    public static WaitDialog getNoCancelableWaitDialog(Context context, String message) {
        WaitDialog dialog = getWaitDialog(context, message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        return dialog;
    }


    /**
     * Outside touches are ignored and back is consumed, so the dialog must be closed by its own
     * controls or by the caller.
     */
    public static File2HtmlChangeDialog getFileConverterDialog(Context context) {
        File2HtmlChangeDialog converterDialog = new File2HtmlChangeDialog(context, R.style.MyDialogStyle);

        converterDialog.setCanceledOnTouchOutside(false);
        converterDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        return converterDialog;
    }

    public static SetupPhotoDialog getSetupPhotoDialog(Context context) {
        return new SetupPhotoDialog(context);
    }

    /**
     * Uses the three-argument constructor, which loads the notification's text and wires the
     * delete button.
     */
    public static NotifiDestoryDeleteDialog getNotifiDestoryDeleteDialog(Context context, NotifyInfo notifiInfo) {
        return new NotifiDestoryDeleteDialog(context, R.style.cike_alert_dialog, notifiInfo);
    }

    /**
     * The caller's listener runs on confirm, and this helper adds no dismiss to it. The negative
     * button only dismisses.
     */
    public static void showQuitGroup(Context context, DialogInterface.OnClickListener listener) {
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle("提示");
        commonDialog.setMessage("确定退出该群组?");
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        commonDialog.setPositiveButton("确定", listener);
        commonDialog.show();


    }

    /**
     * A notice with a single acknowledge button, which dismisses the captured dialog instance.
     */
    public static void showCheckMassTextDialog(final Context context) {
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setMessage("最多选择10个联系人");
        commonDialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                commonDialog.dismiss();

            }
        });
        commonDialog.show();
    }

    /**
     * The dialog can't be cancelled, dismissed by an outside touch or closed with the back key.
     * Its confirm button is the only control added here, and it leads to the application's
     * onTerminate.
     */
    public static void showMultiDevicesError(final Context context) {
        CommonDialog commonDialog = DialogHelper.getAlertDialog(context, "警告", "该账号已在其他设备登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EnterApplication.getApp().onTerminate();
            }
        });
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        commonDialog.show();
    }

    /**
     * Passes a null listener, so getAlertDialog installs its dismiss-only default.
     */
    public static void showError(Context context, String msg) {
        showAlert(context, "提示", msg, null);
    }

    public static void showAlert(Context context, String title, String msg, DialogInterface.OnClickListener l) {
        getAlertDialog(context, title, msg, l).show();
    }


    /**
     * 获取含有title标题的alertdialog
     */
    public static CommonDialog getAlertDialog(Context context, String title,
                                              String msg, DialogInterface.OnClickListener l) {
        // Built unshown; showAlert and showMultiDevicesError call this method and then show or
        // lock the dialog.
        CommonDialog alertDialog = new CommonDialog(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setNegativeButton("", null);
        // When l is null, a listener that only dismisses is put in its place, so the confirm
        // button always has a handler.
        if (l == null)
            l = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        alertDialog.setPositiveButton("确认", l);

        return alertDialog;

    }

    /**
     * Like getAlertDialog but with a fixed title and a cancel button that dismisses. A null l
     * again becomes a dismiss-only confirm.
     */
    public static CommonDialog getAlertDialogCancelable(Context context, String msg,
                                                        DialogInterface.OnClickListener l) {
        CommonDialog alertDialog = new CommonDialog(context);
        alertDialog.setTitle("提示");
        alertDialog.setMessage(msg);
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (l == null)
            l = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        alertDialog.setPositiveButton("确认", l);

        return alertDialog;

    }

    /**
     * Checks the password the user types against the locally stored one. An empty entry (after
     * BaseUtil.replaceBlank) only shows a toast and calls nothing. A non-empty entry dismisses the
     * dialog and then either calls callBack.oldPasCheckFinished() on a match or shows an error
     * toast.
     */
    public static void checkPasswordDialog(Context context, final ModifyPasCallBack callBack) {
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle("");
        View view = View.inflate(context, R.layout.dialog_check_password, null);
        final EditText etModifyPassword = view.findViewById(R.id.et_old_password);
        commonDialog.setContent(view);
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        commonDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pas = BaseUtil.replaceBlank(etModifyPassword.getText().toString());
                if (TextUtils.isEmpty(pas)) {
                    ToastUtils.showToast("请输入原密码");
                } else {
                    //获取本地原密码，然后对比输入的密码
                    SharedPreferences preferences = YspPreferences.getInstance().getSharedPreferences();
                    // Passes the stored "uuid" and "password" preference values to
                    // EncUtils.decrypt; each is the empty string when absent. The result is what
                    // the typed text is compared to.
                    String oldPassword = EncUtils.decrypt(preferences.getString("uuid", ""), preferences.getString("password", ""));
                    dialog.dismiss();
                    // Plain String.equals, so the match is exact and case-sensitive after
                    // replaceBlank has been applied to the input only.
                    if (pas.equals(oldPassword)) {
                        dialog.dismiss();
                        callBack.oldPasCheckFinished();
                    } else {
                        ToastUtils.showToast("原密码错误");
                    }
                }

            }
        });
        commonDialog.show();
    }


    /**
     * Confirmation before closing all tabs; the caller's listener does the closing.
     */
    public static void clearAllTabDialog(Context context, DialogInterface.OnClickListener l) {
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle("");
        commonDialog.setMessage("<html>确定关闭所有页面<br/></html>");
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        commonDialog.setPositiveButton("确定", l);
        commonDialog.show();
    }


    /**
     * The caller supplies the full message text. The cancel listener dismisses the captured
     * commonDialog rather than the dialog argument it receives.
     */
    public static void deleteGroupMemberDialog(Context context, String content, DialogInterface.OnClickListener l) {
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle("");
        commonDialog.setMessage(content);
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                commonDialog.dismiss();

            }
        });

        commonDialog.setPositiveButton("确定", l);
        commonDialog.show();
    }


    public static void showHomeIntroduceDialog(Context context) {
        new HomeIntroduceDialog(context).show();
    }


    /**
     * Locked the same way as getNoCancelableWaitDialog: not cancelable, outside touch off and back
     * consumed.
     */
    public static XCloudLoading getXCloudLoading(Context context) {
        XCloudLoading xCloudLoading = new XCloudLoading(context, R.style.xcloud_loading_dialog);

        xCloudLoading.setCancelable(false);
        xCloudLoading.setCanceledOnTouchOutside(false);
        xCloudLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        return xCloudLoading;
    }


    /**
     * Collection long-press menu: shows the given title, and its delete entry calls
     * callBack.removeCollection() before dismissing. A touch outside closes it without calling
     * anything.
     */
    public static void showDeleteCollectionDialog(Context context, String title, final CollectionFragment.CancelCollectionCallBack callBack) {
        final CollectionLongPressDialog dialog = new CollectionLongPressDialog(context, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        View customView = dialog.getCustomView();
        TextView tvTitle = customView.findViewById(R.id.collection_title);
        TextView del = customView.findViewById(R.id.del_collection);
        tvTitle.setText(title);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.removeCollection();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Has no cancel path: it isn't cancelable, outside touch and back are ignored, and the only
     * button runs the caller's listener. That listener must dismiss the dialog or act on it.
     */
    public static void showLicenseChangeAlert(Context context, String msg,
                                              DialogInterface.OnClickListener l) {
        final CommonDialog el = new CommonDialog(context);
        el.setTitle("");
        el.setMessage(msg);
        el.setNegativeButton("", null);
        el.setPositiveButton("确定", l);
        el.setCancelable(false);
        el.setCanceledOnTouchOutside(false);
        el.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        el.show();


    }

    /**
     * Asks for a user name and password for the named VPN. Cancel dismisses the dialog and reports
     * through request.errorData().
     */
    public static void showHttpAuthRequest(final Context context, String vpnName, final BrowserFragment.VPNLoginRequest request) {
        final CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle(vpnName);
        View contentView = View.inflate(context, R.layout.dialog_vpn_login, null);
        commonDialog.setContent(contentView);
        final EditText etUserName = contentView.findViewById(R.id.vpn_user_name);
        final EditText etPassword = contentView.findViewById(R.id.vpn_password);
        commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                request.errorData();
            }
        });
        commonDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both fields are passed through CommonUtils.replaceBlank before the empty check,
                // so a value left empty by that step counts as missing.
                String userName = CommonUtils.replaceBlank(etUserName.getText().toString());
                String password = CommonUtils.replaceBlank(etPassword.getText().toString());
                // If either field is empty, a toast is shown and the dialog is neither dismissed
                // nor sent to request. Only when both are present is loginRequest called, after
                // dismiss.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    Toast.makeText(context, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    request.loginRequest(userName, password);
                }
            }
        });
        // Runs on every dismissal, whether from cancel or confirm, so the soft keyboard opened for
        // the fields is hidden.
        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CommonUtils.hideKeyBoard(context);
            }
        });
        commonDialog.show();
    }


    /**
     * Share preview: one view is inflated in the constructor, filled by setData and placed in a
     * new CommonDialog by each showDialog call. mContext must be an Activity, because setData
     * casts it for Glide.
     */
    public static class ShareDialog {
        View view = null;
        Context mContext;
        ShareInfoModel shareInfoModel = null;
        ImageView avator;
        TextView title;
        TextView tvUrl;
        TextView htmlTitle;
        EditText sendEdit;
        CommonDialog commonDialog = null;

        public ShareDialog(Context context) {
            this.mContext = context;
            view = LayoutInflater.from(context).inflate(R.layout.share_dialog_view, null);
            avator = view.findViewById(R.id.avator);
            title = view.findViewById(R.id.share_title);
            tvUrl = view.findViewById(R.id.share_url);
            htmlTitle = view.findViewById(R.id.html_title);
            sendEdit = view.findViewById(R.id.send_content);
            // LengthFilter caps the message at 256 characters; typed or pasted text beyond that is
            // cut off.
            sendEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
            sendEdit.clearFocus();
        }

        public String getEditValue() {
            return sendEdit.getText().toString();
        }

        public EditText getSendEdit() {
            return sendEdit;
        }

        public ShareInfoModel getShareInfoModel() {
            return shareInfoModel;
        }

        /**
         * A null argument is ignored and the previous data is kept. For GROUP the title is the
         * name plus the member count, for example "Team (5人)". For PRIVATE the title is the name
         * only. Any other conversation type leaves the avatar and title unchanged but still sets
         * the HTML title and URL.
         */
        public void setData(ShareInfoModel data) {
            if (data != null) {
                shareInfoModel = data;

                if (data.getType() == Conversation.ConversationType.GROUP) {
                    // Loads the avatar through Glide, with the group drawable shown while it
                    // loads; the cast fails unless mContext is an Activity.
                    Glide.with((Activity) mContext).load(data.getShareModel().getAvatar()).placeholder(R.drawable.group).into(avator);
                    title.setText(data.getShareModel().getName() + " (" + data.getShareModel().getMemberCount() + "人)");
                } else if (data.getType() == Conversation.ConversationType.PRIVATE) {
                    Glide.with((Activity) mContext).load(data.getShareModel().getAvatar()).placeholder(R.drawable.group).into(avator);
                    title.setText(data.getShareModel().getName());
                }
                htmlTitle.setText(data.getHtmlTitle());
                tvUrl.setText(data.getUrl());
            }
        }

        /**
         * The positive button gets the caller's listener, which can read getEditValue() and
         * getShareInfoModel(). Cancel first hides the keyboard using sendEdit's window token, then
         * dismisses.
         */
        public void showDialog(DialogInterface.OnClickListener onClickListener) {
            commonDialog = new CommonDialog(mContext);
            commonDialog.setContent(view);
            commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
                    dialog.dismiss();
                }
            });

            commonDialog.setPositiveButton("确定", onClickListener);
            commonDialog.show();
        }

        /**
         * commonDialog is only assigned in showDialog, so this method must be called after
         * showDialog.
         */
        public void cancel() {
            commonDialog.cancel();
        }
    }
}
