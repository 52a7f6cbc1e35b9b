/*
 * Opens a file in an installed WPS Office app in one of two ways: openOtherFile starts the app's
 * activity with a VIEW intent, and openDocument asks the bound OfficeService over AIDL on a
 * LoadDocThread. Both use getOpenIntent, which reads options from SettingPreference and copies
 * them into extras. It targets the first installed WPS package and returns null after a toast when
 * no package is found or the file is missing. The handle of the last document opened over AIDL is
 * kept in static fields shared by every instance, and the connection callback keeps mService in
 * step with the bound service.
 */
package com.dravevo.wps;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.pdf.PDFReader;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.spreadsheet.Workbook;

import java.io.File;

public class OpenFile {
  /**
   * Static, so an open through any instance replaces the handle here, and a RemoteException in any
   * instance clears all four.
   */
  private static Document mDoc = null;
  private static PDFReader mPdfReader = null;
  private static Presentation mPresentation = null;
  private static Workbook mWorkbook = null;

  /**
   * Given by the caller and replaced by the connection below only after bindOfficeService runs;
   * while it is null, openDocument does nothing and shows no message.
   */
  private OfficeService mService;
  private Context mContext;
  private final String LOG_TAG = ListActivity.class.getSimpleName();

  public OpenFile(OfficeService service, Context context) {
    this.mService = service;
    this.mContext = context;
  }

  /**
   * Starts an installed WPS app on the file via intent; returns whether the activity was started.
   */
  public boolean openOtherFile(String file) {

    // forAidl is false, so no custom menu is attached; a null intent means a toast was already
    // shown for a missing WPS app or file.
    Intent intent = OpenFile.getOpenIntent(mContext, file, false);
    boolean opened = false;
    if (intent != null) {
      try {
        mContext.startActivity(intent);
        opened = true;
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
      }
    }
    return opened;

  }

  /**
   * open file via AIDL
   */
  public void openDocument(final String file) {
    if (mService != null) {
      new LoadDocThread(file).start();
    }
  }

  /**
   * Runs the cross-process calls off the caller's thread, since each AIDL open waits for the WPS
   * process to answer.
   */
  class LoadDocThread extends Thread {
    String path = "";

    public LoadDocThread(String path) {
      this.path = path;
    }

    public void run() {
      // When the service has dropped, a rebind is tried, and the thread stops with a toast if
      // binding is refused.
      if (OpenFile.this.mService == null) {
        if (!bindOfficeService()) {
          Util.showToast(mContext, "操作失败，service可能未正常连接");
          return;
        }
      }
      try {
        Intent intent = OpenFile.getOpenIntent(mContext, path, true);
        // The type is chosen in this order: spreadsheet, presentation, PDF; any other path is
        // opened as a word document.
        if (Util.isExcelFile(path)) {
          mWorkbook = mService.getWorkbooks().openBookEx(path, "", intent);
          if (mWorkbook != null) {
            Util.showToast(mContext, "已打开excel文档");
          }
        } else if (Util.isPPTFile(path)) {
          mPresentation = mService.openPresentation(path, "", intent);
          if (mPresentation != null) {
            Util.showToast(mContext, "已打开ppt文档");
          }
        } else if (Util.isPDFFile(path)) {
          mPdfReader = mService.openPDFReader(path, "", intent);
          if (mPdfReader != null) {
            Util.showToast(mContext, "已打开pdf文档");
          }
        } else {
          mDoc = mService.openWordDocument(path, "", intent);
          if (mDoc != null) {
            Util.showToast(mContext, "已打开word文档");
          }
        }
      } catch (RemoteException e) {
        // Any failed remote call clears all four shared handles, not only the one being opened.
        mDoc = null;
        mPdfReader = null;
        mPresentation = null;
        mWorkbook = null;
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds the VIEW intent for a WPS app, or returns null after a toast. Values are read from
   * SettingPreference with these defaults: ThirdPackage is this app's package, CloseFile is the
   * string null, ViewScale is 1, and OpenMode is EditMode. SendSaveBroad, DisplayView and
   * IsCustomMenu default to true, and the rest are false or zero.
   */
  public static Intent getOpenIntent(Context context,
                                     String path, boolean forAidl) {
    SettingPreference settingPreference = new SettingPreference(context);
    String thirdPackageName = settingPreference.getSettingParam("ThirdPackage",
        context.getPackageName());
    String closePath = settingPreference.getSettingParam("CloseFile", "null");
    float viewProgress = settingPreference.getSettingParam("ViewProgress", 0f);
    float viewScale = settingPreference.getSettingParam("ViewScale", 1f);
    int viewScrollX = settingPreference.getSettingParam("ViewScrollX", 0);
    int viewScrollY = settingPreference.getSettingParam("ViewScrollY", 0);
    String userName = settingPreference.getSettingParam("UserName", "newUser");
    String openMode = settingPreference.getSettingParam("OpenMode", "EditMode");
    boolean sendSaveBroad = settingPreference.getSettingParam("SendSaveBroad",
        true);
    boolean sendCloseBroad = settingPreference.getSettingParam("SendCloseBroad",
        false);
    boolean backKeyDown = settingPreference.getSettingParam("BackKeyDown",
        false);
    boolean homeKeyDown = settingPreference.getSettingParam("HomeKeyDown",
        false);
    boolean isClearBuffer = settingPreference.getSettingParam("IsClearBuffer",
        false);
    boolean isClearTrace = settingPreference.getSettingParam("IsClearTrace",
        false);
    boolean isClearFile = settingPreference.getSettingParam("IsClearFile",
        false);
    boolean isViewScale = settingPreference.getSettingParam("IsViewScale",
        false);
    boolean isAutojump = settingPreference.getSettingParam("AutoJump",
        false);
    boolean isEnterReviseMode = settingPreference.getSettingParam("EnterReviseMode",
        false);
    boolean isCacheFileInvisible = settingPreference.getSettingParam("CacheFileInvisible",
        false);
    boolean isShowView = settingPreference.getSettingParam("DisplayView",
        true);

    boolean isCustomMenu = settingPreference.getSettingParam("IsCustomMenu", true);

    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    /**
     * package name of the calling app
     */

    bundle.putString("ThirdPackage", thirdPackageName);
    /**
     * when Third click back button, whether down a broadcast
     */
    bundle.putBoolean("BackKeyDown", backKeyDown);
    /**
     * when Third click home button, whether down a broadcast
     */
    bundle.putBoolean("HomeKeyDown", homeKeyDown);
    /**
     * when Third click close button, whether down a broadcast
     */
    bundle.putBoolean("SendCloseBroad", sendCloseBroad);
    /**
     * user name
     */
    bundle.putString("UserName", userName);
    bundle.putBoolean("CacheFileInvisible", isCacheFileInvisible);

    bundle.putBoolean("DisplayView", isShowView);
    /**
     * open mode, e.g. ReadOnly, EditMode
     */
    bundle.putString("OpenMode", openMode);
    /**
     * whether to send a broadcast after saving
     */
    bundle.putBoolean("SendSaveBroad", sendSaveBroad);
    // The settings keys IsClearBuffer, IsClearTrace and IsClearFile are written to the extras
    // without the Is prefix.
    bundle.putBoolean("ClearBuffer", isClearBuffer);
    bundle.putBoolean("ClearTrace", isClearTrace);
    bundle.putBoolean("ClearFile", isClearFile);

    bundle.putBoolean("AutoJump", isAutojump);
    /**
     * enter revise mode when open document
     */
    bundle.putBoolean("EnterReviseMode", isEnterReviseMode);

    // These two are fixed rather than read from settings: the reviewing pane is not shown on the
    // right by default, and screenshots are forbidden.
    bundle.putBoolean("ShowReviewingPaneRightDefault", false);
    bundle.putBoolean("isScreenshotForbid", true);

    // custom menu is only passed when opening via AIDL
    if (isCustomMenu && forAidl) {
      // The menu layout is the text of the asset menu.xml.
      bundle.putString("MenuXML",
          Util.assetsFileRead("menu.xml", context));
    }

    // 如果要打开的路径是要指定跳转或则关闭的文件
    if (path.equals(closePath)) {
      // 是否自动更新view scale
      if (isViewScale) {
        bundle.putFloat("ViewScale", viewScale);
      }
      // 是否自动跳转
      if (isAutojump) {
        bundle.putFloat("ViewProgress", viewProgress);
        bundle.putInt("ViewScrollX", viewScrollX);
        bundle.putInt("ViewScrollY", viewScrollY);
      }
    }

    // NEW_TASK lets callers start the intent from any Context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(Intent.ACTION_VIEW);

    boolean wpsInstalled = false;
    // Packages are tried in this fixed order and the first installed one wins; each is sent to the
    // same PreStartActivity2 class.
    if (Util.checkPackage(context, "com.kingsoft.moffice_pro")) {
      wpsInstalled = true;
      intent.setClassName("com.kingsoft.moffice_pro",
          "cn.wps.moffice.documentmanager.PreStartActivity2");
    } else if (Util.checkPackage(context, "cn.wps.moffice")) {
      wpsInstalled = true;
      intent.setClassName("cn.wps.moffice",
          "cn.wps.moffice.documentmanager.PreStartActivity2");
    } else if (Util.checkPackage(context, "cn.wps.moffice_eng")) {
      wpsInstalled = true;
      intent.setClassName("cn.wps.moffice_eng",
          "cn.wps.moffice.documentmanager.PreStartActivity2");
    } else if (Util.checkPackage(context, "com.kingsoft.moffice_pro_hw")) {
        wpsInstalled = true;
        intent.setClassName("com.kingsoft.moffice_pro_hw",
            "cn.wps.moffice.documentmanager.PreStartActivity2");
    }

    // 是否安装wps
    if (!wpsInstalled) {
      Util.showToast(context, "文件打开失败，移动wps可能未安装");
      return null;
    }
    // The file is checked only after a WPS package was found, so a missing app is reported before
    // a missing file.
    File file = new File(path);
    Uri uri;
    if (file == null || !file.exists()) {
      Util.showToast(context, "打开失败，文件不存在！");
      return null;
    } else {
      uri = Uri.fromFile(file);
    }
    intent.setData(uri);
    intent.putExtras(bundle);
    settingPreference = null;
    return intent;
  }

  /**
   * Binds to the pro package's OfficeService; a true result only means binding started, and
   * mService is set later by onServiceConnected. A refused bind is unbound and reported as false,
   * and a SecurityException is logged and thrown on.
   */
  private boolean bindOfficeService() {
    Intent intent = new Intent("cn.wps.moffice.service.ProOfficeService");
    intent.setPackage("com.kingsoft.moffice_pro");
    intent.putExtra("DisplayView", true);
    boolean bindResult = false;
    try {
      bindResult = mContext.bindService(intent, connection,
          Context.BIND_AUTO_CREATE);
    } catch (SecurityException e) {
      Log.e(LOG_TAG, "绑定服务失败，请确认你安装的是企业版本！");
      throw e;
    }
    if (!bindResult) {
      mContext.unbindService(connection);
      return false;
    }
    return true;
  }

  /**
   * Sets mService from the binder when WPS connects and clears it when the connection drops.
   */
  private ServiceConnection connection = new ServiceConnection() {

    @Override
    public void onServiceDisconnected(ComponentName name) {

      mService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

      mService = OfficeService.Stub.asInterface(service);
    }
  };
}
