/*
 * Plain holder for the text and metadata of one status bar notification, together with the
 * platform's StatusBarNotification object. Each field is written only through its own setter, so
 * nothing in this class keeps the copied values in step with the stored notification. It
 * implements Serializable but adds no custom serialization logic.
 */
package com.dormero.cleaner.bean;

import android.service.notification.StatusBarNotification;

import java.io.Serializable;

public class NotificationInfo implements Serializable {

    private String title;
    private String content;
    /**
     * Stored as a raw int; this class places no limits on its range.
     */
    private int importance;
    private String tag;
    private String pkg;
    private long postTime;
    /**
     * Stored as given; the title, content and other text fields are set separately and are never
     * read from it here.
     */
    private StatusBarNotification sbn;
    private String ticker;
    private String subText;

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
    public int getImportance() {
        return importance;
    }
    public void setImportance(int importance) {
        this.importance = importance;
    }
    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }
    public String getPkg() {
        return pkg;
    }
    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
    public StatusBarNotification getSbn() {
        return sbn;
    }
    public void setSbn(StatusBarNotification sbn) {
        this.sbn = sbn;
    }
    public String getTicker() {
        return ticker;
    }
    public void setTicker(String ticker) {
        this.ticker = ticker;
    }
    public String getSubText() {
        return subText;
    }
    public void setSubText(String subText) {
        this.subText = subText;
    }
}
