package com.lanrarel.mychild.model;

import java.io.Serializable;

/**
 * A blog's author, held by Blog and so cached with it.
 */
public class Author implements Serializable {

    /**
     * Changing this id makes previously cached authors unreadable.
     */
    static final long serialVersionUID = 1005L;
    /**
     * These initializers do not run when a cached author is read back, so a field missing from the
     * cache stays null.
     */
    private String id = "";
    private String name = "";
    private String img = "";

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
