/*
 * Holds one row of per-category values: an integer key and eleven string fields, named category00
 * through category90 in steps of ten, plus category99. setAllDataFromCursor fills every field from
 * the cursor's current row, taking each value from the column of the same name. Each getter and
 * setter handles one field. Values are stored as returned, with no parsing or checking.
 */
package jp.draratro.mybravia.data;

import android.database.Cursor;

/**
 * ＮＯＴＩＣＥカテゴリ情報のデータクラス<br/>
 */
public class NoticeOptoutData {

    /**
     * Row key, read with getInt from _id.
     */
    private int id;

    /**
     * Each category field keeps the column's text; nothing here turns it into a boolean or a
     * number.
     */
    private String category00;

    private String category10;

    private String category20;

    private String category30;

    private String category40;

    private String category50;

    private String category60;

    private String category70;

    private String category80;

    /**
     * The numbering runs in tens up to 90 and then jumps to 99; there is no field between
     * category90 and category99.
     */
    private String category90;

    /**
     * This is the last category field. Adding another category needs a field, a getter and setter
     * pair, and a line in setAllDataFromCursor.
     */
    private String category99;

    /**
     * idを設定します。
     *
     * @param id id
     */
    public void setId(final int id) {
        // Plain assignment; setId does not check that the id exists in any table.
        this.id = id;
    }

    /**
     * idを取得します。
     *
     * @return id
     */
    public int getId() {
        // Returns 0 until setId or setAllDataFromCursor runs, since int fields default to zero.
        return id;
    }

    /**
     * カテゴリ00を取得します。
     *
     * @return カテゴリ00
     */
    public String getCategory00() {
        // Getters return the stored text as it is, which is null if the field was never set or
        // read.
        return category00;
    }

    /**
     * カテゴリ00を設定します。
     *
     * @param category00 カテゴリ00の値を設定します。
     */
    public void setCategory00(final String category00) {
        // Setters overwrite the field with no check, including with null.
        this.category00 = category00;
    }

    /**
     * カテゴリ10を取得します。
     *
     * @return カテゴリ10
     */
    public String getCategory10() {
        return category10;
    }

    /**
     * カテゴリ10を設定します。
     *
     * @param category10 カテゴリ10の値を設定します。
     */
    public void setCategory10(final String category10) {
        this.category10 = category10;
    }

    /**
     * カテゴリ20を取得します。
     *
     * @return カテゴリ20
     */
    public String getCategory20() {
        return category20;
    }

    /**
     * カテゴリ20を設定します。
     *
     * @param category20 カテゴリ20の値を設定します。
     */
    public void setCategory20(final String category20) {
        this.category20 = category20;
    }

    /**
     * カテゴリ30を取得します。
     *
     * @return カテゴリ30
     */
    public String getCategory30() {
        return category30;
    }

    /**
     * カテゴリ30を設定します。
     *
     * @param category30 カテゴリ30の値を設定します。
     */
    public void setCategory30(final String category30) {
        this.category30 = category30;
    }

    /**
     * カテゴリ40を取得します。
     *
     * @return カテゴリ40
     */
    public String getCategory40() {
        return category40;
    }

    /**
     * カテゴリ40を設定します。
     *
     * @param category40 カテゴリ40の値を設定します。
     */
    public void setCategory40(final String category40) {
        this.category40 = category40;
    }

    /**
     * カテゴリ50を取得します。
     *
     * @return カテゴリ50
     */
    public String getCategory50() {
        return category50;
    }

    /**
     * カテゴリ50を設定します。
     *
     * @param category50 カテゴリ50の値を設定します。
     */
    public void setCategory50(final String category50) {
        this.category50 = category50;
    }

    /**
     * カテゴリ60を取得します。
     *
     * @return カテゴリ60
     */
    public String getCategory60() {
        return category60;
    }

    /**
     * カテゴリ60を設定します。
     *
     * @param category60 カテゴリ60の値を設定します。
     */
    public void setCategory60(final String category60) {
        this.category60 = category60;
    }

    /**
     * カテゴリ70を取得します。
     *
     * @return カテゴリ70
     */
    public String getCategory70() {
        return category70;
    }

    /**
     * カテゴリ70を設定します。
     *
     * @param category70 カテゴリ70の値を設定します。
     */
    public void setCategory70(final String category70) {
        this.category70 = category70;
    }

    /**
     * カテゴリ80を取得します。
     *
     * @return カテゴリ80
     */
    public String getCategory80() {
        return category80;
    }

    /**
     * カテゴリ80を設定します。
     *
     * @param category80 カテゴリ80の値を設定します。
     */
    public void setCategory80(final String category80) {
        this.category80 = category80;
    }

    /**
     * カテゴリ90を取得します。
     *
     * @return カテゴリ90
     */
    public String getCategory90() {
        return category90;
    }

    /**
     * カテゴリ90を設定します。
     *
     * @param category90 カテゴリ90の値を設定します。
     */
    public void setCategory90(final String category90) {
        this.category90 = category90;
    }

    /**
     * カテゴリ99を取得します。
     *
     * @return カテゴリ99
     */
    public String getCategory99() {
        // Returns the value of the category99 column after setAllDataFromCursor, or null before
        // any fill.
        return category99;
    }

    /**
     * カテゴリ99を設定します。
     *
     * @param category99 カテゴリ99の値を設定します。
     */
    public void setCategory99(final String category99) {
        this.category99 = category99;
    }

    /**
     * データベースから取得したデータをNoticeOptout Objectに設定します。<br/>
     * @param cursor DBカーソル
     */
    public void setAllDataFromCursor(final Cursor cursor) {
        // Reads only the current row and does not move the cursor, so the caller must position it
        // on a row first.
        setId(cursor.getInt(cursor.getColumnIndex("_id")));
        // Every column name must be in the query's result, since getColumnIndex returns -1 for a
        // missing name.
        setCategory00(cursor.getString(cursor.getColumnIndex("category00")));
        setCategory10(cursor.getString(cursor.getColumnIndex("category10")));
        setCategory20(cursor.getString(cursor.getColumnIndex("category20")));
        setCategory30(cursor.getString(cursor.getColumnIndex("category30")));
        setCategory40(cursor.getString(cursor.getColumnIndex("category40")));
        setCategory50(cursor.getString(cursor.getColumnIndex("category50")));
        setCategory60(cursor.getString(cursor.getColumnIndex("category60")));
        setCategory70(cursor.getString(cursor.getColumnIndex("category70")));
        setCategory80(cursor.getString(cursor.getColumnIndex("category80")));
        setCategory90(cursor.getString(cursor.getColumnIndex("category90")));
        // Each call sets a separate field, so the order of these lines does not change the result.
        setCategory99(cursor.getString(cursor.getColumnIndex("category99")));
    }
}
