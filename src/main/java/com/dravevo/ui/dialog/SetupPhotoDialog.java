/*
 * A sheet anchored to the bottom of the screen, with camera, album and cancel buttons for changing
 * a profile photo. Every constructor runs init, which inflates the layout, wires the buttons and
 * sizes the window to full width with wrapped height and a slide animation. Camera and album taps
 * both go to the one listener given through setOnClickListener, so the caller tells them apart by
 * the clicked view's id. Cancel, back and outside taps only close the dialog.
 */
package com.dravevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cofocoko.ssl.R;

/**
 * 更改头像对话框
 */
public class SetupPhotoDialog extends Dialog {

    /**
     * Receives camera and album clicks. It stays null until setOnClickListener is called, and both
     * handlers call it without a check, so it must be set before either button can be tapped.
     */
    private View.OnClickListener onClickListener;

    public SetupPhotoDialog(Context context) {
        this(context, R.style.dialog_modify_photo);
    }

    public SetupPhotoDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected SetupPhotoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_setup_photo, null);

        // 点击打开相机
        contentView.findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });

        // 点击打开相册
        contentView.findViewById(R.id.open_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });

        // 点击取消按钮
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);
        setCanceledOnTouchOutside(true);

        // 获取对话框的窗体
        Window dialogWindow = this.getWindow();
        // 设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 窗口的高度根据布局自适应
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 宽度填充屏幕
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 添加动画
        dialogWindow.setWindowAnimations(R.style.modify_photo_anim_style);
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The base handling only cancels when the dialog is cancelable, so this dismiss closes it
        // either way.
        dismiss();
    }

}
