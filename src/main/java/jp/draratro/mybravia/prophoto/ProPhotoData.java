/*
 * Immutable description of one pro photo: file, background color, title, title color and title
 * background color, all fixed by the constructor and read through getters. The colors stay strings
 * and are not parsed or checked here, and any of the values may be null.
 */
package jp.draratro.mybravia.prophoto;

/**
 * プロフォトの写真情報。
 */
public class ProPhotoData {
    private final String file;
    private final String backgroundColor;
    private final String title;
    private final String titleColor;
    private final String titleBackgroundColor;

    public ProPhotoData(String file, String backgroundColor, String title, String titleColor, String titleBackgroundColor) {
        this.file = file;
        this.backgroundColor = backgroundColor;
        this.title = title;
        this.titleColor = titleColor;
        this.titleBackgroundColor = titleBackgroundColor;
    }

    public String getFile() {
        return file;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getTitleBackgroundColor() {
        return titleBackgroundColor;
    }
}
