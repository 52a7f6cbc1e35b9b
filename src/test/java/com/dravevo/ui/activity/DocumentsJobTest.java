/*
 * Checks the document round trip through a tab's KingGrid bridge, a page download, and the office
 * service binding. The first test installs a package for the office app and calls the bridge's
 * kingGridFile by reflection with a JSON job. It waits for the opened file, writes new content,
 * and sends the office app's after-save broadcast to trigger the upload. It then fetches again to
 * see the saved content come back. waitForStart polls started activities because fetches and
 * uploads run on io threads, and the second test checks that unbinding clears the connection and
 * init binds again.
 */
package com.dravevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.DownloadListener;

import com.dravevo.core.ui.TabFragment;
import com.dravevo.wps.WPSManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** B8: a KingGrid document is fetched, opened in the office app and uploaded after saving; a page's download is saved and opened by type. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsJobTest {
    @After
    public void tearDown() {
        // Stops the shared session so opened tabs and server state do not carry into other tests.
        SignedIn.stop();
    }

    /**
     * Builds one key/value pair in the form the job's parameter arrays take.
     */
    private static JSONObject param(String key, String value) throws Exception {
        return new JSONObject().put("key", key).put("value", value);
    }

    /** The next started activity whose data path ends so, waiting for the io threads. */
    private static Intent waitForStart(final String suffix) throws Exception {
        // A one-element array lets the anonymous Callable record the match, since it can only
        // capture final locals.
        final Intent[] found = new Intent[1];
        SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes the next started activity off the queue, so activities that do
                // not match are dropped rather than kept.
                Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (i != null && i.getData() != null && i.getData().getPath().endsWith(suffix)) {
                    found[0] = i;
                }
                return found[0] != null;
            }
        });
        // Null if idleUntil gave up without a match, since its result is not checked here.
        return found[0];
    }

    @Test
    public void kingGridDocumentRoundTripAndPageDownload() throws Exception {
        PackageInfo office = new PackageInfo();
        office.packageName = "cn.wps.moffice";
        // With this package installed, the opened document goes to that app, as checked on the
        // intent below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(office);
        final MainActivity main = SignedIn.main().get();
        TabFragment tab = SignedIn.openTab(main, "https://moa.corp.example/docs");
        Object kingGrid = SignedIn.jsObject(tab, TabFragment.JS_OBJECT_KING_GRID);
        java.lang.reflect.Method kingGridFile = kingGrid.getClass().getMethod("kingGridFile", String.class);
        // Allows the call even where the bridge's class itself is not public.
        kingGridFile.setAccessible(true);

        String edited = "edited contract v2";
        // d is the digit count of the edited text's length: 18 characters give d = 2.
        int d = String.valueOf(edited.length()).length();
        String head = "DBSTEP!@#$V3.0!@#$13!@#$0!@#$__file__length";
        // One separator is added to the key per digit, and the matching value below is 43 - d
        // spaces, 41 when d = 2.
        for (int i = 0; i < d; i++) {
            head += "!@#$";
        }
        JSONObject data = new JSONObject()
                .put("downloadUrl", "https://portal.example/kinggrid/contract.doc")
                .put("docName", "contract").put("docType", ".doc")
                .put("downloadHttpParams", new JSONArray().put(param("OPTION", "LOADFILE")))
                .put("uploadUrl", "https://portal.example/kinggrid/contract.doc")
                .put("uploadHttpParams", new JSONArray().put(param(head, new String(new char[43 - d]).replace('\0', ' ')))
                        .put(param("STATUS", "SAVE")));
        // The bridge takes the job as a JSON string, as a page script would pass it.
        kingGridFile.invoke(kingGrid, data.toString());
        Intent open = waitForStart("contract.doc");
        assertEquals("cn.wps.moffice", open.getComponent().getPackageName());
        File doc = new File(open.getData().getPath());
        // The first fetch gives the content the server holds for this document.
        assertEquals("合同草稿：本文件由 KingGrid 文档服务提供。", new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8));

        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(edited.getBytes(StandardCharsets.UTF_8));
        }
        // The after-save broadcast carrying the file's path starts the upload; the test waits for
        // its completion toast.
        main.sendBroadcast(new Intent("cn.wps.moffice.broadcast.AfterSaved").putExtra("CurrentPath", doc.getPath()));
        assertTrue(SignedIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "文件上传完成...".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }));
        // Deleting the local copy makes the next call download again, so the content read
        // afterwards shows the server stored the upload.
        doc.delete();
        kingGridFile.invoke(kingGrid, data.toString());
        waitForStart("contract.doc");
        assertEquals(edited, new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8));

        DownloadListener downloads = shadowOf(SignedIn.webView(tab.getView())).getDownloadListener();
        // A page download of an .apk is saved and opened with the package-archive MIME type.
        downloads.onDownloadStart("https://portal.example/files/Enterplorer-1.1.3.apk", "UA",
                "attachment; filename=\"Enterplorer-1.1.3.apk\"", "application/octet-stream", 23);
        Intent apk = waitForStart("/Enterplorer-1.1.3.apk");
        assertEquals("application/vnd.android.package-archive", apk.getType());
    }

    @Test
    public void officeServiceIsUnboundAfterADisconnectAndBoundAgain() {
        Application app = RuntimeEnvironment.getApplication();
        WPSManager wps = WPSManager.getInstance();
        // Unbinding first means init starts from no connection, whatever earlier tests left
        // behind.
        wps.unBindWPS(app);
        wps.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper runs, init holds exactly one bound connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // the host's office service hands out no binder, as after the office app disconnected
        wps.unBindWPS(app);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        wps.init(app);
        // A second init after the unbind binds again, bringing the count back to one.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        wps.unBindWPS(app);
    }
}
