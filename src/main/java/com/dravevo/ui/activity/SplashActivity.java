/*
 * A full-screen launch screen that writes a fixed last URL and company id into the
 * "enter_no_clear_sp" preferences each time it opens. After 2000 ms it clears a directory and
 * opens LoginActivity; onDestroy drops the pending task. loadCache rebuilds login data from stored
 * values: the password and saved login data are decrypted with the stored uuid as the key.
 */
package com.dravevo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.cofocoko.ssl.R;
import com.dravevo.common.UserLoginDataParser;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.EncUtils;

public class SplashActivity extends Activity {

    private SharedPreferences mPreferences;
    private SharedPreferences mNoClearSP;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        mPreferences = YspPreferences.getInstance().getSharedPreferences();
        mNoClearSP = getSharedPreferences("enter_no_clear_sp", MODE_PRIVATE);
        // commit writes at once and overwrites any earlier value on every launch.
        mNoClearSP.edit().putString("enterplorer_last_url", "https://portal.example/").commit();
        mNoClearSP.edit().putString("sp_company_id", "portal.example").commit();

        // The splash screen stays up for 2000 ms before moving on to login, unless it is closed
        // first.
        mHandler = new Handler();
        mHandler.postDelayed(() -> {
            reLogin();
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    private MainExtraBean loadCache() {
        String url = mNoClearSP.getString("enterplorer_last_url", "");
        if (TextUtils.isEmpty(url)) url = mNoClearSP.getString("sp_enterplorer_hub_get_server", "");
        String cid = mNoClearSP.getString("sp_company_id", "");
        String uuid = mPreferences.getString("uuid", "");
        String account = mPreferences.getString("account", "");
        String password = "", loginData = "";
        // The password and login data are read and decrypted only when a uuid is stored.
        if (!TextUtils.isEmpty(uuid)) {
            password = mPreferences.getString("password", "");
            if (!TextUtils.isEmpty(password)) password = EncUtils.decrypt(uuid, password);
            loginData = mPreferences.getString("enterplorer_login_data", "");
            if (!TextUtils.isEmpty(loginData)) loginData = EncUtils.decrypt(uuid, loginData);
        }
        // Parsing happens when URL, company id, account and password are all present, or when
        // login data alone is present; otherwise null is returned.
        if ((!TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(cid)
                && !TextUtils.isEmpty(account)
                && !TextUtils.isEmpty(password)) || !TextUtils.isEmpty(loginData)) {
            UserLoginDataParser parser = new UserLoginDataParser(this);
            return parser.parse(loginData);
        } else return null;
    }

    private void reLogin() {

        // Turns the app's files path into its app_xwalkcore sibling, for example ".../files"
        // becomes ".../app_xwalkcore", and deletes it; replace changes every occurrence of "files"
        // in the path.
        BaseUtil.deletePathReal(getFilesDir().getPath().replace("files", "app_xwalkcore"));

        Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }
}
