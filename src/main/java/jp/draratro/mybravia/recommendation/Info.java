/*
 * Holds the values of one parsed recommendations response, filled in by InfoFactory.createInfo:
 * the interval, the clearAll value, the joined obsCoop list and the recommendation list.
 */
package jp.draratro.mybravia.recommendation;

import java.util.List;

public class Info {
    private int interval = 0;
    private long clearAll = 0;
    /**
     * Comma-separated with no spaces, or null when the obsCoop array is absent or empty.
     */
    private String obsCoopListStr;
    private List<Recommendation> recommendations;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public long getClearAll() {
        return clearAll;
    }

    public void setClearAll(long clearAll) {
        this.clearAll = clearAll;
    }

    public String getObsCoopListStr() {
        return obsCoopListStr;
    }

    public void setObsCoopListStr(String obsCoopListStr) {
        this.obsCoopListStr = obsCoopListStr;
    }

    public List<Recommendation> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(List<Recommendation> recommendations) {
        this.recommendations = recommendations;
    }
}
