/*
 * Fetches a URL on a new thread, follows redirects, reads about the first 512 KB of the body as
 * UTF-8 and scans it with regular expressions. makePreview calls onPre directly, runs crawl on the
 * worker thread, then posts onPos to the main looper. crawl fills a SourceContent through the
 * attr, absolute and text helpers and reports whether it found a title, description or image.
 */
package com.dravevo.utils.ShareLinkImage;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a web page in the background and picks out its title, description, canonical URL and
 * images, for the preview of a shared link.
 */
public class TextCrawler {

    private static final int MAX_BYTES = 512 * 1024;
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        // Runs on the calling thread before the worker starts, so onPre is on the main thread only
        // when makePreview is called from there.
        callback.onPre();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                boolean isNull = true;
                try {
                    // Any exception (network, bad URL, parse) leaves isNull true, yet content may
                    // still hold fields set before the failure, such as the final URL.
                    isNull = !crawl(url, content);
                } catch (Exception ignored) {
                }
                final boolean empty = isNull;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(content, empty);
                    }
                });
            }
        }).start();
    }

    private boolean crawl(String url, SourceContent content) throws Exception {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setInstanceFollowRedirects(true);
        String html;
        try {
            // Integer division groups status codes by hundreds, e.g. 404/100 is 4, so only 2xx
            // responses are read.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            // After redirects, getURL() is the last address, and it becomes the base for resolving
            // relative links.
            content.setFinalUrl(connection.getURL().toString());
            html = read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
        URL base = new URL(content.getFinalUrl());

        Matcher title = TITLE.matcher(html);
        if (title.find()) {
            content.setTitle(text(title.group(1)));
        }
        String ogImage = null;
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String tag = meta.group();
            String key = attr(tag, "property");
            if (key == null) {
                key = attr(tag, "name");
            }
            String value = attr(tag, "content");
            if (key == null || value == null) {
                continue;
            }
            key = key.toLowerCase();
            // A <title> element wins over og:title, and for the other keys the first tag seen
            // wins, because each branch fills only an empty field.
            if (key.equals("og:title") && content.getTitle().isEmpty()) {
                content.setTitle(text(value));
            } else if ((key.equals("description") || key.equals("og:description")) && content.getDescription().isEmpty()) {
                content.setDescription(text(value));
            } else if (key.equals("og:url") && content.getCannonicalUrl().isEmpty()) {
                content.setCannonicalUrl(absolute(base, value));
            } else if (key.equals("og:image") && ogImage == null) {
                ogImage = absolute(base, value);
            }
        }
        Matcher link = LINK.matcher(html);
        while (link.find()) {
            String tag = link.group();
            if ("canonical".equalsIgnoreCase(attr(tag, "rel")) && attr(tag, "href") != null) {
                // A rel=canonical link overrides any og:url value, and the loop stops at the first
                // such link.
                content.setCannonicalUrl(absolute(base, attr(tag, "href")));
                break;
            }
        }
        if (content.getCannonicalUrl().isEmpty()) {
            content.setCannonicalUrl(base.getHost());
        }
        if (ogImage != null) {
            content.getImages().add(ogImage);
        }
        Matcher img = IMG.matcher(html);
        while (img.find()) {
            String src = attr(img.group(), "src");
            // Inline data: images are skipped, and the contains check drops duplicates, including
            // the og:image already added first.
            if (src != null && !src.startsWith("data:")) {
                String abs = absolute(base, src);
                if (!content.getImages().contains(abs)) {
                    content.getImages().add(abs);
                }
            }
        }
        return !content.getTitle().isEmpty() || !content.getDescription().isEmpty() || !content.getImages().isEmpty();
    }

    private static String attr(String tag, String name) {
        // The leading \s keeps "name" from matching inside "data-name". The three alternatives
        // accept double-quoted, single-quoted and unquoted values, taken from groups 2, 3 or 4.
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
                Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
    }

    private static String absolute(URL base, String href) {
        try {
            return new URL(base, href.trim()).toString();
        } catch (Exception e) {
            return href;
        }
    }

    private static String text(String html) {
        // fromHtml decodes entities and drops tags, e.g. "A &amp; B" becomes "A & B".
        return Html.fromHtml(html).toString().trim();
    }

    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // The size check runs after each read, so the body stops growing once 512 KB is reached
        // but may go past it by less than one 8 KB buffer.
        while ((len = is.read(buffer)) != -1 && bos.size() < MAX_BYTES) {
            bos.write(buffer, 0, len);
        }
        is.close();
        return bos.toString("UTF-8");
    }
}
