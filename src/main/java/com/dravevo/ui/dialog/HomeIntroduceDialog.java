/*
 * Full-screen introduction overlay that the user closes with a dedicated view in its layout. It
 * can't be cancelled with back. Every dismissal writes false under "shoule_show_introduce_view" in
 * the "enter_no_clear_sp" preferences, which records that the intro was shown. All three
 * constructors run the same init.
 */
package com.dravevo.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cofocoko.ssl.R;

public class HomeIntroduceDialog extends Dialog {
    public HomeIntroduceDialog(Context context) {
        this(context, R.style.dialog_home_intrudoce);
    }

    public HomeIntroduceDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected HomeIntroduceDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(final Context context) {
        // Not cancelable, so back doesn't close it; hide_introduce_view (or a dismiss call from
        // code) is the way out.
        setCancelable(false);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_home_introduce, null);
        content.findViewById(R.id.hide_introduce_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Set on dismiss rather than on the click, so the flag is written however the dialog is
        // closed. apply() saves asynchronously.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SharedPreferences preferences = context.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
                preferences.edit().putBoolean("shoule_show_introduce_view", false).apply();
            }
        });
        setContentView(content);
        // Window attributes are changed after the content is set; MATCH_PARENT on both axes makes
        // the overlay cover the whole screen.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
}
