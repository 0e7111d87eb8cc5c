package jp.draratro.mybravia.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * アンケート情報のデータクラス<br/>
 *
 */
public class InputData {

    /** 有効期間フラグ */
    public String availFlg;

    /** 性別 */
    public String sex;

    /** 誕生日 */
    public String birth;

    /** 同じ家族構成かどうか */
    public String family;

    /** 他の人も利用しているかどうか */
    public String otherPeople;

    /** 県コード */
    public int prefecturesCode;

    /** ジャンル情報 */
    public List genreList = new ArrayList();

    /**
     * Row id from the database, filled by setAllDataFromCursor.
     */
    private int _id;


    /**
     * 有効期間フラグの取得<br/>
     * @return 有効期間フラグ
     */
    public String getAvailFlg() {
        return availFlg;
    }

    /**
     * 有効期間フラグの設定<br/>
     * @param availFlg :有効期間フラグ
     */
    public void setAvailFlg(final String availFlg) {
        this.availFlg = availFlg;
    }

    /**
     * 性別の取得<br/>
     * @return 性別
     */
    public String getSex() {
        return sex;
    }

    /**
     * 性別の設定<br/>
     * @param sex :性別
     */
    public void setSex(final String sex) {
        this.sex = sex;
    }

    /**
     * 誕生日の取得<br/>
     * @return 誕生日
     */
    public String getBirth() {
        return birth;
    }

    /**
     * 誕生日の設定<br/>
     * @param birth :誕生日
     */
    public void setBirth(final String birth) {
        this.birth = birth;
    }

    /**
     * 家族構成の取得<br/>
     * @return 家族構成
     */
    public String getFamily() {
        return family;
    }

    /**
     * 家族構成の設定<br/>
     * @param family :家族構成
     */
    public void setFamily(final String family) {
        this.family = family;
    }

    /**
     * 他のユーザーが利用していないかの設定<br/>
     * @param otherPeople :他のユーザーが利用しているか
     */
    public void setOtherPeople(final String otherPeople) {
        this.otherPeople = otherPeople;
    }

    /**
     * 他のユーザーが利用しているかの取得<br/>
     * @return 他のユーザーが利用しているか
     */
    public String getOtherPeople() {
      return otherPeople;
    }

    /**
     * 県コードの取得<br/>
     * @return 県コード
     */
    public int getPrefecturesCode() {
        return prefecturesCode;
    }

    /**
     * 県コードの設定<br/>
     * @param prefecturesCode :県コード
     */
    public void setPrefecturesCode(final int prefecturesCode) {
        this.prefecturesCode = prefecturesCode;
    }

    /**
     * ジャンルリストを取得します。<br/>
     * @return ジャンルリスト
     */
    public List<String> getGenreList() {
        // Returns the live list, not a copy, so callers that modify it change this object.
        return genreList;
    }

    /**
     * ジャンルリストを設定します。<br/>
     * @param genre 項目毎のコード
     */
    public void setGenreList(final String genre) {
        // Despite the name this appends one code; it never replaces the list, so clear it first to
        // avoid duplicates.
        genreList.add(genre);
    }

    /**
     * ジャンルリストをクリアします。<br/>
     */
    public void clearGenreList() {
        genreList.clear();
    }

    /**
     * IDを設定します。<br/>
     * @param id ID
     */
    public void setId(final int id) {
        _id = id;
    }

    /**
     * IDを取得します<br/>
     * @return ID
     */
    public int getId() {
        return _id;
    }

    /**
     * データベースから取得したデータをInputData Objectに設定します。<br/>
     * @param cursor DBカーソル
     */
    public void setAllDataFromCursor(final Cursor cursor) {
        // Reads one row at the cursor's current position; the cursor must already be moved onto a
        // row.
        setId(cursor.getInt(cursor.getColumnIndex("_id")));
        setSex(cursor.getString(cursor.getColumnIndex("sex")));
        // The database column is named born, not birth.
        setBirth(cursor.getString(cursor.getColumnIndex("born")));
        setPrefecturesCode(cursor.getInt(cursor.getColumnIndex("prefecturesCode")));
        setFamily(cursor.getString(cursor.getColumnIndex("family")));
        setOtherPeople(cursor.getString(cursor.getColumnIndex("other_people")));
        // Appends the row's genre to whatever the list already holds; reusing one object across
        // rows accumulates genres from every row.
        setGenreList(cursor.getString(cursor.getColumnIndex("genre")));
    }
}
