/*
 * Carries one content card: text, times, image and link URLs, a priority and a color, and intent
 * target details. Setters store strings as given, while a few getters convert on read. getColor
 * parses the color; getUri, getIntentUri and getIntentUriWhenClosed parse strings into Uri; and
 * getBgImageUrl builds a URL or returns null. setMode narrows any input to one of two mode
 * constants, and setPriority maps a priority name onto the range -2 to 2.
 */
package jp.draratro.mybravia.data;

import android.graphics.Color;
import android.net.Uri;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class WatchNextData implements Serializable {
    /**
     * setMode stores one of these two constants, so once setMode has run getMode never returns
     * other text; before then it returns null.
     */
    public static final String MODE_CREATE = "create";
    public static final String MODE_DELETE = "delete";

    /**
     * Extra that carries the URL to open when the started screen closes.
     */
    public static final String URL_WHEN_CLOSED = "urlWhenClosed";

    private int category;
    private String mode;
    private String id;
    private String info;
    private String title;
    private String body;
    /**
     * start and end are longs, with no unit or ordering enforced here.
     */
    private long start;
    private long end;
    private String cardImageUrl;
    private String bgImageUrl;
    private String url;
    /**
     * Holds -2 to 2 when set from a name, but the int overload accepts any value.
     */
    private int priority;
    /**
     * Stored as text and parsed only when getColor is called, so a bad value fails at read time.
     */
    private String color;
    private int aspectRatio;
    private String previewVideoUrl;

    private String intentAction;
    private String intentPackage;
    private String primaryIntentPackage;
    private String compIntentPackage;
    private String intentClass;
    private String intentData;
    private String intentUrlWhenClosed;

    /**
     * Lists every field except aspectRatio, previewVideoUrl and compIntentPackage; null strings
     * appear as the text null.
     */
    @Override
    public String toString() {
        String values =
            "category=" + category +
            ",mode=" + mode +
            ",id=" + id +
            ",info=" + info +
            ",title=" + title +
            ",body=" + body +
            ",start=" + start +
            ",end=" + end +
            ",cardImageUrl=" + cardImageUrl +
            ",bgImageUrl=" + bgImageUrl +
            ",url=" + url +
            ",intentAction=" + intentAction +
            ",intentPackage=" + intentPackage +
            ",primaryIntentPackage=" + primaryIntentPackage +
            ",intentClass=" + intentClass +
            ",intentData=" + intentData +
            ",intentUrlWhenClosed=" + intentUrlWhenClosed +
            ",priority=" + priority +
            ",color=" + color;
        return values;
    }

    public void setMode(final String mode) {
        // Exact, case-sensitive match: "create" gives MODE_CREATE, while "Create", "" or any other
        // text gives MODE_DELETE. A null argument throws NullPointerException.
        if (mode.equals(MODE_CREATE)) {
            this.mode = MODE_CREATE;
        } else {
            this.mode = MODE_DELETE;
        }
    }

    public int getColor() {
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException on an unknown color. For example, #336699 gives 0xFF336699,
        // with full alpha.
        return Color.parseColor(color);
    }

    public Uri getUri() {
        // Uri.parse does not validate, so a malformed string still yields a Uri object.
        return Uri.parse(url);
    }

    public Uri getIntentUriWhenClosed() {
        return Uri.parse(intentUrlWhenClosed);
    }

    public Uri getIntentUri() {
        return Uri.parse(intentData);
    }

    // 優先度の文字列を 2(max) ～ -2(min) の値に変換する。不明な値は low 扱い
    public void setPriority(final String value) {
        // Names match case-sensitively, so "High" skips every branch and ends at -1. A null value
        // throws NullPointerException.
        if (value.equals("max")) {
            priority = 2;
        } else if (value.equals("high")) {
            priority = 1;
        } else if (value.equals("default")) {
            priority = 0;
        } else if (value.equals("low")) {
            priority = -1;
        } else if (value.equals("min")) {
            priority = -2;
        } else {
            // Gives the same result as "low", so an unknown name cannot be told apart from low
            // afterwards.
            priority = -1;
        }
    }

    public void setPriority(final int priority) {
        // No range check: 5 is stored as 5, outside the -2 to 2 range that the string overload
        // produces.
        this.priority = priority;
    }

    public URL getBgImageUrl() {
        // Null and empty strings both yield null without reaching the URL constructor.
        if (null == bgImageUrl || bgImageUrl.equals("")) {
            return null;
        }
        try {
            // A string without a known protocol, such as "images/bg.png", throws
            // MalformedURLException. The exception is printed and the method returns null, the
            // same as for an empty value.
            return new URL(bgImageUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getBgImageUrlStr() {
        return bgImageUrl;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(final int category) {
        this.category = category;
    }

    public String getMode() {
        return mode;
    }

    public String getId() {
        return id;
    }

    public void setId(final String mContentId) {
        this.id = mContentId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(final String mInfo) {
        this.info = mInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String mTitle) {
        this.title = mTitle;
    }

    public String getBody() {
        return body;
    }

    public void setBody(final String mBody) {
        this.body = mBody;
    }

    public long getStart() {
        return start;
    }

    public void setStart(final long mStart) {
        this.start = mStart;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(final long mEnd) {
        this.end = mEnd;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(final String mImgUrl) {
        this.cardImageUrl = mImgUrl;
    }

    public void setBgImageUrl(final String mBgImgUrl) {
        this.bgImageUrl = mBgImgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String mUrl) {
        this.url = mUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setColor(final String mColor) {
        this.color = mColor;
    }

    public void setAspectRatio(final int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    public void setPreviewVideoUrl(final String previewVideoUrl) {
        this.previewVideoUrl = previewVideoUrl;
    }

    public String getPreviewVideoUrl() {
        return previewVideoUrl;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public void setIntentAction(final String intentAction) {
        this.intentAction = intentAction;
    }

    public String getIntentPackage() {
        return intentPackage;
    }

    public void setIntentPackage(final String intentPackage) {
        this.intentPackage = intentPackage;
    }

    public String getPrimaryIntentPackage() {
        return primaryIntentPackage;
    }

    public void setPrimaryIntentPackage(final String primaryIntentPackage) {
        this.primaryIntentPackage = primaryIntentPackage;
    }

    /**
     * Kept apart from intentPackage and primaryIntentPackage; setting one leaves the others
     * unchanged.
     */
    public void setCompIntentPackage(final String compIntentPackage) {
        this.compIntentPackage = compIntentPackage;
    }

    public String getCompIntentPackage() {
        return compIntentPackage;
    }

    public String getIntentClass() {
        return intentClass;
    }

    public void setIntentClass(final String intentClass) {
        this.intentClass = intentClass;
    }

    public String getIntentData() {
        return intentData;
    }

    public void setIntentData(final String intentData) {
        this.intentData = intentData;
    }

    public String getIntentUrlWhenClosed() {
        return intentUrlWhenClosed;
    }

    /**
     * Stored as text; getIntentUriWhenClosed parses it on each call and returns a new Uri each
     * time.
     */
    public void setIntentUrlWhenClosed(final String intentUrlWhenClosed) {
        this.intentUrlWhenClosed = intentUrlWhenClosed;
    }

}
