/*
 * Plain data with getters and setters only; every field defaults to "" or 0. It is written inside
 * the cached user, so it is only read back while its class stays Serializable-compatible.
 */
package com.lanrarel.mychild.model;

import java.io.Serializable;

/**
 * A received push message, kept in the cached user's notification history.
 */
public class Notification implements Serializable {

    /**
     * Changing this id makes previously cached notifications unreadable.
     */
    static final long serialVersionUID = 1007L;
    private String id = "";
    private String childId = "";
    private String title = "";
    private String description = "";
    /**
     * "question", "blog" or "update".
     */
    private String notificationType = "";
    /**
     * Milliseconds since the epoch.
     */
    private long receivedTime = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotificationType() {
        return notificationType;
    }

    /**
     * Any string is accepted; nothing here rejects values other than the three listed.
     */
    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }
}
