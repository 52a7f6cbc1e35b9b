/*
 * Downloads a packaged document described by a JSON config and extracts the embedded file into
 * app-private storage. download() runs two stages on subscription. The first parses the config,
 * builds a form body and a per-download OkHttp client with optional cookie, authenticator and
 * proxy, then calls PackageService. The second checks the status, saves the response to a temp
 * file, reads a numeric header from its start, and copies the body section to a file named after
 * the document, whose name passes between stages through docFileName.
 */
package com.dravevo.core.download.task;

import android.content.Context;
import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.net.PackageService;
import com.dravevo.core.net.ProxyAuthenticator;
import com.dravevo.core.utils.FileUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

class PackageDownloader {
    /**
     * Shared base settings with 1200-second (20-minute) connect, read and write timeouts; each
     * download copies them rather than changing them.
     */
    private static final OkHttpClient.Builder clientBuilder = new OkHttpClient.
            Builder().connectTimeout(1200, TimeUnit.SECONDS).readTimeout(1200, TimeUnit.SECONDS).writeTimeout(1200, TimeUnit.SECONDS);
    protected Context context;
    private HttpAuthModel authModel;
    private String configJson = "";
    private String proxyHost = "";
    private int proxyPort = 0;
    /**
     * Written by the first stage of download() and read by the second, so it holds the name from
     * the latest config processed on this instance.
     */
    private String docFileName = "";

    PackageDownloader(Context context, String configJson, String proxyHost, int proxyPort, HttpAuthModel authModel) {
        this.context = context;
        this.authModel = authModel;
        this.configJson = configJson;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public Flowable<String> download() {
        // Starting from just(true) defers config parsing and client building to subscription time.
        // Any exception thrown inside apply, such as a JSON parse failure, becomes an error signal
        // instead of escaping download().
        return Flowable.just(true)
                .flatMap(new Function<Boolean, Publisher<Response<ResponseBody>>>() {
                    @Override
                    public Publisher<Response<ResponseBody>> apply(Boolean aBoolean) throws Exception {
                        JSONObject jsonObject = new JSONObject(configJson);
                        String url = jsonObject.optString("downloadUrl");
                        // docName and docType are joined as is: report plus .doc gives report.doc,
                        // while a docType without its dot gives reportdoc.
                        docFileName = jsonObject.optString("docName", "") + jsonObject.optString("docType", "");
                        StringBuilder sb = new StringBuilder();
                        JSONArray array = jsonObject.optJSONArray("downloadHttpParams");
                        if (array != null) {
                            int count = array.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject item = array.optJSONObject(i);
                                if (item != null) {
                                    String key = item.optString("key");
                                    String value = item.optString("value", "");
                                    if (!TextUtils.isEmpty(key)) {
                                        // Builds a plain-text body of key=value lines, each ended
                                        // by CRLF. Items with an empty key are skipped, and each
                                        // !@#$ in a key becomes a space; for example, keys id and
                                        // a!@#$b with values 7 and x give id=7, then a b=x.
                                        sb.append(key.replaceAll("\\!\\@\\#\\$", " ")).append("=").append(value).append("\r\n");
                                    }
                                }
                            }
                        }
                        MediaType mediaType = MediaType.parse("text/plain");
                        RequestBody params = RequestBody.create(mediaType, sb.toString());
                        String cookie = "";
                        JSONObject headers = jsonObject.optJSONObject("downloadHttpHeaders");
                        if (headers != null) {
                            // Only the cookie entry of downloadHttpHeaders is used; no other
                            // header from it is sent.
                            cookie = headers.optString("cookie", "");
                        }
                        // Each download starts from the shared settings, so no cookie, authenticator or proxy carries over.
                        OkHttpClient.Builder downloadClientBuilder = clientBuilder.build().newBuilder();
                        if (!TextUtils.isEmpty(cookie)) {
                            final String finalCookie = cookie;
                            downloadClientBuilder.addInterceptor(new Interceptor() {
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    Request.Builder builder = chain.request().newBuilder();
                                    builder.addHeader("Cookie", finalCookie);
                                    return chain.proceed(builder.build());
                                }
                            });
                        }
                        if (authModel != null) {
                            downloadClientBuilder.authenticator(new ProxyAuthenticator(authModel.getUserName(), authModel.getPassword()));
                        }

                        // A proxy is set only with a non-empty host and a positive port; otherwise
                        // the client connects directly.
                        if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
                            InetSocketAddress proxyAddr = new InetSocketAddress(proxyHost, proxyPort);
                            Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
                            downloadClientBuilder.proxy(proxy);
                        }
                        OkHttpClient client = downloadClientBuilder.build();
                        return new Retrofit.Builder().client(client).baseUrl("http://127.0.0.1:8080")
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(PackageService.class).fetchPackage(url, params);
                    }
                }).flatMap(new Function<Response<ResponseBody>, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(Response<ResponseBody> response) throws Exception {

                        int httpStatusCode = response.code();
                        Flowable<String> resultFlowable;
                        // Only status 200 is extracted. Any other code, including other 2xx codes,
                        // becomes an XCloudException carrying that code.
                        if (httpStatusCode == 200) {
                            File docMainDir = new File(context.getFilesDir().getPath() + File.separator + "kingGridPath");
                            if (!docMainDir.exists() || !docMainDir.isDirectory()) {
                                docMainDir.mkdirs();
                            }
                            String docMainDirPath = docMainDir.getPath();
                            // The temp name carries the current time in milliseconds, so downloads
                            // started in different milliseconds write different temp files.
                            String fileName = "temp_" + System.currentTimeMillis();
                            FileUtils.writeToFile(docMainDirPath, fileName, response.body().byteStream());
                            // The whole saved response is read back as text only to inspect its
                            // first 64 characters, where the header numbers sit.
                            String head = FileUtils.readFile(docMainDirPath + File.separator + fileName);
                            head = head.substring(0, 64);
                            // Three digit runs, separated and surrounded by whitespace, give the
                            // header, middle and body lengths in that order.
                            Pattern pattern = Pattern.compile("\\s+(\\d*)\\s+(\\d*)\\s+(\\d*)\\s+");
                            Matcher matcher = pattern.matcher(head);
                            File docFile = new File(docMainDirPath + File.separator + docFileName);
                            // Extraction runs only when the header matches and docFileName
                            // resolves inside the storage directory. A name such as ../x is
                            // refused with the extraction error.
                            if (matcher.find() && isInsideDir(docMainDir, docFile)) {
                                int headerLength = Integer.parseInt(matcher.group(1));
                                int middleLength = Integer.parseInt(matcher.group(2));
                                int bodyLength = Integer.parseInt(matcher.group(3));
                                FileInputStream in = new FileInputStream(docMainDirPath + File.separator + fileName);
                                // Worked example: a header of 10, 20 and 300 skips 10 + 20 + 64 =
                                // 94 bytes and then copies the next 300 bytes into the document
                                // file.
                                in.skip(headerLength + middleLength + 64);
                                OutputStream out = new FileOutputStream(docMainDirPath + File.separator + docFileName);
                                byte[] tempByte = new byte[bodyLength];
                                in.read(tempByte, 0, bodyLength);
                                out.write(tempByte);
                                in.close();
                                out.close();
                                // After the copy the temp file is deleted, and the emitted value
                                // is the full path of the extracted document.
                                new File(docMainDirPath + File.separator + fileName).delete();
                                resultFlowable = Flowable.just(docMainDirPath + File.separator + docFileName);
                            } else {
                                resultFlowable = Flowable.error(new XCloudException("提取文件失败:" + httpStatusCode));
                            }
                        } else {
                            resultFlowable = Flowable.error(new XCloudException("下载失败,错误状态码:" + httpStatusCode));
                        }
                        return resultFlowable;
                    }
                });
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. A trailing separator is added
     * to the base so a sibling like kingGridPath2 does not pass as inside kingGridPath.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
