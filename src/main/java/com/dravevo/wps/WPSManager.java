/*
 * Process-wide singleton, created on first getInstance through a holder class, that binds to the
 * WPS pro OfficeService and opens files. init must come before openFile, since it creates
 * settingPreference; it also starts MOfficeClientService and binds, and the connection callback
 * then sets mService. openFile sends WPS-type files to OpenFile: over AIDL when the stored
 * WPSOPENMODE is AIDL, and by VIEW intent otherwise. Any other file goes to the system VIEW intent
 * with its MIME type.
 */
package com.dravevo.wps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import cn.wps.moffice.service.OfficeService;

import java.io.File;

public class WPSManager {
  /**
   * Null until the service connects, and again after a disconnect or unBindWPS; in AIDL mode a
   * null value means OpenFile opens nothing.
   */
  private OfficeService mService;
  private SettingPreference settingPreference;

  private boolean bound = false;

  private WPSManager() {

  }

  private static final class WPSManagerHolder {
    private static final WPSManager instance = new WPSManager();
  }

  public static WPSManager getInstance() {
    return WPSManagerHolder.instance;
  }

  public WPSManager init(Context context) {
    // Only the first init after start or unBindWPS does any work; later calls, even with another
    // Context, just return this.
    if (!bound) {
      bound = true;
      settingPreference = new SettingPreference(context);
      settingPreference.setSettingParam("PackageName", context.getPackageName());

      context.startService(new Intent(context, MOfficeClientService.class));

      Intent intent = new Intent("cn.wps.moffice.service.ProOfficeService");
      intent.setPackage("com.kingsoft.moffice_pro");
      intent.putExtra("DisplayView", true);
      boolean bindResult = false;
      try {
        bindResult = context.bindService(intent, mConnection,
            Context.BIND_AUTO_CREATE);
      } catch (SecurityException e) {
        throw e;
      }
      // A failed bind is unbound straight away, and the next init binds again.
      if (!bindResult) {
        context.unbindService(mConnection);
        bound = false;
      }
    }
    return this;
  }

  public void unBindWPS(Context context) {
    // Unbinds while bound, also after a disconnect, so that the next init binds again.
    if (bound) {
      bound = false;
      mService = null;
      context.unbindService(mConnection);
    }
  }

  public void openFile(String fileURL, Context context) {
    File file = new File(fileURL);
    if (Util.IsWPSFile(file)) {
      OpenFile openFile = new OpenFile(mService, context);
      // An unset mode is the empty string, which takes the intent path.
      String openmode = settingPreference.getSettingParam("WPSOPENMODE", "");
      if ("AIDL".equals(openmode)) {
        openFile.openDocument(fileURL);
      } else {
        boolean opened = openFile
            .openOtherFile(fileURL);
        if (!opened) {
          Toast.makeText(context, "第三方打开失败",
              Toast.LENGTH_LONG).show();
        }
      }
    } else {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(Intent.ACTION_VIEW);
      // The type comes from Util.getMIMEType, so the system can pick an app for the file's kind.
      String type = Util.getMIMEType(file);
      intent.setDataAndType(Uri.fromFile(file), type);
      context.startActivity(intent);

    }
  }

  private ServiceConnection mConnection = new ServiceConnection() {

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
