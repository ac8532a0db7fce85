package com.lanrarel.mychild.model;

/**
 * One row of a child's analysis. disorder stays "" for rows that name none, since the list
 * compares it with equals.
 */
public class AreaOfConcern {

    private String id = "";
    private String disorder = "";
    private String title = "";
    private String desc = "";
    private String flag = "";
    /**
     * A drawable resource id.
     */
    private int drawable;

    public void setId(String id) {
        this.id = id;
    }

    public String getDisorder() {
        return disorder;
    }

    /**
     * Passing null would undo the "" default that the equals comparison relies on.
     */
    public void setDisorder(String disorder) {
        this.disorder = disorder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getDrawable() {
        return drawable;
    }

    /**
     * 0, the default, is never a valid resource id, so it means none was set.
     */
    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
