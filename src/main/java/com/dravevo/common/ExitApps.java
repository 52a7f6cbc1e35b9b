/*
 * Logs the user out and wipes local data. showConfirm asks first, then exitApps stops mail,
 * cancels the user's alarms, deletes the main database and, on an IO thread, removes app folders,
 * files and shared preferences before terminating the app from the main thread. The user record
 * decoded in the constructor supplies the uuid that picks which alarms to cancel. A wait dialog
 * that can't be cancelled stays up for the whole wipe, and success, error and a throw during setup
 * all dismiss it and call onTerminate.
 */
package com.dravevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import com.dravevo.EnterApplication;
import com.dravevo.db.DatabaseUtil;
import com.dravevo.db.EnterplorerHelper;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.EnterMailManager;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.NotifyInfo;
import com.dravevo.model.UserInfo;
import com.dravevo.ui.dialog.CommonDialog;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.AlarmSet;
import com.dravevo.utils.BaseUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.app.utils.StringUtilSub;

import java.io.File;
import java.util.List;

import static com.dravevo.common.Globals.YSP_USER_INFO;

public class ExitApps {

    private Context context;
    /**
     * Decoded once from the string stored under YSP_USER_INFO when this object is built, so a
     * later login is not seen by it.
     */
    private UserInfo userInfo;

    public ExitApps(Context context) {
        this.context = context;
        String userStr = YspPreferences.getInstance().getSharedPreferences().getString(YSP_USER_INFO, "");
        userInfo = (UserInfo) StringUtilSub.getEncodeBase64(userStr);
    }

    public void showConfirm() {
        final CommonDialog confirmDialog = new CommonDialog(context);
        confirmDialog.setTitle("提示");
        confirmDialog.setMessage("确定安全退出吗?");
        confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The account and password keys (USER_NAME and PASSWORD in Globals) are blanked with a
        // synchronous commit after exitApps has started the wipe.
        confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitApps();
                YspPreferences.getInstance().getSharedPreferences()
                        .edit()
                        .putString("account", "")
                        .putString("password", "")
                        .commit();
            }
        });
        confirmDialog.show();
    }

    public void exitApps() {
        final WaitDialog waitDialog = DialogHelper.getNoCancelableWaitDialog(context, "正在擦除本地数据,请稍候...");
        waitDialog.show();
        // The outer catch covers failures before the Flowable is subscribed, such as the database
        // delete, so the dialog is still dismissed and the app still terminated.
        try {
            // A failed mail logout or alarm cancel must not skip the wipe below.
            try {
                EnterMailManager.getInstance().exitEnterEmail(context);
                closeAllNotify();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Read on the calling thread; the entry in files named by this meta-data value is the
            // one deleteExcept keeps.
            String imMessageFolder = StringUtilSub.getApplicationMetaData(context, context.getPackageName(), "RONG_CLOUD_APP_KEY");
            // The parent of the files dir is the app's private data root, to which each folder
            // name below is appended.
            final String path = context.getFilesDir().getParent();
            context.deleteDatabase(EnterplorerHelper.DB_NAME);
            // Emits once after every deletion has run; an exception from any step goes to the
            // error consumer instead, which ends the same way, so the app terminates whether or
            // not the wipe finished.
            Flowable.create(new FlowableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                    EnterDbManager.getInstances().delete();
                    // 删除除了不能删除的文件夹以外的数据
                    BaseUtil.deletePathReal(path + "/app_KeyStore");    // 密钥仓库
                    BaseUtil.deletePathReal(path + "/app_webview");
                    BaseUtil.deletePathReal(path + "/app_xwalkcore");   // crosswalk文件夹
                    BaseUtil.deletePathReal(path + "/cache");
                    BaseUtil.deletePathReal(path + "/code_cache");
                    BaseUtil.deletePathReal(path + "/app_database");
                    BaseUtil.deletePathReal(path + "/web_contacts");
                    BaseUtil.deletePathReal(path + "/web_me");
                    // The log folder sits on external storage, outside the private data root, so
                    // it is built from its own base path.
                    BaseUtil.deletePathReal(Environment.getExternalStorageDirectory() + File.separator + "dravevo" + File.separator + "log"); // log文件夹
                    deleteExcept(path + "/files", imMessageFolder);
                    // Each entry of databases is compared with the single name passed, and entries
                    // that don't match are deleted one by one.
                    deleteExcept(path + "/databases", "");
                    // Preferences are cleared through the SharedPreferences API rather than by
                    // deleting their files.
                    deletePreference(path + "/shared_prefs");
                    e.onNext(true);
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io()) //指定被观察者执行线程
                    .unsubscribeOn(Schedulers.io())//取消订阅时同样在io线程
                    .observeOn(AndroidSchedulers.mainThread())//运行在主线程中
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            waitDialog.dismiss();
                            EnterApplication.getApp().onTerminate();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            waitDialog.dismiss();
                            EnterApplication.getApp().onTerminate();
                        }
                    });
        } catch (Exception e) {
            waitDialog.dismiss();
            EnterApplication.getApp().onTerminate();
        }
    }

    private void closeAllNotify() {
        DatabaseUtil dbu = new DatabaseUtil();
        AlarmSet alarmSet = new AlarmSet(context);
        // Each NotifyInfo returned for the user's uuid has its scheduled alarm cancelled through
        // AlarmSet.
        List<NotifyInfo> list = dbu.queryNotifiAll(true, userInfo.getUuid());
        for (NotifyInfo notifyInfo : list) {
            alarmSet.cancelAlarm(notifyInfo);
        }
    }

    // 删除掉除了指定文件外的所有文件
    private void deleteExcept(String path, String... args) {
        // Names are compared exactly: with args {"abc"}, a child named abc survives while abc.db
        // is deleted. Folders are passed to deletePathReal whole.
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] tempFiles = file.listFiles();
            for (File tempFile : tempFiles) {
                String name = tempFile.getName();
                boolean delete = true;
                for (String arg : args) {
                    if (name.equals(arg)) {
                        delete = false;
                        break;
                    }
                }

                if (delete) {
                    BaseUtil.deletePathReal(tempFile.getPath());
                }
            }
        }
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    private void deletePreference(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] spFiles = file.listFiles();
            for (File spFile : spFiles) {
                String name = spFile.getName();
                // The preference name is the file name up to .xml, e.g. userprefs.xml gives
                // userprefs, which is then opened and cleared with commit.
                String spName = name.substring(0, name.indexOf(".xml"));
                // These two files keep their contents across logout; enter_no_clear_sp is
                // NO_CLEAR_SHP in Globals.
                if ("_ysp_h5_cfg".equals(spName) || "enter_no_clear_sp".equals(spName)) {
                    continue;
                }
                SharedPreferences sp = EnterApplication.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
                sp.edit().clear().commit();
            }
        }
    }
}
