/*
 * Holds the result of one page crawl. The setters are package-private, so only classes in this
 * package fill it, and other code reads it through the getters.
 */
package com.dravevo.utils.ShareLinkImage;

import java.util.ArrayList;
import java.util.List;

/**
 * What TextCrawler read from a page. Texts are "" when absent, never null.
 */
public class SourceContent {

    private String finalUrl = "";
    private String cannonicalUrl = "";
    private String title = "";
    private String description = "";
    /**
     * Final and created once; the getter hands out this same list, so the crawler adds images
     * through it and readers see those additions.
     */
    private final List<String> images = new ArrayList<>();

    public String getFinalUrl() {
        return finalUrl;
    }

    void setFinalUrl(String finalUrl) {
        // Turning null into "" lets the crawler test isEmpty() on any field without a null check.
        this.finalUrl = finalUrl == null ? "" : finalUrl;
    }

    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    void setCannonicalUrl(String cannonicalUrl) {
        this.cannonicalUrl = cannonicalUrl == null ? "" : cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** Image URLs, absolute, the page's declared preview image (og:image) first. */
    public List<String> getImages() {
        return images;
    }
}
