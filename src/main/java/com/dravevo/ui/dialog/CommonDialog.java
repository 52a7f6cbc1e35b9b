/*
 * init inflates one layout and keeps its views in fields, and the setters then fill them and
 * toggle their visibility. The message and the custom content share one slot, so setting one hides
 * the other. Buttons go through setButton, which shows the button bar. It wires a click that
 * either calls the caller's listener with this dialog and the button id, or dismisses.
 */
package com.dravevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cofocoko.ssl.R;

/**
 * Alert with a title, an HTML message or a custom content view, and up to two buttons. A button
 * set with an empty label and no listener is hidden; a button without a listener only dismisses.
 */
public class CommonDialog extends Dialog {

    private TextView mTitleTv;
    private TextView mMessageTv;
    private FrameLayout mContentFl;
    private View mButtonBar;
    private TextView mNegativeTv;
    private TextView mPositiveTv;

    public CommonDialog(Context context) {
        super(context);
        init(context);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * The window feature is requested before setContentView, which Android requires. Both
     * constructors call this, so every field is set before any setter runs.
     */
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_common_view, null);
        mTitleTv = (TextView) view.findViewById(R.id.tv_common_dialog_title);
        mMessageTv = (TextView) view.findViewById(R.id.tv_common_dialog_message);
        mContentFl = (FrameLayout) view.findViewById(R.id.fl_common_dialog_content);
        mButtonBar = view.findViewById(R.id.ll_common_dialog_buttons);
        mNegativeTv = (TextView) view.findViewById(R.id.tv_common_dialog_negative);
        mPositiveTv = (TextView) view.findViewById(R.id.tv_common_dialog_positive);
        setContentView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
        // An empty or null title hides the title line.
        mTitleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        // The text is parsed as HTML. Null gives an empty message that is still visible.
        mMessageTv.setText(message == null ? "" : Html.fromHtml(message));
        mMessageTv.setVisibility(View.VISIBLE);
        mContentFl.setVisibility(View.GONE);
    }

    public void setContent(View content) {
        // Earlier custom content is removed, so only the last view passed in is shown.
        mContentFl.removeAllViews();
        mContentFl.addView(content);
        mContentFl.setVisibility(View.VISIBLE);
        mMessageTv.setVisibility(View.GONE);
    }

    public void setNegativeButton(String label, DialogInterface.OnClickListener listener) {
        setButton(mNegativeTv, label, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setPositiveButton(String label, DialogInterface.OnClickListener listener) {
        setButton(mPositiveTv, label, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void hideAllButton() {
        // A later setNegativeButton or setPositiveButton call shows the bar again.
        mButtonBar.setVisibility(View.GONE);
    }

    private void setButton(TextView button, String label, final DialogInterface.OnClickListener listener,
                           final int which) {
        // An empty label with a listener still shows the button, just with no text.
        if (TextUtils.isEmpty(label) && listener == null) {
            button.setVisibility(View.GONE);
            return;
        }
        mButtonBar.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open unless the listener dismisses it.
                if (listener != null) {
                    listener.onClick(CommonDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }
}
