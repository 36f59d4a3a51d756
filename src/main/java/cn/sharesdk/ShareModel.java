/*
 * Serializable holder for the title, content, icon URL, target URL and short URL of a share. Being
 * Serializable lets it travel in a Bundle argument. The getters and setters only read and write
 * the fields, with no checks, and each field stays null until set.
 */
package cn.sharesdk;

import java.io.Serializable;

/**
 * What ShareFragment shares; handed over in its "shareModel" argument.
 */
public class ShareModel implements Serializable {

    private String title;
    private String content;
    private String iconUrl;
    private String targetUrl;
    private String shortUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }
}
