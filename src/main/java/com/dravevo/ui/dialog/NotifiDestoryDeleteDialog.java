/*
 * Confirmation dialog for deleting one notification. It shows the notification's recognised speech
 * text. Confirm deletes the stored row by its id through DatabaseUtil, posts a NotifiDeleteModel
 * on the EventBus and closes the dialog; cancel only closes it. All state is set up in init, which
 * runs from the two public constructors.
 */
package com.dravevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.model.NotifiDeleteModel;
import com.dravevo.model.NotifyInfo;

import io.rong.eventbus.EventBus;

public class NotifiDestoryDeleteDialog extends Dialog {
	private View view = null;
	private NotifyInfo notifiInfo = null;
	private TextView contentTv;
    private TextView cancel;
    private TextView ok;
    /**
     * Created in init and used only by the confirm click to delete the row.
     */
    private DatabaseUtil dbu = null;
	 
	public NotifiDestoryDeleteDialog(Context context, int theme, NotifyInfo notifiInfo) {
		super(context, theme);
		this.notifiInfo = notifiInfo;
		init(context);
	}
	
	public NotifiDestoryDeleteDialog(Context context, NotifyInfo notifiInfo) {
		super(context);
		this.notifiInfo = notifiInfo;
		init(context);
	}

	protected NotifiDestoryDeleteDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	private void init(Context context){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested first because Android requires it before setContentView.
		dbu = new DatabaseUtil();
		view = getLayoutInflater().inflate(R.layout.destory_notifi_layout, null);
		contentTv = view.findViewById(R.id.deleta_context);
		cancel = view.findViewById(R.id.cancel);
		// With a null notifiInfo, the text keeps the layout's default and confirm skips the
		// database delete.
		if(null != notifiInfo){
			contentTv.setText(notifiInfo.getSpeechRecognition().getContent());
		}
		ok = view.findViewById(R.id.ok);
		setContentView(view);
		setCanceledOnTouchOutside(true);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is 80 percent of the display width, cast down to an int, for example 1080 px gives
		// 864 px. The height follows the content.
		p.width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
		dialogWindow.setWindowAnimations(R.style.modify_photo_anim_style);
		dialogWindow.setAttributes(p);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != notifiInfo){
					dbu.deleteNotifi(notifiInfo.get_id());
				}
				// Posted even when nothing was deleted, so subscribers receive the event on every
				// confirm.
				EventBus.getDefault().post(new NotifiDeleteModel());
				dismiss();
			}
		});
	}
}
