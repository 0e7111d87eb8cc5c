/*
 * Wraps a list of WatchNextData together with three numeric settings, interval, clearAll and
 * engagementInterval, which are all zero until set.
 */
package jp.draratro.mybravia.data;

import java.util.List;

public class WatchNextInfo {
    private int interval = 0;
    private long clearAll = 0;
    private int engagementInterval = 0;
    /**
     * Null until setWatchNextDataList runs. The setter keeps the caller's list reference and the
     * getter returns that same list, so changes made through either are shared.
     */
    private List<WatchNextData> WatchNextDataList;

    public int getInterval() {
        return interval;
    }

    public void setInterval(final int interval) {
        this.interval = interval;
    }

    public long getClearAll() {
        return clearAll;
    }

    public void setClearAll(final long clearAll) {
        this.clearAll = clearAll;
    }

    public int getEngagementInterval() {
        return engagementInterval;
    }

    public void setEngagementInterval(final int engagementInterval) {
        this.engagementInterval = engagementInterval;
    }

    public List<WatchNextData> getWatchNextDataList() {
        return WatchNextDataList;
    }

    public void setWatchNextDataList(final List<WatchNextData> watchNextDataList) {
        this.WatchNextDataList = watchNextDataList;
    }
}
