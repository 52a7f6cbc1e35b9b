package com.dravevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cofocoko.ssl.R;

/**
 * Spinner dialog with an optional message. Subclasses change the look by overriding init, which
 * must set _messageTv to the view that shows the message.
 */
public class WaitDialog extends Dialog {

    protected TextView _messageTv;

    public WaitDialog(Context context) {
        super(context);
        init(context);
    }

    public WaitDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    protected WaitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    protected void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_wait_view, null);
        _messageTv = (TextView) view.findViewById(R.id.tv_wait_message);
        setContentView(view);
    }

    /**
     * An empty message hides the text and leaves the spinner alone.
     */
    public void setMessage(String message) {
        if (_messageTv != null) {
            _messageTv.setText(message);
            _messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
