/*
 * Value holder for one share: title, caption, description, page URL and image URL. They are set
 * through the constructor but stay public and mutable afterwards.
 */
package com.sysato.videoeditor.po;

public class ShareContent {
    public String title;
    public String caption;
    public String description;
    public String url;
    public String imageUrl;

    public ShareContent(String title, String caption, String description, String url, String imageUrl) {
        this.title = title;
        this.caption = caption;
        this.description = description;
        this.url = url;
        this.imageUrl = imageUrl;
    }
}
