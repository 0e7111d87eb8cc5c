package jp.draratro.mybravia.data;

/**
 * 質問項目クラス
 *
 */
public class AttributeData {

    /** キー値 */
    public String application_id;

    /** モデル名 */
    public String model_name;

    /** 回答値 */
    public String attribute_value;

    /** アプリバージョン */
    public String app_ver;

    /** アンケートバージョン */
    public String question_ver;

    /** フラグ */
    public String onoff_flg;

    /**
     * AttributeDataのコンストラクター<br/>
     *
     * @param applicationId：アプリケーションキー
     * @param modelName ：アプリケーションモデル名
     * @param attributeValue ：回答値
     * @param appVer ：アプリバージョン
     * @param questionVer ：アンケートのバージョン
     * @param onofFlg ：フラグ
     */
    public AttributeData(String applicationId, String modelName, String onofFlg, String attributeValue, String appVer, String questionVer) {
        // The constructor takes the flag third, before the answer value, while fields are declared
        // in a different order; callers must pass arguments in the parameter order, not the field
        // order.
        this.application_id = applicationId;
        this.model_name = modelName;
        this.attribute_value = attributeValue;
        this.app_ver = appVer;
        this.question_ver = questionVer;
        this.onoff_flg = onofFlg;
    }

}
