/*
 * Serializable value object for one piece of content, built from a cloud ContentObject and used by
 * the list, collection and share features. Its identity is the cloud object id alone. Besides the
 * mapped fields it carries collectId, the id of the user's Collect record, which ContentApi fills
 * in when known. getShareUrl builds a share link from the title and the content image.
 */
package com.velberia.cartoon.model;

import android.util.Base64;

import cn.sharesdk.ShareConfig;

import com.avos.avoscloud.AVObject;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ContentItem implements Serializable {

    private String id;
    private String title;
    private String category;
    private String tags;
    private String description;
    private String pubTime;
    private String listImage;
    private String contentImage;
    /**
     * Null unless the item is known to be collected; removeCollect reads it.
     */
    private String collectId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getListImage() {
        return listImage;
    }

    public void setListImage(String listImage) {
        this.listImage = listImage;
    }

    public String getContentImage() {
        return contentImage;
    }

    public void setContentImage(String contentImage) {
        this.contentImage = contentImage;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ContentItem)) {
            return false;
        }
        // Two items with the same id are equal whatever their other fields. This method and
        // hashCode both need a non-null id.
        return this.getId().equals(((ContentItem)o).getId());
    }

    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }

    /**
     * Copies the object id and the string fields; tags and collectId stay null.
     */
    public static ContentItem fromAVObject(AVObject item) {
        ContentItem contentItem = new ContentItem();
        contentItem.setId(item.getObjectId());
        contentItem.setTitle(item.getString("title"));
        contentItem.setCategory(item.getString("category"));
        contentItem.setDescription(item.getString("description"));
        contentItem.setPubTime(item.getString("pub_time"));
        contentItem.setListImage(item.getString("list_image"));
        contentItem.setContentImage(item.getString("content_image"));
        return contentItem;
    }

    public static List<ContentItem> fromAVObjectList(List<AVObject> items) {
        List<ContentItem> contentItems = new ArrayList<>();
        // If any conversion throws, including on a null list, the items converted so far are
        // returned and the rest are dropped.
        try {
            for (int i = 0; i < items.size(); i++) {
                AVObject item = items.get(i);
                ContentItem contentItem = fromAVObject(item);
                contentItems.add(contentItem);
            }
        } catch (Exception e) {}
        return contentItems;
    }

    public String getShareUrl() {
        String t = null;
        String cImg = null;

        // Both values are Base64-encoded with the platform default charset and no line wraps. If
        // either step throws, for example on a null title, both fall back to the raw strings.
        try {
            // Base64's '+', '/' and '=' are escaped so the query carries them as they are.
            t = URLEncoder.encode(Base64.encodeToString(title.getBytes(), Base64.NO_WRAP), "UTF-8");
            cImg = URLEncoder.encode(Base64.encodeToString(contentImage.getBytes(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            t = title;
            cImg = contentImage;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(ShareConfig.shareUrl)
            .append("?appName=").append("xieemanhua")
            .append("&title=").append(t)
            .append("&decode=2")
            .append("&image=").append(cImg);
        // Removes newlines, which can only come from the raw fallback values or the configured
        // base URL, since NO_WRAP adds none.
        return sb.toString().replaceAll("\n", "");
    }
}
