/*
 * Plain mutable holder with a getter and a setter per field and no validation, so an unset
 * messageId or drawableResourceId stays 0 and unset texts stay null.
 */
package com.aldaria.driver.core.domain;

/**
 * What NotificationProvider needs to show one system notification. messageId is the notification
 * id, so a new one with the same id replaces the one shown; it is also handed to activityClass
 * under BundleHelper.ID when the notification is opened.
 */
public class NotificationInfo {

    /**
     * Being an int, messageId defaults to 0, so two notifications that never set it share id 0 and
     * the later one replaces the earlier.
     */
    private int messageId;

    /**
     * An Android drawable resource id, 0 when unset.
     */
    private int drawableResourceId;

    private String title;

    private String contentText;

    private String contentInfo;

    /**
     * Screen opened from the notification; null opens nothing.
     */
    private Class<?> activityClass;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getDrawableResourceId() {
        return drawableResourceId;
    }

    public void setDrawableResourceId(int drawableResourceId) {
        this.drawableResourceId = drawableResourceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
