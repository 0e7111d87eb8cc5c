/*
 * Helpers shared by the notice code. One turns the per-category notice settings into an array of
 * category codes, one reads the stored app ID through NoticeDao, and one returns the advertising
 * ID only when the user has not opted out of ad tracking.
 */
package jp.draratro.mybravia.notice;

import android.content.Context;

import jp.draratro.mybravia.dao.NoticeDao;
import jp.draratro.mybravia.data.NoticeOptoutData;
import jp.draratro.mybravia.util.ActivityUtil;

public class NoticeUtil {
    /**
     * カテゴリ情報を配列で返却
     * 指定値に一致するカテゴリの情報を取得
     *
     * @param noticeOptoutData
     *          NoticeOptoutData
     * @param noticeValue
     *          String
     * @return String[]
     */
    public static String[] convertCategory(NoticeOptoutData noticeOptoutData, String noticeValue) {
        // A missing settings record gives null rather than an array.
        if (noticeOptoutData == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // Codes are checked in a fixed order, and each match adds its code followed by a comma.
        if (noticeOptoutData.getCategory00().equals(noticeValue)) {
            sb.append("00,");
        }
        if (noticeOptoutData.getCategory10().equals(noticeValue)) {
            sb.append("10,");
        }
        if (noticeOptoutData.getCategory20().equals(noticeValue)) {
            sb.append("20,");
        }
        if (noticeOptoutData.getCategory30().equals(noticeValue)) {
            sb.append("30,");
        }
        if (noticeOptoutData.getCategory40().equals(noticeValue)) {
            sb.append("40,");
        }
        if (noticeOptoutData.getCategory50().equals(noticeValue)) {
            sb.append("50,");
        }
        if (noticeOptoutData.getCategory60().equals(noticeValue)) {
            sb.append("60,");
        }
        if (noticeOptoutData.getCategory70().equals(noticeValue)) {
            sb.append("70,");
        }
        if (noticeOptoutData.getCategory80().equals(noticeValue)) {
            sb.append("80,");
        }
        if (noticeOptoutData.getCategory90().equals(noticeValue)) {
            sb.append("90,");
        }
        if (noticeOptoutData.getCategory99().equals(noticeValue)) {
            sb.append("99,");
        }

        // split with limit 0 drops the trailing empty piece. For example, when categories 00 and
        // 30 equal the value, "00,30," becomes ["00","30"]. When none match, the result is a
        // one-element array holding an empty string.
        return sb.toString().split(",", 0);
    }

    /** 通知有効値 */
    public static final String NOTICE_OPTIN = "0";
    /** 通知無効値 */
    public static final String NOTICE_OPTOUT = "1";

    /**
     * AppID取得
     * @param context Context
     * @return String
     */
    public static String getAppId(Context context) {
        String appId;
        NoticeDao noticeDao = new NoticeDao(context);
        try {
            appId = noticeDao.getAppId();
        } finally {
            // The DAO is closed even if the read throws.
            noticeDao.close();
        }
        return appId;
    }

    /**
     * 広告ID取得
     *
     * @param context Context
     * @return String
     */
    public static String getAdId(Context context) {
        // A flag of 0 returns the saved ID, and any other flag returns an empty string.
        return (ActivityUtil.getPreferenceAdOptoutFlg(context) == 0) ? ActivityUtil.getPreferenceADID(context) : "";
    }
}
