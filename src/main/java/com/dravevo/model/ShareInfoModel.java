/*
 * Mutable holder for the page to share, given by its URL, title and image. It also holds the
 * chosen conversation type and the ShareModel row picked as the target. It is Serializable so it
 * can pass between screens, but ShareModel's transient itemContent does not survive that.
 */
package com.dravevo.model;

import java.io.Serializable;

import io.rong.imlib.model.Conversation;

/**
 * A page to share into a conversation, and the chosen target.
 */
public class ShareInfoModel implements Serializable {

    private String url;
    private String htmlTitle;
    private String imageUri;
    private Conversation.ConversationType type;
    private ShareModel shareModel;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtmlTitle() {
        return htmlTitle;
    }

    public void setHtmlTitle(String htmlTitle) {
        this.htmlTitle = htmlTitle;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public Conversation.ConversationType getType() {
        return type;
    }

    public void setType(Conversation.ConversationType type) {
        this.type = type;
    }

    public ShareModel getShareModel() {
        return shareModel;
    }

    public void setShareModel(ShareModel shareModel) {
        this.shareModel = shareModel;
    }
}
