/*
 * Holds one recommendation card as plain fields and turns the raw strings into platform types when
 * they are read: URLs become Uri or URL, the color string becomes a color int, and priority names
 * become numbers. Instances travel as serialized bytes in an Intent extra to
 * RecommendationBuildService, which hands them to RecommendationBuilder to become either a
 * notification or a channel preview program. Most setters store values as given; setMode and the
 * string form of setPriority normalize theirs. URL and color parsing happens only in the getters,
 * so a bad value fails when it is read, not when it is set.
 */
package jp.draratro.mybravia.recommendation;

import android.graphics.Color;
import android.net.Uri;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  おすすめを格納するクラス
 *
 */
public class Recommendation implements Serializable {

    /**
     * Used as the notification id in RecommendationBuilder.buildRecommendation, so two
     * recommendations with the same category replace each other's notification rather than showing
     * side by side.
     */
    private int category;

    static public final String MODE_CREATE = "create";
    static public final String MODE_DELETE = "delete";
    /**
     * Holds only MODE_CREATE or MODE_DELETE once setMode has run, and null before that.
     */
    private String mode;

    private String id;

    private String info;

    private String title;

    private String body;

    private long start;

    private long end;

    private String cardImageUrl;

    private String bgImageUrl;

    private String url;
    private String intentAction;
    private String intentPackage;
    private String primaryIntentPackage;
    private String compIntentPackage;
    private String intentClass;
    private String intentData;

    public static final String URL_WHEN_CLOSED = "urlWhenClosed";
    /**
     * Sent as the extra named URL_WHEN_CLOSED on the launch intent, and as the
     * intent_url_when_close query value in the channel intent URI.
     */
    private String intentUrlWhenClosed;

    /**
     * Runs from 2 down to -2 through the string setter, but the int setter stores any value; it
     * becomes the notification priority or the preview program weight.
     */
    private int priority;

    /**
     * Must be a string Color.parseColor accepts, such as "#RRGGBB", because getColor parses it on
     * every call.
     */
    private String color;

    /**
     * Passed unchanged as both the poster and the thumbnail aspect ratio of the preview program.
     */
    private int aspectRatio;

    private String previewVideoUrl;

    public String toString() {
        String strConcat = "";

        // Each field appears as name=value, joined by commas; null fields print as "null".
        strConcat = "category=" + category + "," + "mode=" + mode + "," + "id=" + id + "," + "info=" + info + "," + "title=" + title + "," + "body=" + body + "," + "start=" + start + "," + "end=" + end + "," + "cardImageUrl=" + cardImageUrl + "," + "bgImageUrl=" + bgImageUrl + "," + "url=" + url + "," + "intentAction=" + intentAction + "," + "intentPackage=" + intentPackage + "," + "primaryIntentPackage=" + primaryIntentPackage + "," + "intentClass=" + intentClass + "," + "intentData=" + intentData + "," + "intentUrlWhenClosed=" + intentUrlWhenClosed + "," + "priority=" + priority + "," + "color=" + color;

        return strConcat;
    }

    /**
     * set mode ("create" : create, otherwise : delete)
     *
     * @param mode : mode
     */
    public void setMode(String mode) {
        // Any value other than exactly "create" counts as delete, so "Create" or "" both store
        // MODE_DELETE; the argument must not be null, since equals is called on it.
        if (mode.equals(MODE_CREATE)) {
            this.mode = MODE_CREATE;
        } else {
            this.mode = MODE_DELETE;
        }
    }

    /**
     * get color
     *
     * @return color
     */
    public int getColor() {
        // Color.parseColor throws IllegalArgumentException for an unknown color string, and
        // buildRecommendation calls this while building the notification, so that is where a bad
        // color surfaces.
        return Color.parseColor(color);
    }

    /**
     * url
     *
     * @return url
     */
    public Uri getUri() {
        return Uri.parse(url);
    }

    /**
     * intentUrlWhenClosed
     *
     * @return intentUrlWhenClosed
     */
    public Uri getIntentUriWhenClosed() {
        return Uri.parse(this.intentUrlWhenClosed);
    }

    /**
     * intentData
     *
     * @return intentData
     */
    public Uri getIntentUri() {

        return Uri.parse(intentData);
    }

    /**
     *  設定優先度を定義,setPriorityで渡す値はこの値を設定する。
     *
     * @param priority　優先度
     */
    public void setPriority(String priority) {
        // The numbers match the NotificationCompat priority constants, from PRIORITY_MAX at 2 down
        // to PRIORITY_MIN at -2. Unknown names fall to -1, the same as "low", so "urgent" gives
        // -1; a null argument throws.
        if (priority.equals("max")) {
            this.priority = 2;
        } else if (priority.equals("high")) {
            this.priority = 1;
        } else if (priority.equals("default")) {
            this.priority = 0;
        } else if (priority.equals("low")) {
            this.priority = -1;
        } else if (priority.equals("min")) {
            this.priority = -2;
        } else {
            this.priority = -1;
        }
    }

    /**
     *  優先度を数値で直接設定する
     *
     * @param priority
     * 
     */
    public void setPriority(int priority) {

        // No range check, so a value such as 10 is kept as is.
        this.priority = priority;
    }

    /**
     * bgImageUrl check null , empty
     *
     * @return bgImageUrl
     */
    public URL getBgImageUrl() {
        // Null, empty and malformed strings all return null, so callers need only a null check.
        if (this.bgImageUrl == null || this.bgImageUrl.equals("")) {
            return null;
        }
        try {
            return new URL(this.bgImageUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * bgImageUrl as string, may be null
     *
     * @return bgImageUrl
     */
    public String getBgImageUrlStr() {
        // Unlike getBgImageUrl, this neither parses nor validates, and RecommendationBuilder
        // encodes this raw string into the provider URI.
        return this.bgImageUrl;
    }

    /**
     * 1つ1つのカード要素を表す。
     *
     * @return
     */
    public int getCategory() {
        return category;
    }

    /**
     * To define card
     *
     * @param category
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public String getMode() {
        return this.mode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getAspectRatio() {
        return this.aspectRatio;
    }

    public void setPreviewVideoUrl(String previewVideoUrl) {
        this.previewVideoUrl = previewVideoUrl;
    }

    public String getPreviewVideoUrl() {
        return this.previewVideoUrl;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public void setIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    public String getIntentPackage() {
        return intentPackage;
    }

    public void setIntentPackage(String intentPackage) {
        this.intentPackage = intentPackage;
    }

    public String getPrimaryIntentPackage() {
        return primaryIntentPackage;
    }

    public void setPrimaryIntentPackage(String primaryIntentPackage) {
        this.primaryIntentPackage = primaryIntentPackage;
    }

    public void setCompIntentPackage(String compIntentPackage) {
        this.compIntentPackage = compIntentPackage;
    }

    public String getCompIntentPackage() {
        return compIntentPackage;
    }

    public String getIntentClass() {
        return this.intentClass;
    }

    public void setIntentClass(String intentClass) {
        this.intentClass = intentClass;
    }

    public String getIntentData() {
        return this.intentData;
    }

    public void setIntentData(String intentData) {
        this.intentData = intentData;
    }

    public String getIntentUrlWhenClosed() {
        return this.intentUrlWhenClosed;
    }

    public void setIntentUrlWhenClosed(String intentUrlWhenClosed) {
        this.intentUrlWhenClosed = intentUrlWhenClosed;
    }
}
