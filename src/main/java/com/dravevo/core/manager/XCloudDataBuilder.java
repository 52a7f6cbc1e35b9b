/*
 * Turns a login reply into files under the app's files/web/xcloud2json directory, then hands the
 * same reply on. build() writes config.json from the reply's data object and, unless in proxy
 * mode, passes the applications list to fetchAdapterPackages. That method downloads and unpacks
 * packages on the calling thread and records their versions in versions.json. Only a missing data
 * object or a directory that cannot be created become Flowable errors. Network, unzip and write
 * failures are thrown from build() itself.
 */
package com.dravevo.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;

import io.reactivex.Flowable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prepares the browser kernel's data from a login reply, in files/web/xcloud2json:
 * config.json holds the manager server, runtimes, VPN proxies and SSO settings, and each adapter
 * package of datajsApps.incrementalVersions.applications is unpacked into a folder named by its
 * appId (fetched again only when its version changes). With proxyFlag (the cached reply used
 * when the login could not run) only config.json is written and nothing is fetched.
 * build() re-emits the login reply unchanged.
 */
public class XCloudDataBuilder {

    private static final String ADAPTER_DIR = "xcloud2json";
    private static final String CONFIG_FILE = "config.json";
    /**
     * Maps each appId to the version last unpacked; it is read once and rewritten only after the
     * whole download loop finishes.
     */
    private static final String VERSIONS_FILE = "versions.json";

    private final Context mContext;
    private final String mServerAddress;
    private final JSONObject mServerData;
    private final boolean mProxyFlag;

    /**
     * Same as the four-argument constructor with proxyFlag false, so adapter packages are fetched.
     */
    public XCloudDataBuilder(Context context, String serverAddress, JSONObject serverData) {
        this(context, serverAddress, serverData, false);
    }

    public XCloudDataBuilder(Context context, String serverAddress, JSONObject serverData, boolean proxyFlag) {
        mContext = context;
        mServerAddress = serverAddress;
        mServerData = serverData;
        mProxyFlag = proxyFlag;
    }

    /**
     * All file and network work runs synchronously on the caller's thread before the Flowable is
     * returned, so the Flowable carries no deferred work.
     */
    public Flowable<JSONObject> build() throws Exception {
        JSONObject data = mServerData.optJSONObject("data");
        if (data == null) {
            // Reported as a Flowable error rather than thrown, and before anything is written.
            return Flowable.error(new XCloudException("数据体为空，请联系管理员"));
        }
        File dir = new File(mContext.getFilesDir(), "web" + File.separator + ADAPTER_DIR);
        // mkdirs is tried only when the path is not already a directory. If it fails, for example
        // because a plain file is in the way, nothing is written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return Flowable.error(new XCloudException("适配数据目录创建失败"));
        }
        JSONObject company = data.optJSONObject("company");
        JSONObject config = new JSONObject();
        config.put("managerServer", mServerAddress);
        // Without a company object, runtimes is null, and JSONObject.put with null removes the
        // key, so config.json simply lacks it; useManager is then false.
        config.put("runtimes", company != null ? company.optJSONArray("runtimes") : null);
        config.put("useManager", company != null && company.optBoolean("useManager"));
        config.put("vpns", data.optJSONArray("vpns"));
        config.put("ssos", data.optJSONArray("ssos"));
        config.put("managedSingleSignOn", data.optJSONObject("managedSingleSignOn"));
        // Written on every build, including proxy mode, and before any download, so a later
        // download failure still leaves the new config in place.
        write(new File(dir, CONFIG_FILE), config.toString());

        if (!mProxyFlag) {
            JSONObject datajsApps = data.optJSONObject("datajsApps");
            JSONObject versions = datajsApps == null ? null : datajsApps.optJSONObject("incrementalVersions");
            JSONArray applications = versions == null ? null : versions.optJSONArray("applications");
            // A missing datajsApps, incrementalVersions or applications entry skips fetching and
            // leaves versions.json untouched.
            if (applications != null) {
                fetchAdapterPackages(dir, applications);
            }
        }
        return Flowable.just(mServerData);
    }

    /**
     * Walks the applications in order and fetches each package that is new, has a different
     * recorded version or has lost its folder. The in-memory versions map is written once at the
     * end. If any download throws, none of this run's versions are recorded, while folders already
     * unpacked stay, so the next build fetches them again.
     */
    private void fetchAdapterPackages(File dir, JSONArray applications) throws Exception {
        File versionsFile = new File(dir, VERSIONS_FILE);
        String recorded = versionsFile.exists() ? FileUtils.readFile(versionsFile.getPath()) : "";
        // An absent or empty versions.json starts from an empty map; malformed content makes
        // JSONObject throw.
        JSONObject versions = TextUtils.isEmpty(recorded) ? new JSONObject() : new JSONObject(recorded);
        // The trailing separator makes the prefix check strict: a sibling such as web/xcloud2json2
        // does not match web/xcloud2json/.
        String base = dir.getCanonicalPath() + File.separator;
        for (int i = 0; i < applications.length(); i++) {
            JSONObject app = applications.optJSONObject(i);
            if (app == null) {
                continue;
            }
            String appId = app.optString("appId");
            String version = app.optString("version");
            String url = app.optString("downloadUrl");
            File appDir = new File(dir, appId);
            // Skips entries without appId or downloadUrl, and any appId whose folder resolves
            // outside dir. appId ".." leaves dir, and "." resolves to dir itself, which lacks the
            // trailing separator, so both are skipped.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(url) || !appDir.getCanonicalPath().startsWith(base)) {
                continue;
            }
            // optString with a null default means an unrecorded appId never matches. A reply
            // without a version gives "", which matches only a recorded "".
            if (version.equals(versions.optString(appId, null)) && appDir.isDirectory()) {
                continue;
            }
            // A relative URL is joined to the server address with one slash: server S and url
            // pkg/a.zip give S/pkg/a.zip.
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                url = mServerAddress + "/" + url;
            }
            // The shared manager client carries the login's proxy and session cookies to the
            // download; execute() blocks until the response headers arrive.
            Response response = EnterClient.getInstances().getManagerClient()
                    .newCall(new Request.Builder().url(url).build()).execute();
            try {
                // Any status other than exactly 200 aborts the whole loop with an exception.
                if (response.code() != 200 || response.body() == null) {
                    throw new XCloudException("适配包下载失败:" + response.code());
                }
                // The old folder is deleted only after a good response, so a failed request keeps
                // the previous package.
                FileUtils.deletePathReal(appDir.getPath());
                if (!FileUtils.unZipStream(response.body().byteStream(), appDir.getPath())) {
                    throw new XCloudException("适配包解压失败:" + appId);
                }
            } finally {
                // Closed in finally, so the connection is released whether unzipping succeeds or
                // throws.
                response.close();
            }
            // Reached only after a successful unpack.
            versions.put(appId, version);
        }
        write(versionsFile, versions.toString());
    }

    /**
     * Writes text as UTF-8, replacing any existing content; the stream is closed even if the write
     * throws.
     */
    private static void write(File file, String text) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
