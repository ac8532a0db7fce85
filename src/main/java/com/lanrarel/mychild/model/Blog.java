/*
 * A record with no logic. Setters store the value as given, so passing null replaces the ""
 * default. Instances go through Java serialization, so field names and types must stay compatible
 * with cached data.
 */
package com.lanrarel.mychild.model;

import java.io.Serializable;

/**
 * One blog post, kept in a child's blog lists and so cached with the user. Strings start as "";
 * an empty or "null" feature_img means no image.
 */
public class Blog implements Serializable {

    /**
     * Changing this id makes previously cached blogs unreadable.
     */
    static final long serialVersionUID = 1004L;
    private String blog_id = "";
    private String title = "";
    private String content = "";
    private String category = "";
    /**
     * Already formatted for display.
     */
    private String date = "";
    /**
     * Kept exactly as set; the detail screen tells null, "" and "null" apart when it decides
     * whether to load an image.
     */
    private String feature_img = "";
    /**
     * The display name shown after "Written by" on the detail screen.
     */
    private String authorString = "";
    /**
     * Has no getter, so it is written out with the post but not read through this class.
     */
    private Author author;
    private String description = "";
    /**
     * "Read more" opens this only when it is non-null and non-empty.
     */
    private String source_link = "";
    private String source_name = "";
    private String status = "";
    private String tag = "";
    /**
     * False until setSaved is called.
     */
    private boolean saved = false;

    public String getBlog_id() {
        return blog_id;
    }

    public void setBlog_id(String blog_id) {
        this.blog_id = blog_id;
    }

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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFeature_img() {
        return feature_img;
    }

    public void setFeature_img(String feature_img) {
        this.feature_img = feature_img;
    }

    public String getAuthorString() {
        return authorString;
    }

    public void setAuthorString(String authorString) {
        this.authorString = authorString;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource_link() {
        return source_link;
    }

    public void setSource_link(String source_link) {
        this.source_link = source_link;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
