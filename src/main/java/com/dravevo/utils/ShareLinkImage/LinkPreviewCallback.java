package com.dravevo.utils.ShareLinkImage;

/**
 * Callbacks of TextCrawler.makePreview, both on the main thread.
 */
public interface LinkPreviewCallback {

    void onPre();

    /** isNull is true when nothing could be read from the page. */
    void onPos(SourceContent sourceContent, boolean isNull);
}
