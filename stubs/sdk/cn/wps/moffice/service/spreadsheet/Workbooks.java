// Stand-in for the office program's spreadsheet collection, through which spreadsheets are opened.
package cn.wps.moffice.service.spreadsheet;

import android.content.Intent;
import android.os.RemoteException;

public interface Workbooks {
    Workbook openBookEx(String path, String password, Intent intent) throws RemoteException;
}
