/*
 * Read-only settings made through the nested Builder, where an unset type stays 0. TabFragment
 * joins them as server + "/?type=" + type + "&url=" + the encoded document URL and opens that page
 * instead of downloading.
 */
package com.dravevo.core.model;

import java.io.Serializable;

/**
 * How documents are previewed: the conversion server and the mode (1 high speed, 0 standard).
 */
public class FilePreviewConfig implements Serializable {

    private String docConvertServer;
    private int type;

    private FilePreviewConfig(Builder builder) {
        this.docConvertServer = builder.docConvertServer;
        this.type = builder.type;
    }

    public String getDocConvertServer() {
        return docConvertServer;
    }

    public int getType() {
        return type;
    }

    public static class Builder {
        private String docConvertServer;
        private int type;

        public Builder setDocConvertServer(String docConvertServer) {
            this.docConvertServer = docConvertServer;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public FilePreviewConfig build() {
            return new FilePreviewConfig(this);
        }
    }
}
