/*
 * A loading dialog that can't be cancelled, showing an animated image and a message near the top
 * of the screen. init builds the view and keeps the image and message views. show and dismiss
 * start and stop the frame animation after the base calls, and onCreate positions and dims the
 * window.
 */
package com.dravevo.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cofocoko.ssl.R;

public class XCloudLoading extends WaitDialog {

    private ImageView ivLoading;

    public XCloudLoading(Context context) {
        super(context);
    }

    public XCloudLoading(Context context, int theme) {
        super(context, theme);
    }

    protected XCloudLoading(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void init(Context context) {
        // Back presses can't close it, so only a dismiss call does.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.browser_loading_dialog_layout, null);
        ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
        _messageTv = (TextView) view.findViewById(R.id.waiting_tv);
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();
        // The layout's image drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLoading.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLoading.getDrawable();
        animationDrawable.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Dims whatever lies behind the dialog at half strength.
        params.dimAmount = 0.5f;
        // 获取屏幕的高度
        int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        // Puts the top edge 30% of the way down the screen: for example, y = 576 on a
        // 1920-pixel-high display.
        params.y = (int) (screenHeight * 0.3);
        onWindowAttributesChanged(params);
        window.setAttributes(params);
    }
}
