/*
 * Holds one row of notice data as an integer key plus plain strings. It is filled either through
 * its setters or in one step by setAllDataFromCursor, which copies each column of the cursor's
 * current row into the matching field. No value is parsed or validated here, so times, priority
 * and status stay as the text the database returned. It is Serializable and has only int and
 * String fields, so an instance can be passed whole, for example in a Bundle.
 */
package jp.draratro.mybravia.data;

import android.database.Cursor;

import java.io.Serializable;

/**
 * ＮＯＴＩＣＥ情報のデータクラス<br/>
 */
public class NoticeInfoData implements Serializable {

    /**
     * Row key, and the only field read with getInt; every other field is read with getString.
     */
    private int id;

    /**
     * Filled from the notification_id column, so the field name and the column name differ.
     */
    private String noticeId;

    /**
     * Raw status text; this class attaches no meaning to its values.
     */
    private String status;

    /**
     * Distinct from category below; each has its own column, notice_category and category.
     */
    private String noticeCategory;

    /**
     * Kept as text, so ordering by priority needs parsing outside this class.
     */
    private String noticePriority;

    /**
     * Display timing from disp_time, stored unparsed like noticeTime and limitTime.
     */
    private String dispTime;

    private String category;

    /**
     * Time from the notice_time column; no time zone or format is assumed here.
     */
    private String noticeTime;

    /**
     * Removal timing from limit_time; comparing it with the clock needs parsing elsewhere.
     */
    private String limitTime;

    private String iconType;

    private String title;

    private String message;

    /**
     * Buttons come as three pairs of caption and intent package. Each value is stored on its own,
     * so a caption can be set while its package is null.
     */
    private String button1Caption;

    /**
     * Package name text for button 1; no check is made that it names an installed package.
     */
    private String button1IntentPackage;

    private String button2Caption;

    private String button2IntentPackage;

    private String button3Caption;

    private String button3IntentPackage;

    /**
     * idを取得します。
     *
     * @return id
     */
    public int getId() {
        // Getters return the stored values as they are; nothing is derived or defaulted.
        return id;
    }

    /**
     * idを設定します。
     *
     * @param id idの値を設定します。
     */
    public void setId(final int id) {
        // Setters assign without checking for null or format, which lets setAllDataFromCursor copy
        // any column value straight through.
        this.id = id;
    }

    /**
     * noticeIdを取得します。
     *
     * @return noticeId
     */
    public String getNoticeId() {
        return noticeId;
    }

    /**
     * noticeIdを設定します。
     *
     * @param noticeId noticeIdの値を設定します。
     */
    public void setNoticeId(final String noticeId) {
        this.noticeId = noticeId;
    }

    /**
     * statusを取得します。
     *
     * @return status
     */
    public String getStatus() {
        return status;
    }

    /**
     * statusを設定します。
     *
     * @param status statusの値を設定します。
     */
    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * noticeCategoryを取得します。
     *
     * @return noticeCategory
     */
    public String getNoticeCategory() {
        // Returns the notice_category value, not the category value.
        return noticeCategory;
    }

    /**
     * noticeCategoryを設定します。
     *
     * @param noticeCategorys noticeCategoryの値を設定します。
     */
    public void setNoticeCategory(final String noticeCategorys) {
        // Only this field changes; category is set separately by setCategory.
        this.noticeCategory = noticeCategorys;
    }

    /**
     * noticePriorityを取得します。
     *
     * @return noticePriority
     */
    public String getNoticePriority() {
        return noticePriority;
    }

    /**
     * noticePriorityを設定します。
     *
     * @param noticePrioritys noticePriorityの値を設定します。
     */
    public void setNoticePriority(final String noticePrioritys) {
        this.noticePriority = noticePrioritys;
    }

    /**
     * 表示タイミングを取得します。
     * @return 表示タイミング
     */
    public String getDispTime() {
        return dispTime;
    }

    /**
     * 表示タイミングを設定します。
     * @param dispTime 表示タイミング
     */
    public void setDispTime(final String dispTime) {
        this.dispTime = dispTime;
    }

    /**
     * categoryを取得します。
     *
     * @return category
     */
    public String getCategory() {
        return category;
    }

    /**
     * categoryを設定します。
     *
     * @param categorys categoryの値を設定します。
     */
    public void setCategory(final String categorys) {
        this.category = categorys;
    }

    /**
     * Notice時刻を取得します。
     * @return Notice時刻
     */
    public String getNoticeTime() {
        return noticeTime;
    }

    /**
     * Notice時刻を設定します。
     * @param noticeTime Notice時刻
     */
    public void setNoticeTime(final String noticeTime) {
        this.noticeTime = noticeTime;
    }

    /**
     * 削除タイミングを取得します。
     * @return 削除タイミング
     */
    public String getLimitTime() {
        return limitTime;
    }

    /**
     * 削除タイミングを設定します。
     * @param limitTime 削除タイミング
     */
    public void setLimitTime(final String limitTime) {
        this.limitTime = limitTime;
    }

    /**
     * アイコンタイプを取得します。
     * @return アイコンタイプ
     */
    public String getIconType() {
        return iconType;
    }

    /**
     * アイコンタイプを設定します。
     * @param iconType アイコンタイプ
     */
    public void setIconType(final String iconType) {
        this.iconType = iconType;
    }

    /**
     * titleを取得します。
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * titleを設定します。
     *
     * @param title titleの値を設定します。
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * messageを取得します。
     *
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * messageを設定します。
     *
     * @param messages messageの値を設定します。
     */
    public void setMessage(final String messages) {
        this.message = messages;
    }

    /**
     * button1Captionを取得します。
     *
     * @return button1Caption
     */
    public String getButton1Caption() {
        return button1Caption;
    }

    /**
     * button1Captionを設定します。
     *
     * @param button1Captions button1Captionの値を設定します。
     */
    public void setButton1Caption(final String button1Captions) {
        this.button1Caption = button1Captions;
    }

    /**
     * button1IntentPackageを取得します。
     *
     * @return button1IntentPackage
     */
    public String getButton1IntentPackage() {
        return button1IntentPackage;
    }

    /**
     * button1IntentPackageを設定します。
     *
     * @param button1IntentPackages button1IntentPackageの値を設定します。
     */
    public void setButton1IntentPackage(final String button1IntentPackages) {
        this.button1IntentPackage = button1IntentPackages;
    }

    /**
     * button2Captionを取得します。
     *
     * @return button2Caption
     */
    public String getButton2Caption() {
        return button2Caption;
    }

    /**
     * button2Captionを設定します。
     *
     * @param button2Captions button2Captionの値を設定します。
     */
    public void setButton2Caption(final String button2Captions) {
        this.button2Caption = button2Captions;
    }

    /**
     * button2IntentPackageを取得します。
     *
     * @return button2IntentPackage
     */
    public String getButton2IntentPackage() {
        return button2IntentPackage;
    }

    /**
     * button2IntentPackageを設定します。
     *
     * @param button2IntentPackages button2IntentPackageの値を設定します。
     */
    public void setButton2IntentPackage(final String button2IntentPackages) {
        this.button2IntentPackage = button2IntentPackages;
    }

    /**
     * button3Captionを取得します。
     *
     * @return button3Caption
     */
    public String getButton3Caption() {
        return button3Caption;
    }

    /**
     * button3Captionを設定します。
     *
     * @param button3Caption button3Captionの値を設定します。
     */
    public void setButton3Caption(final String button3Caption) {
        // The parameter name matches the field here, so this. is required to reach the field.
        this.button3Caption = button3Caption;
    }

    /**
     * button3IntentPackageを取得します。
     *
     * @return button3IntentPackage
     */
    public String getButton3IntentPackage() {
        return button3IntentPackage;
    }

    /**
     * button3IntentPackageを設定します。
     *
     * @param button3IntentPackages button3IntentPackageの値を設定します。
     */
    public void setButton3IntentPackage(final String button3IntentPackages) {
        this.button3IntentPackage = button3IntentPackages;
    }

    /**
     * データベースから取得したデータをNoticeInfo Objectに設定します。<br/>
     * @param cursor DBカーソル
     */
    public void setAllDataFromCursor(final Cursor cursor) {
        // Reads only the row the cursor currently points at and never moves it, so the caller must
        // first position it on a row and keep it open.
        setId(cursor.getInt(cursor.getColumnIndex("_id")));
        // Column names are looked up on every call. getColumnIndex returns -1 for a name absent
        // from the result set, so the query must select all of these columns.
        setNoticeId(cursor.getString(cursor.getColumnIndex("notification_id")));
        setStatus(cursor.getString(cursor.getColumnIndex("status")));
        setNoticeCategory(cursor.getString(cursor.getColumnIndex("notice_category")));
        setNoticePriority(cursor.getString(cursor.getColumnIndex("notice_priority")));
        setDispTime(cursor.getString(cursor.getColumnIndex("disp_time")));
        setCategory(cursor.getString(cursor.getColumnIndex("category")));
        setNoticeTime(cursor.getString(cursor.getColumnIndex("notice_time")));
        setLimitTime(cursor.getString(cursor.getColumnIndex("limit_time")));
        setIconType(cursor.getString(cursor.getColumnIndex("icon_type")));
        // Title and message are copied without trimming or length checks.
        setTitle(cursor.getString(cursor.getColumnIndex("title")));
        setMessage(cursor.getString(cursor.getColumnIndex("message")));
        // Caption and package are read from columns that share a numbered prefix, here
        // button1_caption and button1_intent_package.
        setButton1Caption(cursor.getString(cursor.getColumnIndex("button1_caption")));
        setButton1IntentPackage(cursor.getString(cursor.getColumnIndex("button1_intent_package")));
        setButton2Caption(cursor.getString(cursor.getColumnIndex("button2_caption")));
        setButton2IntentPackage(cursor.getString(cursor.getColumnIndex("button2_intent_package")));
        setButton3Caption(cursor.getString(cursor.getColumnIndex("button3_caption")));
        // This is the last of the three button pairs. The order of these calls does not matter,
        // since each sets a separate field.
        setButton3IntentPackage(cursor.getString(cursor.getColumnIndex("button3_intent_package")));
    }
}
