/*
 * Plain bean for one global search entry: id, banner, link, intent, compIntent and title strings
 * with getters and setters, plus a comma-separated key string that is read back only in split
 * form.
 */
package jp.draratro.mybravia.data;

/**
 * グローバル検索の項目。
 */
public class GlobalSearchData {
    private String id;
    private String banner;
    private String link;
    private String intent;
    private String compIntent;
    private String title;
    /** カンマ区切りの検索キー */
    private String searchKey;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getCompIntent() {
        return compIntent;
    }

    public void setCompIntent(String compIntent) {
        this.compIntent = compIntent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String[] getSearchKeys() {
        // Examples: null gives an empty array; "a,b," gives ["a","b"], because split drops
        // trailing empties; "a, b" keeps the space in " b"; "" gives one empty key.
        return searchKey == null ? new String[0] : searchKey.split(",");
    }
}
