/*
 * Lets the user set a new password inside the container that FindPaasswardBaseActivity provides,
 * for the uuid passed in the launching intent. nextClickListener checks the two fields and sends
 * uuid and password through the base class's network call to "/v2/changepwd". The reply arrives in
 * onNetworkSuccess or onNetworkFailure, and both hide the progress dialog first. A status of "1"
 * sets result 1 and closes the screen.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cofocoko.ssl.R;

import io.rong.app.utils.StringUtilSub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要用来设置新密码的界面
 */
public class SetNewPasswardActivity extends FindPaasswardBaseActivity {

    private View view = null;
    private EditText newPass1 , newPass2  ;
    private String  newPass1Str ;
    /**
     * Starts empty and is overwritten by the "uuid" intent extra, which is null when that extra is
     * missing.
     */
    private String uuid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.set_new_passward,null);
        super.addContentView(view);
        super.setFindPassStatusColor(3);

        Intent intent = getIntent();
        if(intent != null){
            uuid = intent.getStringExtra("uuid");
        }


        initView();//加载界面模块

    }

    /**
     * 加载界面模块
     */
    private void initView(){
        newPass1 = (EditText)view.findViewById(R.id.new_pass1);
        newPass2 = (EditText)view.findViewById(R.id.new_pass2);
        super.next.setBtnText("确认提交");
        newPass1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editTouchListener(v, event);
                // Returning false leaves normal EditText handling, such as cursor placement and
                // the keyboard, in place after the clear-icon check.
                return false;
            }
        });
        newPass2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editTouchListener(v, event);
                return false;
            }
        });

    }

    /**
     * 右边图标的点击优化
     */
    public boolean editTouchListener(View v, MotionEvent event){
        EditText editText = (EditText) v;
        // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left, top,
        // right, bottom.
        Drawable drawable = editText.getCompoundDrawables()[2];
        //如果右边没有图片，不再处理
        if (drawable == null)
            return false;
        //如果不是抬起事件，不再处理
        if (event.getAction() != MotionEvent.ACTION_UP)
            return false;
        // The hit zone is the icon's width measured in from the inner right edge. For example,
        // width 600, right padding 20 and an icon 48 wide clear the field for any x above 532.
        if (event.getX() > editText.getWidth() - editText.getPaddingRight() - drawable.getIntrinsicWidth()) {
            editText.setText("");
        }
        return false;
    }

    /**
     * 下一步操作之绑定
     */
    @Override
    public void nextClickListener(){
        newPass1Str = newPass1.getText().toString();
        // Submits only when the first value passes isPassword and the second equals it exactly.
        // Equality with a valid first value means the second needs no check of its own.
        if(StringUtilSub.isPassword(newPass1Str) && newPass1Str.equals(newPass2.getText().toString())){
            super.showDialog("正在修改，请稍等。。。");
            Map<String,String> map = new HashMap<String,String>();
            map.put("uuid",uuid);
            map.put("password",newPass1Str);
            super.network("/v2/changepwd", map);
        }else if(StringUtilSub.isPassword(newPass1Str)){
            super.showToast("两次密码不一致");
        }else{
            super.showToast("密码必须是6-16位字母数字组合");
        }
    }

    @Override
    public void onNetworkSuccess(JSONObject bean, String type) {
        super.hideDialog();
        try {
            String status = bean.getString("status");
            if("1".equals(status)){
                String messageString = bean.getString("message");
                // The server message is shown only when it equals the success text. Any status "1"
                // still sets the result and finishes.
                if("密码修改成功".equals(messageString)){
                    super.showToast(messageString);
                }
                // The launching activity sees result code 1 with no data intent.
                setResult(1);
                finish();
            }else{
                super.showToast("密码修改失败");
            }

        } catch (JSONException e) {
            // A missing "status" or "message" key ends here. The dialog is already hidden and the
            // screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkFailure(String errorMsg) {
        super.hideDialog();
        super.showToast(errorMsg);
        // The dialog is hidden before the toast so the error text is not covered.
        Log.e("on failure",errorMsg);
    }
}
