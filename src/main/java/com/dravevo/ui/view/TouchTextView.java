/*
 * Acts as a hold-to-record button: all popup and recorder work is queued on mHandler, which this
 * view handles itself. A touch down tells OnMyTouchEvent and posts MSG_READY, which shows a
 * full-screen popup and starts recording AMR-NB audio to temp.voice. setCurrentVoiceDb posts
 * MSG_SAMPLING to swap the volume icon. A touch up or cancel posts MSG_HANDLE, which shows a
 * progress bar and stops the recorder, and discornStop posts MSG_COMPLETE to dismiss the popup.
 * MSG_HANDLE uses views that MSG_READY creates, so a press must come first.
 */
package com.dravevo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cofocoko.ssl.R;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;

import java.io.File;
import java.io.IOException;

public class TouchTextView extends TextView implements Handler.Callback {
    private String TAG = TouchTextView.class.getSimpleName();
    /**
     * Must be set before the first touch, as onTouchEvent calls it without a null check.
     */
    private OnMyTouchEvent onMyTouchEvent = null;

    public TouchTextView(Context context) {
        super(context);
    }

    private Context context;

    /**
     * Only this constructor creates the handler, audio manager and context; it is the constructor
     * used when the view is inflated from XML.
     */
    public TouchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mHandler = new Handler(this);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMediaRecorder = new MediaRecorder();
    }

    public TouchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static final int MSG_NORMAL = 0;
    private static final int MSG_SEC = 1;
    private static final int MSG_CANCEL = 2;
    /**
     * 录音音量采样
     */
    private static final int MSG_SAMPLING = 3;
    /**
     * 准备开始录音
     */
    private static final int MSG_READY = 4;
    /**
     * 完成录音操作
     */
    private static final int MSG_COMPLETE = 5;
    /**
     * 录音时长过短
     */
    private static final int MSG_SHORT = 7;
    /**
     * 开始处理录音
     */
    private static final int MSG_HANDLE = 8;
    private int mStatus = MSG_NORMAL;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture, so the up or cancel event also reaches this
        // view.
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onMyTouchEvent.actionDownHandle();
                lastTouchY = event.getY();
                // The root view travels as the message object and anchors the popup.
                mHandler.obtainMessage(MSG_READY, getRootView()).sendToTarget();// 绘制声音dialog
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Queued behind any pending messages, so MSG_READY is handled before this.
                mHandler.obtainMessage(MSG_HANDLE).sendToTarget();
                onMyTouchEvent.actionUpHandle();
                break;
        }
        return true;
    }

    public void setOnMyTouchEvent(OnMyTouchEvent onMyTouchEvent) {
        this.onMyTouchEvent = onMyTouchEvent;
    }

    /**
     * Closes the popup; until it is called, the popup from the last press stays.
     */
    public void discornStop() {
        mHandler.obtainMessage(MSG_COMPLETE).sendToTarget();
    }
    public interface OnMyTouchEvent {
        void actionDownHandle();
        void actionUpHandle();
    }

    private Handler mHandler;

    private PopupWindow mPopWindow;
    private AudioManager mAudioManager;
    private float lastTouchY;
    private MediaRecorder mMediaRecorder;
    private Uri mCurrentRecUri;
    private long mRecStartTime;
    private ImageView mIcon;
    private TextView mMessage;
    private ProgressBar progressBar;
    private boolean getVolumeStatus = true;
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_READY:
                // The popup is cleared only by MSG_COMPLETE, so a new press before discornStop
                // reuses the old one and only logs.
                if(mPopWindow == null){
                    View wrapper = LayoutInflater.from(getContext()).inflate(R.layout.notifi_voice_popup_layout, null);
                    mIcon = (ImageView) wrapper.findViewById(R.id.notifi_icon);
                    mMessage = (TextView) wrapper.findViewById(R.id.notifi_message);
                    progressBar = (ProgressBar) wrapper.findViewById(R.id.process_voice);
                    // Full-screen, centred over the root view passed in by onTouchEvent.
                    mPopWindow = new PopupWindow(wrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    View root = (View) message.obj;
                    mPopWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
                    mPopWindow.setFocusable(true);
                    mPopWindow.setOutsideTouchable(false);
                    mPopWindow.setTouchable(false);
                } else {
                    Log.e("mPopWindow", "mPopWindow not is null");
                }
                startRec();
                mStatus = MSG_READY;
                mRecStartTime = SystemClock.elapsedRealtime();

                // This first sample carries no data, so getInt returns 0 and the lowest volume
                // icon shows.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SAMPLING), 500);

                mMessage.setText("");
                mIcon.setImageResource(R.drawable.rc_ic_volume_1);
                mMessage.setBackgroundColor(Color.TRANSPARENT);
                break;

            case MSG_SAMPLING:
                // Levels 0 to 6 map to icons 1 to 7; for example 3 shows rc_ic_volume_4.
                switch (message.getData().getInt("voiceDb")) {
                    case 0:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_1);
                        break;
                    case 1:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_2);
                        break;
                    case 2:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_3);
                        break;
                    case 3:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_4);
                        break;
                    case 4:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_5);
                        break;
                    case 5:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_6);
                        break;
                    case 6:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_7);
                        break;
                    // Any other level, 7 and up or negative, shows the highest icon.
                    default:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_8);
                        break;
                }
                break;

            case MSG_COMPLETE:
                RLog.e("handleMessage", "----MSG_COMPLETE-----");
                // Drops pending start and other queued states so a late MSG_READY cannot reopen
                // the popup after it closes.
                mHandler.removeMessages(MSG_READY);
                mHandler.removeMessages(MSG_SEC);
                mHandler.removeMessages(MSG_CANCEL);
                if(mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                    mPopWindow = null;
                }
                break;

            case MSG_HANDLE:
                // Relies on the views built by an earlier MSG_READY.
                mIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                mMessage.setText("正在识别中..");
                // Stops queued volume updates from redrawing the icon after recording ends.
                mHandler.removeMessages(MSG_SAMPLING);
                stopRec();
                break;
        }
        // False lets Handler run its own handleMessage too, which does nothing for a plain
        // Handler.
        return false;
    }
    private int currentVoiceDb = 0;
    /**
     * Safe to call from any thread that can reach mHandler, since it only posts; the icon changes
     * when MSG_SAMPLING is handled.
     */
    public void setCurrentVoiceDb(int voiceDb) {
        getVolumeStatus = false;
        currentVoiceDb = voiceDb;
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("voiceDb", voiceDb);
        msg.setData(data);
        msg.what = MSG_SAMPLING;
        mHandler.sendMessage(msg);
    }
    public int getCurrentVoice() {
        Log.e("currentVoice", currentVoiceDb + "");
        return currentVoiceDb;
    }
    public int getCurrentVoiceDb() {
        if(mMediaRecorder == null) {
            Log.e("TouchTextView", "mMediaRecorder is null");
            return 0;
        } else {
            // getMaxAmplitude gives the peak since the previous call; for example 2400 / 600 = 4,
            // which the sampling switch shows as rc_ic_volume_5, and 4200 or more gives 7 or more,
            // which shows the highest icon.
            return mMediaRecorder.getMaxAmplitude() / 600;
        }
    }
    /**
     *
     * 开始录制
     *
     */

    public void startRec() throws VoiceException {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        // 申请录制
        try {
            // Releases the previous recorder, including the one built in the constructor, before
            // building a fresh one.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
            mMediaRecorder = new MediaRecorder();

            // The MediaRecorder state machine requires this order: source, format, encoder, output
            // file, prepare, then start; any other order throws IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // A fixed name in the app's data directory, the parent of the files directory, so each
            // recording overwrites the last.
            mCurrentRecUri = Uri.fromFile(new File(context.getFilesDir().getParentFile(), "temp.voice"));
            mMediaRecorder.setOutputFile(mCurrentRecUri.getPath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (RuntimeException e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            Log.e("RunTimeException", e.toString());
            mMediaRecorder = null;
            e.printStackTrace();

        } catch (IOException e1) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            e1.printStackTrace();
        }
        mStatus = MSG_READY;

    }

    /**
     * 停止录制
     */

    public void stopRec() throws VoiceException {
        // Does nothing when no recorder exists, whether start failed or it already stopped.
        if (mMediaRecorder != null) {
            boolean err = false;
            // 停止录音
            try {
                // 关闭媒体流
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (RuntimeException e1) {
                // stop fails when nothing was recorded; the recorder is released all the same
                mMediaRecorder.release();
                mMediaRecorder = null;
                e1.printStackTrace();
            }

            if (err) {
                Toast.makeText(RongContext.getInstance(), RongContext.getInstance().getResources().getString(io.rong.imkit.R.string.rc_voice_failure), Toast.LENGTH_SHORT).show();
            }

            mStatus = MSG_NORMAL;
        }
    }

    /**
     * Unchecked wrapper around a cause, so it needs no catch where startRec and stopRec are
     * called.
     */
    public class VoiceException extends RuntimeException {
        public VoiceException(Throwable tr) {
            super(tr);
        }
    }
}
