/*
 * Read-only description of one download, received through XDownloadListener's callback and handed
 * by TabFragment to YspDownload.startDownload. The two-argument constructor fills only the URL and
 * file name, leaving contentDisposition, cookie and userAgent null and contentLength -1.
 * contentDisposition and contentLength have no getters and are read only by toString.
 */
package com.dravevo.core.model;

import java.io.Serializable;

/**
 * A file to download: its URL and file name, and what the page gave with it.
 */
public class XDownloadModel implements Serializable {

    private String url;
    private String contentDisposition;
    private String cookie;
    private long contentLength;
    private String fileName;
    private String userAgent;

    public XDownloadModel(String url, String contentDisposition, String cookie, long contentLength, String fileName, String userAgent) {
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.cookie = cookie;
        this.contentLength = contentLength;
        this.fileName = fileName;
        this.userAgent = userAgent;
    }

    public XDownloadModel(String url, String fileName) {
        this(url, null, null, -1, fileName, null);
    }

    public String getUrl() {
        return url;
    }

    public String getCookie() {
        return cookie;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String toString() {
        return "XDownloadModel{url=" + url
                + ", fileName=" + fileName
                + ", contentDisposition=" + contentDisposition
                + ", contentLength=" + contentLength
                + ", userAgent=" + userAgent
                + ", cookie=" + cookie + "}";
    }
}
