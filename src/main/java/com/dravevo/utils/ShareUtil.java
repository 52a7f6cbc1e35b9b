/*
 * Shares a link into a RongIM conversation through a share dialog. The caller builds it with a
 * Context, then calls setData and then showDialog, and the dialog's send button hides the keyboard
 * and calls sendMessage. sendMessage sends a rich-content message carrying the title, a label line
 * with the URL, the image and the URL. It then sends the dialog's typed note as a separate text
 * message when the note is not empty. The dialog is closed when the rich message succeeds or
 * fails, and the optional listener is told only on success.
 */
package com.dravevo.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.dravevo.model.ShareInfoModel;
import com.dravevo.ui.dialog.DialogHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

public class ShareUtil {

    private DialogHelper.ShareDialog shareDialog = null;
    private Context mContext;

    /**
     * Set by setData and read when the send button is clicked, so setData must come before that
     * click.
     */
    private ShareInfoModel shareInfoModel = null;

    private OnSendMessageSuccessListener onSendMessageSuccessListener = null;

    public ShareUtil(Context context) {
        mContext = context;
        shareDialog = new DialogHelper.ShareDialog(context);


    }


    public void setData(ShareInfoModel shareInfoModel) {
        this.shareInfoModel = shareInfoModel;
        shareDialog.setData(shareInfoModel);
    }

    public void showDialog() {
        shareDialog.showDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard belongs to the dialog's edit box, so that box's window token is the
                // one used to hide it.
                imm.hideSoftInputFromWindow(shareDialog.getSendEdit()
                        .getWindowToken(), 0);
                sendMessage(shareInfoModel, shareDialog);
            }
        });
    }

    public void setOnSendMessageSuccessListener(OnSendMessageSuccessListener onSendMessageSuccessListener) {
        this.onSendMessageSuccessListener = onSendMessageSuccessListener;
    }


    private void sendMessage(final ShareInfoModel shareInfoModel, final DialogHelper.ShareDialog shareDialog) {

        // The URL follows a fixed label on its own line, so the message body still holds the link
        // as plain text.
        String content = "分享来自  Enterplorer" + " \n " + shareInfoModel.getUrl();

        RichContentMessage rcMessage = RichContentMessage.obtain(shareInfoModel.getHtmlTitle(), content, shareInfoModel.getImageUri(), shareInfoModel.getUrl());
        Message msg = new Message();
        msg.setConversationType(shareInfoModel.getType());
        msg.setContent(rcMessage);
        msg.setTargetId(shareInfoModel.getShareModel().getTargetId());
        RongIM.getInstance().sendMessage(msg, shareInfoModel.getUrl(), null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                Log.e("send Message", "send Success");
                shareDialog.cancel();
                if (onSendMessageSuccessListener != null) {
                    onSendMessageSuccessListener.onClick();
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Log.e("send Message", "errorCode = " + errorCode);
                shareDialog.cancel();
            }
        });

        // The note is sent right after the rich message is handed over, without waiting for that
        // message's callback and with no callback of its own.
        if (!TextUtils.isEmpty(shareDialog.getEditValue())) {
            TextMessage textMessage = TextMessage.obtain(shareDialog.getEditValue());

            RongIM.getInstance().sendMessage(shareInfoModel.getType(), shareInfoModel.getShareModel().getTargetId(), textMessage, shareDialog.getEditValue(),
                    null, null, null);
        }
    }


    public interface OnSendMessageSuccessListener {
        void onClick();
    }

}
