/*
 * Checks the server for a newer app version and runs the dialogs around it. checkUpdate may show a
 * wait dialog, asks HttpMethods for update data and parses it into an Update. onFinishCheck then
 * compares version strings, and a newer version opens an update dialog unless a home-screen check
 * finds the user ignored it. The dialog's checkbox stores or clears the ignored version whenever
 * it is dismissed, and the update button starts an APK download. isShow decides whether the wait,
 * latest-version and failure dialogs appear.
 */
package com.dravevo.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cofocoko.ssl.R;
import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.core.download.YspDownload;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.model.Update;
import com.dravevo.parser.UpdateParser;
import com.dravevo.ui.dialog.CommonDialog;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;
import com.dravevo.utils.BaseUtil;
import com.dravevo.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 检查新版本的管理类。
 */
public class UpdateManager {

    /**
     * Preference key for the version name the user chose to skip; an empty value means none is
     * skipped.
     */
    private static final String PARAM_IGNORE_UPDATE = "ignore_update_version_name";
    private Context mContext;
    /**
     * When true the check is shown to the user: the wait, latest-version and failure dialogs
     * appear.
     */
    private boolean isShow = false;
    /**
     * When true, a version equal to the stored ignored one is not offered.
     */
    private boolean isHomeCheck = false;

    /**
     * Set only by parseUpdate; it stays null until a successful response arrives.
     */
    private Update mUpdate;

    private WaitDialog waitDialog;

    public UpdateManager(Context context, boolean isShow) {
        mContext = context;
        this.isShow = isShow;
    }

    /**
     * 解析获得的更新信息
     *
     * @param response 数据内容
     */
    private void parseUpdate(JSONObject response) {
        UpdateParser updateParser = new UpdateParser();
        updateParser.parseContent(response);
        mUpdate = updateParser.getUpdate();
    }

    public UpdateManager(Context context, boolean isShow, boolean isHomeCheck) {
        this(context, isShow);
        this.isHomeCheck = isHomeCheck;
    }

    /**
     * 判断是否有新版本
     *
     * @return 布尔值, true为有新版本
     */
    private boolean haveNew() {
        // With no data, or with updates turned off by the server, no update is reported whatever
        // the versions are.
        if (mUpdate == null || !mUpdate.isEnableUpdate()) {//不允许更新则返回false
            return false;
        }
        String versionName = BaseUtil.getVersionName().trim();
        String newVersionName = mUpdate.getVersionName().trim();
        // If either name is empty the comparison is skipped and no update is reported.
        if (!TextUtils.isEmpty(newVersionName) && !TextUtils.isEmpty(versionName)) {
            String[] vArray = versionName.split("\\.");
            String[] nvArray = newVersionName.split("\\.");
            // A missing part counts as 0, and a part counts by its leading digits (1.1 = 1.1.0, 3-beta = 3).
            for (int i = 0; i < Math.max(vArray.length, nvArray.length); i++) {
                int v = i < vArray.length ? leadingNumber(vArray[i]) : 0;
                int nv = i < nvArray.length ? leadingNumber(nvArray[i]) : 0;
                // The first differing part decides; e.g. 1.1.2 against 1.2 compares 1=1, then 1<2,
                // so true, while 1.1.2 against 1.1.2 runs out and returns false.
                if (v != nv) {
                    if (nv > v) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    private static int leadingNumber(String part) {
        // Keeps the digits at the start, e.g. 3-beta gives 3, while beta matches nothing and so
        // counts as 0.
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * 检查Android版本更新。
     *
     * @param companyID 企业标示符
     */
    public void checkUpdate(String companyID) {
        if (isShow) {
            showCheckDialog();
        }
        // The subscriber's callbacks run the rest of the flow, and the wait dialog is hidden on
        // both success and failure.
        HttpMethods.getInstance().checkUpdate(companyID, new EnterBaseSubscriber() {
            @Override
            public void onSuccess(JSONObject data) {
                hideCheckDialog();
                parseUpdate(data);
                onFinishCheck();
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failures stay silent for checks that do not show dialogs.
                hideCheckDialog();
                if(isShow) {
                    showFailureDialog(errorMessage);
                }
            }
        });
    }

    /**
     * 完成检查后的操作，判断是否有新版本，显示更新信息
     */
    private void onFinishCheck() {
        if (haveNew()) {
            String ignoreVersionName = YspPreferences.getInstance().getSharedPreferences().getString(PARAM_IGNORE_UPDATE, "");
            // Only home-screen checks honour the ignored version; a manual check still shows the
            // dialog, with the box already ticked.
            if (isHomeCheck && !TextUtils.isEmpty(ignoreVersionName) && ignoreVersionName.equals(mUpdate.getVersionName())) {
                return;
            }
            showUpdateInfo();
        } else if (isShow) { //isShow为true时才显示"已是最新版"
            showLatestDialog();
        }
    }

    /**
     * 显示检查更新的对话框
     */
    private void showCheckDialog() {
        if (waitDialog == null) {
            // Created once and reused for repeated checks by the same manager.
            waitDialog = DialogHelper.getWaitDialog(mContext, "正在获取新版本信息...");
        }
        waitDialog.show();
    }

    /**
     * 隐藏检查更新的对话框
     */
    private void hideCheckDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * 显示更新信息
     */
    private void showUpdateInfo() {
        if (mUpdate == null) {
            return;
        }

        final SharedPreferences sp = YspPreferences.getInstance().getSharedPreferences();

        final CommonDialog dialog = DialogHelper.getCancelableCommonDialog(mContext);

        dialog.setTitle("发现新版本");
        String message = "是否更新到Enterplorer-" + mUpdate.getVersionName();

        View contentView = View.inflate(mContext, R.layout.dialog_update_content, null);
        TextView content = (TextView) contentView.findViewById(R.id.tv_content);
        content.setText(Html.fromHtml(message));
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.cb_ignore);

        String ignoreVersionName = sp.getString(PARAM_IGNORE_UPDATE, "");
        // The box starts ticked when this version is already the ignored one.
        checkBox.setChecked(!TextUtils.isEmpty(ignoreVersionName) && ignoreVersionName.equals(mUpdate.getVersionName()));


        View btnCancel = contentView.findViewById(R.id.btn_cancel);
        View btnUpdate = contentView.findViewById(R.id.btn_update);

        btnUpdate.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());

        dialog.setContent(contentView);
        // The layout carries its own cancel and update buttons, so the dialog's built-in ones are
        // hidden.
        dialog.hideAllButton();

        // Runs on every dismissal, including through either button: a ticked box stores this
        // version, and an unticked one writes an empty string, clearing any earlier ignore.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                boolean isChecked = checkBox.isChecked();
                String version = "";
                if (isChecked) {
                    version = mUpdate.getVersionName();
                }
                sp.edit().putString(PARAM_IGNORE_UPDATE, version).apply();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A download needs mounted external storage plus both a version name and a
                // download URL; otherwise a toast explains, and the dialog still closes.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.showToast( "SD卡无效，无法下载更新");
                } else {
                    if (TextUtils.isEmpty(mUpdate.getVersionName())
                            || TextUtils.isEmpty(mUpdate.getDownloadUrl())) {
                        ToastUtils.showToast( "无下载链接或对比版本号，联系管理员");
                    } else {
                        // The file name comes from the version, e.g. version 1.2.0 gives
                        // Enterplorer-1.2.0.apk.
                        YspDownload.startDownload(mContext, new XDownloadModel(mUpdate.getDownloadUrl(), "Enterplorer-" + mUpdate.getVersionName() + ".apk"));
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示Enterplorer已经是最新版本
     */
    private void showLatestDialog() {

        CommonDialog dialog = DialogHelper.getCancelableCommonDialog(mContext);

        dialog.setTitle("");
        dialog.setMessage("当前已经是最新版本了");

        dialog.hideAllButton();

        dialog.show();
    }

    /**
     * 显示检查更新失败提示
     */
    private void showFailureDialog(String errorMsg) {

        CommonDialog dialog = DialogHelper.getCancelableCommonDialog(mContext);

        dialog.setTitle("");
        // A message from the server is shown when there is one, otherwise a generic network error.
        dialog.setMessage(TextUtils.isEmpty(errorMsg) ? "网络异常，无法获取新版本信息" : errorMsg);

        dialog.hideAllButton();

        dialog.show();
    }

}
