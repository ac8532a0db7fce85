package com.lanrarel.mychild.model;

/**
 * One tile of the old home grid: a title and a line under it.
 */
public class HomeItmes {

    /**
     * Both texts start as "" and become null only if a setter is given null.
     */
    private String title = "";
    private String subTitle = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
