package com.dravevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.cofocoko.ssl.R;

/**
 * Asks for the name of a new group. The caller decides what the confirm and quit buttons do.
 */
public class CreateGroupDialog extends Dialog {

    private EditText mNameEt;
    private View mConfirmView;
    private View mQuitView;

    public CreateGroupDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_create_group, null);
        mNameEt = (EditText) view.findViewById(R.id.et_create_group_name);
        mConfirmView = view.findViewById(R.id.tv_create_group_confirm);
        mQuitView = view.findViewById(R.id.tv_create_group_quit);
        setContentView(view);
    }

    public void setConfirmOnClickListener(View.OnClickListener listener) {
        mConfirmView.setOnClickListener(listener);
    }

    public void setQuitOnClickListener(View.OnClickListener listener) {
        mQuitView.setOnClickListener(listener);
    }

    /**
     * The typed name with surrounding blanks removed.
     */
    public String getNameEditTextValues() {
        return mNameEt.getText().toString().trim();
    }
}
