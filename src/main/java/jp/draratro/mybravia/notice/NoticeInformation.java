/*
 * Serializable value object for one notice entry, filled field by field by NoticeInfoFactory from
 * the server JSON. Every field is kept as a String, including IDs, times and numeric codes, so
 * parsing and validation are left to whoever reads them. The button2 and button3 pairs stay null
 * when the JSON entry has no such button. The getters and setters only read and write the fields.
 */
package jp.draratro.mybravia.notice;

import java.io.Serializable;

/**
 * Implementing Serializable lets a whole entry be written with Java serialization or passed as a
 * Serializable extra; all of its fields are Strings.
 */
public class NoticeInformation implements Serializable {

    /**
     * Copied from the entry's required "noticeId" value, in string form.
     */
    private String noticeId;

    private String noticeStatus;

    /**
     * Read from "noticeCategory"; a separate value from the "category" field below.
     */
    private String noticeCategory;

    //優先順位
    private String noticePriority;

    //表示時間
    private String noticePopUpTime;

    /**
     * Read from the entry's "category" key.
     */
    private String category;

    /**
     * Kept exactly as the server sent it; no date parsing is done here.
     */
    private String noticeTime;

    /**
     * Read from "limitTime" as raw text.
     */
    private String limitTime;

    //アイコンタイプ
    private String iconType;

    /**
     * Title and message are copied as-is from the JSON entry.
     */
    private String title;

    private String message;

    //button1 文字列
    private String button1Caption;

    //button1 パッケージ名
    private String button1IntentPackage;

    //button2 文字列
    private String button2Caption;

    //button2 パッケージ名
    private String button2IntentPackage;

    //button3 文字列
    private String button3Caption;

    //button3 パッケージ名
    private String button3IntentPackage;

    /**
     * Plain accessors with no validation or copying; a setter accepts null.
     */
    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeStatus(String noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    public String getNoticeCategory() {
        return noticeCategory;
    }

    public void setNoticeCategory(String noticeCategory) {
        this.noticeCategory = noticeCategory;
    }

    public String getNoticePriority() {
        return noticePriority;
    }

    public void setNoticePriority(String noticePriority) {
        this.noticePriority = noticePriority;
    }

    public String getNoticePopUpTime() {
        return noticePopUpTime;
    }

    public void setNoticePopUpTime(String noticePopUpTime) {
        this.noticePopUpTime = noticePopUpTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getButton1Caption() {
        return button1Caption;
    }

    public void setButton1Caption(String button1Caption) {
        this.button1Caption = button1Caption;
    }

    public String getButton1IntentPackage() {
        return button1IntentPackage;
    }

    public void setButton1IntentPackage(String button1IntentPackage) {
        this.button1IntentPackage = button1IntentPackage;
    }

    public String getButton2Caption() {
        return button2Caption;
    }

    public void setButton2Caption(String button2Caption) {
        this.button2Caption = button2Caption;
    }

    public String getButton2IntentPackage() {
        return button2IntentPackage;
    }

    public void setButton2IntentPackage(String button2IntentPackage) {
        this.button2IntentPackage = button2IntentPackage;
    }

    public String getButton3Caption() {
        return button3Caption;
    }

    public void setButton3Caption(String button3Caption) {
        this.button3Caption = button3Caption;
    }

    public String getButton3IntentPackage() {
        return button3IntentPackage;
    }

    public void setButton3IntentPackage(String button3IntentPackage) {
        this.button3IntentPackage = button3IntentPackage;
    }

}
