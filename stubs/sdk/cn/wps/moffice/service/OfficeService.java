// Stand-in for the office program's AIDL service interface; Stub is an in-process office that records what it opens.
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.pdf.PDFReader;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.spreadsheet.Workbook;
import cn.wps.moffice.service.spreadsheet.Workbooks;

public interface OfficeService extends IInterface {

    Workbooks getWorkbooks() throws RemoteException;

    Presentation openPresentation(String path, String password, Intent intent) throws RemoteException;

    PDFReader openPDFReader(String path, String password, Intent intent) throws RemoteException;

    Document openWordDocument(String path, String password, Intent intent) throws RemoteException;

    /**
     * The office service as a binder in this process. It keeps the path and open mode (the intent's
     * "OpenMode" extra) of the last file it opened. The office program itself is not rebuilt: a
     * binder of another process gives no interface.
     */
    class Stub extends Binder implements OfficeService {
        private static final String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";

        private volatile String mOpenedPath;
        private volatile String mOpenedMode;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OfficeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof OfficeService ? (OfficeService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public String getOpenedPath() {
            return mOpenedPath;
        }

        public String getOpenedMode() {
            return mOpenedMode;
        }

        private OpenedFile open(String path, Intent intent) {
            mOpenedMode = intent != null ? intent.getStringExtra("OpenMode") : null;
            mOpenedPath = path;
            return new OpenedFile();
        }

        @Override
        public Workbooks getWorkbooks() {
            return new Workbooks() {
                @Override
                public Workbook openBookEx(String path, String password, Intent intent) {
                    return open(path, intent);
                }
            };
        }

        @Override
        public Presentation openPresentation(String path, String password, Intent intent) {
            return open(path, intent);
        }

        @Override
        public PDFReader openPDFReader(String path, String password, Intent intent) {
            return open(path, intent);
        }

        @Override
        public Document openWordDocument(String path, String password, Intent intent) {
            return open(path, intent);
        }

        private static final class OpenedFile implements Document, PDFReader, Presentation, Workbook {
        }
    }
}
