/*
 * Methods exposed to the home page's JavaScript. Opening an enterprise app is posted as a
 * HomeFragmentEvent. setThirdPartyApp either starts the email flow or fires an ACTION_VIEW intent
 * for the given URL. ADname returns the stored account and session ID as a JSON string.
 */
package com.dravevo.inter.JsInterface;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dravevo.manager.YspPreferences;
import com.dravevo.model.YspEvent;
import com.dravevo.utils.FileUtils;

import io.rong.eventbus.EventBus;

import org.xwalk.core.JavascriptInterface;

/**
 * Android--Js的通道,HomeFragment相关的js接口
 */
public class HomeJsObject extends BaseHomeJsObject{


    private Activity activity;
    public  HomeJsObject(Activity activity){
        this.activity = activity;
        Log.e("ssss", "fff");
    }


    /**
     * 加载企业应用
     *
     * @param url   企业应用URL
     * @param type  企业应用的TYPE
     * @param title 企业应用的TITLE
     */
    @JavascriptInterface
    public void loadEnterURL(String url, String type, String title) {
        EventBus.getDefault().post(new YspEvent.HomeFragmentEvent(url, title, type));
    }

    @JavascriptInterface
    public void setThirdPartyApp(String url){
        Log.e("ddd", url);
        // The literal youjian is a keyword, not a URL; every other value is parsed as a URI, and
        // if no app can handle it the ActivityNotFoundException is only printed.
        if(url.equals("youjian")){
            FileUtils.sendEmail(activity);
        }else{
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    @JavascriptInterface
    public String ADname(){

        Log.e("AD", "{\"adName\":\"" + YspPreferences.getInstance().getSharedPreferences().getString("account", "") + "\"}");
        // Values go in as stored between the quotes; missing preferences give empty strings, e.g.
        // {"adName":"","adSessionID":""}.
        return  "{\"adName\":\""+YspPreferences.getInstance().getSharedPreferences().getString("account","")+"\",\"adSessionID\":\""+YspPreferences.getInstance().getSharedPreferences().getString("SessionID","")+"\"}";
    }

}
