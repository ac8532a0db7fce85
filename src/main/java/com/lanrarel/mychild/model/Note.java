package com.lanrarel.mychild.model;

import java.io.Serializable;

/**
 * A parent's note about a child, kept only on the device inside the cached child.
 */
public class Note implements Serializable {

    /**
     * Changing this id makes previously cached notes unreadable.
     */
    static final long serialVersionUID = 1006L;
    /**
     * The id of the child the note belongs to.
     */
    private String id = "";
    /**
     * A field absent from an older cached note reads back as null or 0, not "", because
     * deserializing skips initializers.
     */
    private String heading = "";
    private String desc = "";
    private String date = "";
    /**
     * "" when the note has no picture Uri.
     */
    private String imgUrl = "";
    /**
     * 0 none, 1 camera bytes, 2 gallery Uri.
     */
    private int imageType = 0;
    /**
     * Null until set. The camera bytes are serialized inside the cached user, so each picture
     * grows that file.
     */
    private byte[] bytes;

    public void setId(String id) {
        this.id = id;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
