package com.dravevo.core.utils;

import android.app.Activity;
import android.content.Context;

import com.dravevo.common.LoginManager;
import com.dravevo.core.common.DataJSCallback;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.MainExtraBean;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Functions behind the home page refresh and the developer runtime setting.
 */
public class YspFunUtils {

    /**
     * Selects the browser runtime of this version. The kernel ships with its runtime built in,
     * so nothing is fetched: the version itself is emitted, which BrowserFragment hands to each tab.
     */
    public static Flowable<String> downloadRT(Context context, String version) {
        return Flowable.just(version);
    }

    /**
     * Fetches fresh home page data (data.js) for the signed-in user by signing in again with the
     * stored account; the login stores the new data.js, which is handed to the callback. A uuid and
     * companyId name that user; the stored account is the same one.
     */
    public static void updateXCloudData(final Activity activity, String uuid, String companyId,
                                        final DataJSCallback callback) {
        new LoginManager(activity).autoLogin()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MainExtraBean>() {
                    @Override
                    public void accept(MainExtraBean mainExtraBean) throws Exception {
                        callback.success(YspPreferences.getInstance().getSharedPreferences().getString("ysp_data_js", ""));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.error(XCloudSDKManager.getInstance().generateError(throwable));
                    }
                });
    }
}
