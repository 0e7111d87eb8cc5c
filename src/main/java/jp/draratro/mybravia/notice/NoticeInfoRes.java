/*
 * Bean for the notice information API response: a result string, an int interval, obsCoopListStr
 * and a list of NoticeInformation entries. Fields that are never set keep Java defaults, so
 * interval reads as 0 and the list as null. getNoticeInformation returns the stored list itself,
 * not a copy.
 */
package jp.draratro.mybravia.notice;

import java.util.List;

/**
 * お知らせ情報取得APIの応答。
 */
public class NoticeInfoRes {
    private String result;
    private int interval;
    private String obsCoopListStr;
    private List<NoticeInformation> noticeInformation;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getObsCoopListStr() {
        return obsCoopListStr;
    }

    public void setObsCoopListStr(String obsCoopListStr) {
        this.obsCoopListStr = obsCoopListStr;
    }

    public List<NoticeInformation> getNoticeInformation() {
        return noticeInformation;
    }

    public void setNoticeInformation(List<NoticeInformation> noticeInformation) {
        this.noticeInformation = noticeInformation;
    }
}
