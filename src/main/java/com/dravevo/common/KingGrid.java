/*
 * Downloads a document over HTTP and extracts its payload to local storage, and uploads a local
 * file with text parameters prepended to the file bytes. Both flows read their settings from the
 * JSON string given to the constructor. Each builds an OkHttp client, optionally through an HTTP
 * proxy and with a Cookie interceptor, then issues a streaming POST through Retrofit. The Retrofit
 * call is built inside Flowable.create so that nothing runs until subscription, and the inner
 * Flowable is flattened afterwards. The download flow shares finalFileName between its subscribe
 * step and its response step, so the first must run before the second.
 */
package com.dravevo.common;

import android.os.Environment;
import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.chromiun.net.ProxyChangeListener;
import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;
import org.spongycastle.util.encoders.Base64;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class KingGrid {

    /**
     * Every temporary and final download file is written under this folder, and isInDownloadPath
     * checks file names against it.
     */
    private final static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/dravevo/download";
    /**
     * The connect, read and write timeouts of 1200 seconds allow up to twenty minutes per phase
     * for large transfers; the upload builder below uses the same values.
     */
    private final OkHttpClient.Builder downloadClientBuilder = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.SECONDS)
            .readTimeout(1200, TimeUnit.SECONDS)
            .writeTimeout(1200, TimeUnit.SECONDS);

    private final OkHttpClient.Builder uploadClientBuilder = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.SECONDS)
            .readTimeout(1200, TimeUnit.SECONDS)
            .writeTimeout(1200, TimeUnit.SECONDS);

    /**
     * JSON text: the download flow reads downloadUrl, docName, docType, downloadHttpParams and
     * downloadHttpHeaders, and the upload flow reads uploadUrl, uploadHttpHeaders and
     * uploadHttpParams.
     */
    private String data;
    /**
     * The download client uses this proxy only when the IP is non-empty and the port is above
     * zero; the upload flow takes its proxy from ProxyChangeListener instead.
     */
    private String downloadProxyIP = "";
    private int downloadProxyPort = 0;
    /**
     * Set when a download is subscribed and read later by the response step, so each new
     * subscription overwrites the name used by the previous one.
     */
    private String finalFileName = "";

    public KingGrid(String data, String downloadProxyIP, int downloadProxyPort) {
        this.data = data;
        this.downloadProxyIP = downloadProxyIP;
        this.downloadProxyPort = downloadProxyPort;
    }

    /**
     * Emits the absolute path of the extracted file, or an XCloudException for a non-200 status, a
     * rejected file name or a header that does not match.
     */
    public Flowable<String> kingGridFileDownloadFlowable() {
        return Flowable.create(new FlowableOnSubscribe<Flowable<Response<ResponseBody>>>() {
            @Override
            public void subscribe(FlowableEmitter<Flowable<Response<ResponseBody>>> e) throws Exception {
                JSONObject dataObject = new JSONObject(data);
                String url = dataObject.optString("downloadUrl");

                // Missing fields default to empty, so docName "report" with docType ".doc" gives
                // "report.doc", and both absent give "".
                finalFileName = dataObject.optString("docName", "") + dataObject.optString("docType", "");

                // Each array entry that is an object with a non-empty key becomes one
                // "key=value\r\n" line; other entries are skipped, and an absent or empty array
                // gives an empty body.
                JSONArray jsonArray = dataObject.optJSONArray("downloadHttpParams");
                String requestParams = "";
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            String key = jsonObject.optString("key");
                            String value = jsonObject.optString("value", "");
                            if (!TextUtils.isEmpty(key)) {
                                // Each literal "!@#$" sequence in the key is turned into a single
                                // space before the line is built.
                                key = key.replaceAll("\\!\\@\\#\\$", " ");
                                requestParams = requestParams + key + "=" + value + "\r\n";
                            }
                        }
                    }
                }

                RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), requestParams);

                String cookie = "";
                JSONObject headerObjs = dataObject.optJSONObject("downloadHttpHeaders");
                if (headerObjs != null) {
                    cookie = headerObjs.optString("cookie", "");
                }

                // The interceptor copies each outgoing request and adds the Cookie header, and
                // only when the headers object supplied a non-empty cookie.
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

                OkHttpClient okHttpClient;
                if (!TextUtils.isEmpty(downloadProxyIP) && downloadProxyPort > 0) {
                    SocketAddress sa = new InetSocketAddress(downloadProxyIP, downloadProxyPort);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                    okHttpClient = downloadClientBuilder.proxy(proxy).build();
                } else {
                    okHttpClient = downloadClientBuilder.build();
                }

                // The client is handed to EnterClient after it is built, so any SSL setup happens
                // there and not on the builder.
                EnterClient.getInstances().initSSLClient(okHttpClient);


                // Retrofit requires a base URL, but an absolute URL passed through @Url replaces
                // it, so the request goes to downloadUrl.
                ServiceApi serviceApi = new Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl("http://127.0.0.1:8080")
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(ServiceApi.class);

                Flowable<Response<ResponseBody>> downloadFlowable = serviceApi.post(url, requestBody);

                // Only the not-yet-subscribed request Flowable is emitted; the HTTP call starts
                // when the flatMap below subscribes to it.
                e.onNext(downloadFlowable);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .flatMap(new Function<Flowable<Response<ResponseBody>>, Publisher<Response<ResponseBody>>>() {
                    @Override
                    public Publisher<Response<ResponseBody>> apply(Flowable<Response<ResponseBody>> responseFlowable) throws Exception {
                        // Flattens the emitted Flowable so that the next step receives each HTTP
                        // response.
                        return responseFlowable;
                    }
                })
                .flatMap(new Function<Response<ResponseBody>, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(Response<ResponseBody> response) throws Exception {
                        Flowable flowable;
                        int code = response.code();
                        // Any status other than 200 becomes an error carrying the code, without
                        // reading the body.
                        if (code == 200) {
                            // The name must resolve to a path strictly inside DOWNLOAD_PATH; for
                            // example "../x" or an empty name fails, and the body is closed before
                            // the error is returned.
                            if (!isInDownloadPath(finalFileName)) {
                                response.body().close();
                                return Flowable.error(new XCloudException("提取文件失败:" + code));
                            }
                            // The timestamp suffix keeps the temporary file name apart from
                            // finalFileName and from earlier downloads.
                            String tempFileName = "temp_" + System.currentTimeMillis();
                            FileUtils.writeToFile(DOWNLOAD_PATH, tempFileName, response.body().byteStream());
                            String content = FileUtils.readFile(DOWNLOAD_PATH + File.separator + tempFileName);


                            // Assumes the response holds at least 64 characters, since only that
                            // prefix is searched for the size header.
                            String c64 = content.substring(0, 64);
                            // Matches three whitespace-separated digit runs; for example "  100
                            // 20  5000 " yields header 100, middle 20 and body 5000.
                            Pattern p = Pattern.compile("\\s+(\\d*)\\s+(\\d*)\\s+(\\d*)\\s+");
                            Matcher matcher = p.matcher(c64);
                            if (matcher.find()) {
                                int headerLength = Integer.parseInt(matcher.group(1));
                                int middleLength = Integer.parseInt(matcher.group(2));
                                int bodyLength = Integer.parseInt(matcher.group(3));

                                FileInputStream contentInputStream = new FileInputStream(DOWNLOAD_PATH + File.separator + tempFileName);
                                // Skips past the 64-byte prefix and the two leading sections; with
                                // the example above it skips 184 bytes to reach the payload.
                                contentInputStream.skip(headerLength + middleLength + 64);

                                byte[] bytes;

                                OutputStream outputStream = new FileOutputStream(DOWNLOAD_PATH + File.separator + finalFileName);
                                // Exactly bodyLength bytes are requested in a single read call and
                                // the whole array is written to the final file.
                                bytes = new byte[bodyLength];

                                contentInputStream.read(bytes, 0, bodyLength);

                                outputStream.write(bytes);

                                contentInputStream.close();
                                outputStream.close();

                                // The temporary copy is deleted only on this path, after both
                                // streams are closed.
                                File file = new File(DOWNLOAD_PATH + File.separator + tempFileName);
                                file.delete();

                                // Emits the absolute path of the extracted file for the
                                // subscriber.
                                flowable = Flowable.just(DOWNLOAD_PATH + File.separator + finalFileName);
                            } else {
                                flowable = Flowable.error(new XCloudException("提取文件失败:" + code));
                            }
                        } else {
                            flowable = Flowable.error(new XCloudException("下载失败,错误状态码:" + code));
                        }
                        return flowable;
                    }
                });
    }

    /**
     * Sends the parameter text followed by the raw bytes of fileName, and emits true on HTTP 200;
     * uploadParam must hold "=" when the params use the status placeholder.
     */
    public Flowable<Boolean> kingGridUploadFlowable(final String fileName, final String uploadParam) {
        return Flowable.create(new FlowableOnSubscribe<Flowable<Response<ResponseBody>>>() {
            @Override
            public void subscribe(FlowableEmitter<Flowable<Response<ResponseBody>>> e) throws Exception {
                JSONObject jsonObject = new JSONObject(data);
                String url = jsonObject.optString("uploadUrl");

                String cookie = "";
                JSONObject headersObj = jsonObject.optJSONObject("uploadHttpHeaders");
                if (headersObj != null) {
                    cookie = headersObj.optString("cookie");
                }

                if (!TextUtils.isEmpty(cookie)) {
                    final String finalCookie = cookie;
                    uploadClientBuilder.addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder();
                            builder.addHeader("Cookie", finalCookie);
                            return chain.proceed(builder.build());
                        }
                    });
                }


                JSONArray uploadParams = jsonObject.optJSONArray("uploadHttpParams");
                String textParams = "";

                // Only the byte count is needed here, for the length placeholders below; the file
                // is read again later for the body.
                FileInputStream fileInputStream = new FileInputStream(fileName);
                long fileLength = fileInputStream.available();
                fileInputStream.close();

                // Builds the same "key=value\r\n" lines as the download flow, with the same "!@#$"
                // to space rule.
                if (uploadParams != null) {
                    int len = uploadParams.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject paramObj = uploadParams.optJSONObject(i);
                        if (paramObj != null) {
                            String key = paramObj.optString("key");
                            String value = paramObj.optString("value", "");
                            if (!TextUtils.isEmpty(key)) {
                                key = key.replaceAll("\\!\\@\\#\\$", " ");
                                textParams = textParams + key + "=" + value + "\r\n";
                            }
                        }
                    }
                }


                // Placeholders are replaced only when at least one parameter line exists.
                if (!TextUtils.isEmpty(textParams)) {

                    if (textParams.contains("__file__length")) {
                        String fileLengthStr = fileLength + "";
                        String replaceAble = "__file__length";

                        // The placeholder is padded with one space less than the number of digits;
                        // a length of 12345 searches "__file__length" plus four spaces, so the
                        // placeholder must already carry that padding to match.
                        for (int k = 0; k < fileLengthStr.length() - 1; k++) {
                            replaceAble = replaceAble + " ";
                        }
                        textParams = textParams.replace(replaceAble, fileLength + "");

                        // The Base64 placeholder is filled in only inside this branch, that is,
                        // only when the plain length placeholder was present as well.
                        if (textParams.contains("__file_length_base64_")) {
                            replaceAble = "__file_length_base64_";
                            textParams = textParams.replace(replaceAble, new String(Base64.encode((fileLength + "").getBytes())));
                        }

                    }

                    if (textParams.contains("__uploadNum__")) {
                        String replaceAble = "__uploadNum__";
                        // The search for "DBSTEP" starts at index 10, and the count is taken
                        // before replacement; text of length 200 with "DBSTEP" at 20 puts "180" in
                        // place of "__uploadNum__".
                        int pos = textParams.indexOf("DBSTEP", 10);
                        if (pos < textParams.length() && pos != -1) {
                            textParams = textParams.replace(replaceAble, "" + (textParams.length() - pos));
                        }
                    }

                    if (textParams.contains("__file__status")) {
                        //${key}=${status}
                        textParams = textParams.replace("__file__status", uploadParam.split("=")[1]);
                    }

                }

                // The whole file is read into memory, sized by available(), to build a single
                // request body.
                FileInputStream fis = new FileInputStream(fileName);
                int length = fis.available();
                byte[] fileBytes = new byte[length];
                fis.read(fileBytes);
                fis.close();

                byte[] paramBytes = textParams.getBytes("UTF-8");

                // Parameter text comes first and the file bytes follow it directly, with no
                // separator added.
                byte[] totalBytes = byteMerger(paramBytes, fileBytes);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), totalBytes);

                String proxyIP = "";
                int proxyPort = 0;
                // When no proxy configuration is returned, the empty host and zero port leave the
                // client without a proxy.
                ProxyChangeListener.ProxyConfig proxyConfig = ProxyChangeListener.getProxyConfig();
                if (proxyConfig != null) {
                    proxyIP = proxyConfig.mHost;
                    proxyPort = proxyConfig.mPort;
                }

                OkHttpClient okHttpClient;
                if (!TextUtils.isEmpty(proxyIP) && proxyPort > 0) {
                    SocketAddress sa = new InetSocketAddress(proxyIP, proxyPort);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                    okHttpClient = uploadClientBuilder.proxy(proxy).build();
                } else {
                    okHttpClient = uploadClientBuilder.build();
                }

                EnterClient.getInstances().initSSLClient(okHttpClient);

                ServiceApi serviceApi = new Retrofit.Builder()
                        .client(okHttpClient)
                        .baseUrl("http://127.0.0.1:8080")
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(ServiceApi.class);

                Flowable<Response<ResponseBody>> uploadFlowable = serviceApi.post(url, requestBody);

                e.onNext(uploadFlowable);
                e.onComplete();

            }
        }, BackpressureStrategy.BUFFER).flatMap(new Function<Flowable<Response<ResponseBody>>, Publisher<Response<ResponseBody>>>() {
            @Override
            public Publisher<Response<ResponseBody>> apply(Flowable<Response<ResponseBody>> responseFlowable) throws Exception {
                return responseFlowable;
            }
        })
                .flatMap(new Function<Response<ResponseBody>, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(Response<ResponseBody> response) throws Exception {
                        Flowable flowable;
                        int code = response.code();
                        // The body is closed because only the status is used; a 200 emits true.
                        if (code == 200) {
                            response.body().close();
                            flowable = Flowable.just(true);
                        } else {
                            flowable = Flowable.error(new XCloudException("文件上传失败，状态码:" + code));
                        }
                        return flowable;
                    }
                });
    }

    /**
     * Both paths are made canonical, so ".." segments and links are resolved before comparing;
     * appending the separator rejects the base itself and sibling folders whose names start with
     * the same text.
     */
    private static boolean isInDownloadPath(String name) throws IOException {
        File base = new File(DOWNLOAD_PATH).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    /**
     * Returns a new array with firstBytes at the start and secondBytes right after them; two empty
     * inputs give an empty array.
     */
    private byte[] byteMerger(byte[] firstBytes, byte[] secondBytes) {
        byte[] mergedBytes = new byte[firstBytes.length + secondBytes.length];
        System.arraycopy(firstBytes, 0, mergedBytes, 0, firstBytes.length);
        System.arraycopy(secondBytes, 0, mergedBytes, firstBytes.length, secondBytes.length);
        return mergedBytes;
    }

    private interface ServiceApi {
        @POST
        @Streaming
        Flowable<Response<ResponseBody>> post(@Url String url, @Body RequestBody body);
    }

}
