/*
 * Keeps a repeat selection in nine checkboxes plus a matching boolean array, and posts the array
 * on EventBus after every change. onCheckedChanged is the single listener for all nine boxes. A
 * day box clears the notDay and every-day flags, while checking every-day or notDay clears all the
 * others. setChecked inside the listener fires it again for any box whose state changes, so one
 * click runs nested callbacks and posts several times. handlerSendMessage passes the same array to
 * the base fragment's handler.
 */
package com.dravevo.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cofocoko.ssl.R;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.model.RepetitionStatusModel;
import com.dravevo.utils.DrawableUtils;

import io.rong.eventbus.EventBus;

/**
 * Repeat picker with nine checkboxes mirrored in statusArray. Indices 0–6 are checkBox1–checkBox7,
 * index 7 is checkEveryDay (repe_checkBox8) and index 8 is notDay (repe_checkBox9).
 */
public class RepetitionFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener{

    /**
     * Root view inflated in onCreateView; initView looks up the boxes in it, so it must be set
     * first.
     */
    private View view;

    private  CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,
            checkBox7,checkEveryDay,notDay;

    /**
     * All false at start, matching unchecked boxes; only onCheckedChanged and setCheckBox8 write
     * it.
     */
    private boolean[] statusArray = new boolean[9];

    /**
     * One model is reused for every post and always given statusArray itself.
     */
    private RepetitionStatusModel repetitionStatusModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_repetition, container, false);
        initView();
        return view;
    }

    public void initView(){
        checkBox1 = (CheckBox) view.findViewById(R.id.repe_checkbox1);
        checkBox2 = (CheckBox) view.findViewById(R.id.repe_checkBox2);
        checkBox3 = (CheckBox) view.findViewById(R.id.repe_checkBox3);
        checkBox4 = (CheckBox) view.findViewById(R.id.repe_checkBox4);
        checkBox5 = (CheckBox) view.findViewById(R.id.repe_checkBox5);
        checkBox6 = (CheckBox) view.findViewById(R.id.repe_checkBox6);
        checkBox7 = (CheckBox) view.findViewById(R.id.repe_checkBox7);
        checkEveryDay = (CheckBox) view.findViewById(R.id.repe_checkBox8);
        notDay= (CheckBox) view.findViewById(R.id.repe_checkBox9);


        checkBox1.setButtonDrawable(getCheckBoxDraw());
        checkBox2.setButtonDrawable(getCheckBoxDraw());
        checkBox3.setButtonDrawable(getCheckBoxDraw());
        checkBox4.setButtonDrawable(getCheckBoxDraw());
        checkBox5.setButtonDrawable(getCheckBoxDraw());
        checkBox6.setButtonDrawable(getCheckBoxDraw());
        checkBox7.setButtonDrawable(getCheckBoxDraw());
        checkEveryDay.setButtonDrawable(getCheckBoxDraw());
        notDay.setButtonDrawable(getCheckBoxDraw());


        checkBox1.setOnCheckedChangeListener(this);
        checkBox2.setOnCheckedChangeListener(this);
        checkBox3.setOnCheckedChangeListener(this);
        checkBox4.setOnCheckedChangeListener(this);
        checkBox5.setOnCheckedChangeListener(this);
        checkBox6.setOnCheckedChangeListener(this);
        checkBox7.setOnCheckedChangeListener(this);
        checkEveryDay.setOnCheckedChangeListener(this);
        notDay.setOnCheckedChangeListener(this);
        repetitionStatusModel = new RepetitionStatusModel();
    }

    /**
     * Combines the global color from EnterConfig with the off-state circle and the check mark
     * through DrawableUtils; initView calls it separately for each of the nine boxes.
     */
    private Drawable getCheckBoxDraw() {
        int color = EnterConfig.getInstance().getGlobalColor();
        Drawable circle = getActivity().getResources().getDrawable(R.drawable.select_off);
        Drawable single = getActivity().getResources().getDrawable(R.drawable.icon_checked_src);
        return DrawableUtils.getYspCheckBoxDraw(color,circle,single);
    }

    /**
     * Sends the live statusArray under key "status", not a copy, so later clicks change what the
     * receiver sees.
     */
    @Override
    void handlerSendMessage() {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putBooleanArray("status",getStatusArray());
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

        // Cases match by view id; an unlisted id only logs.
        switch (buttonView.getId()){
            case R.id.repe_checkbox1:
                statusArray[0] = isChecked;
                // Unchecking notDay fires its own callback only if it was checked; that callback
                // clears statusArray[8] and posts once more.
                notDay.setChecked(false);
                // Writes statusArray[8] and unchecks checkEveryDay; statusArray[7] is cleared by
                // checkEveryDay's own callback when that box was checked.
                setCheckBox8(false);
                repetitionStatusModel.setRepetitionStatusArray(statusArray);
                EventBus.getDefault().post(repetitionStatusModel);
                break;

            case R.id.repe_checkBox2:
                statusArray[1] = isChecked;
                notDay.setChecked(false);
                // Clears the notDay slot directly as well.
                statusArray[8]=false;
                setCheckBox8(false);
                repetitionStatusModel.setRepetitionStatusArray(statusArray);
                EventBus.getDefault().post(repetitionStatusModel);
                break;

            case R.id.repe_checkBox3:
                statusArray[2] = isChecked;
                notDay.setChecked(false);
                setCheckBox8(false);
                repetitionStatusModel.setRepetitionStatusArray(statusArray);
                EventBus.getDefault().post(repetitionStatusModel);
                break;
            case R.id.repe_checkBox4:
                statusArray[3] = isChecked;
                notDay.setChecked(false);
                setCheckBox8(false);
                repetitionStatusModel.setRepetitionStatusArray(statusArray);
                EventBus.getDefault().post(repetitionStatusModel);
                break;
            case R.id.repe_checkBox5:
                statusArray[4] = isChecked;
                notDay.setChecked(false);
                setCheckBox8(false);
                repetitionStatusModel.setRepetitionStatusArray(statusArray);
                EventBus.getDefault().post(repetitionStatusModel);
                break;
            case R.id.repe_checkBox6:
                statusArray[5] = isChecked;
                notDay.setChecked(false);
                setCheckBox8(false);
                repetitionStatusModel.setRepetitionStatusArray(statusArray);
                EventBus.getDefault().post(repetitionStatusModel);
                break;
            case R.id.repe_checkBox7:
                statusArray[6] = isChecked;
                notDay.setChecked(false);
                setCheckBox8(false);
                repetitionStatusModel.setRepetitionStatusArray(statusArray);
                EventBus.getDefault().post(repetitionStatusModel);
                break;
            case R.id.repe_checkBox8:
                statusArray[7] = isChecked;
                // Worked case: box 1 is checked, then every-day is clicked. Unchecking box 1 runs
                // its case, whose setCheckBox8(false) unchecks every-day again and re-enters this
                // case with false, setting statusArray[7] to false.
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                    notDay.setChecked(false);
                    // The flags are cleared here as well as through the boxes' own callbacks, so
                    // statusArray is consistent before the post.
                    for (int i = 0; i < 7; i++) {
                        statusArray[i] = false;
                    }
                    statusArray[8]=false;
                }
                // After such a cascade every-day may be unchecked; setting it back to isChecked
                // re-enters this case with true, restoring statusArray[7] and posting the final
                // state. If nothing cascaded, the box already has this state and no callback
                // fires.
                checkEveryDay.setChecked(isChecked);
                repetitionStatusModel.setRepetitionStatusArray(statusArray);
                EventBus.getDefault().post(repetitionStatusModel);
                Log.e("repetitionFragment",isChecked+"");

                break;
            case R.id.repe_checkBox9:
                statusArray[8]= isChecked;
                // Same pattern as every-day: unchecking a checked day box runs its case, which
                // unchecks notDay and re-enters here with false.
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                    checkEveryDay.setChecked(false);
                    for (int i = 0; i < 7; i++) {
                        statusArray[i] = false;
                    }
                    statusArray[7] = false;
                }
                // Re-checks notDay after that cascade, re-entering with true so statusArray[8]
                // ends true before the last post.
                notDay.setChecked(isChecked);
                repetitionStatusModel.setRepetitionStatusArray(statusArray);
                EventBus.getDefault().post(repetitionStatusModel);
                break;
            default:
                Log.e("repetitionFragment---default"," default ");
                break;
        }
    }


    /**
     * Returns the live array, not a copy, so callers see later clicks and their writes change the
     * flags.
     */
    public boolean[] getStatusArray() {
        return statusArray;
    }

    /**
     * Writes statusArray[8], the notDay slot, and sets checkEveryDay, which is index 7; index 7
     * follows through checkEveryDay's own callback only if its state changes.
     */
    private void setCheckBox8 (boolean checked){
        statusArray[8]=checked;
        checkEveryDay.setChecked(checked);
    }
}
