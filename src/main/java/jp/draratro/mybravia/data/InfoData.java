/*
 * Copies survey answers from a Parent's children into public fields: five as strings, and genre as
 * a list.
 */
package jp.draratro.mybravia.data;

import java.util.ArrayList;

import jp.draratro.mybravia.Parent;

/**
 * 質問したパラメーター情報のデータクラス<br/>
 *
 */
public class InfoData {
    /** 性別 */
    public String sex;

    /** 年齢 */
    public String age;

    /** 県コード */
    public String prefcd;

    /** Tv視聴の場所 */
    public String watchtv;

    /** 家族構成の情報 */
    public String family;

    /** 興味のあるジャンルの情報 */
    public ArrayList genre;

    /**
     * 質問したパラメーター情報のデータクラスのコンストラクター<br/>
     * @param parent ：アンケート情報
     */
    public InfoData(final Parent parent) {
        // Each key must hold a non-null value, since toString is called on it directly.
        sex = parent.getChildren().get("sex").toString();
        age = parent.getChildren().get("age").toString();
        prefcd = parent.getChildren().get("prefcd").toString();
        watchtv = parent.getChildren().get("watchtv").toString();
        family = parent.getChildren().get("family").toString();
        // This is a cast, not a conversion, so the genre value must already be an ArrayList.
        genre = (ArrayList) parent.getChildren().get("genre");

    }

}
