/*
 * Holder for the startup check response's result, type and URL strings; the setters store values
 * as given, with no checking.
 */
package jp.draratro.mybravia.eula;

/**
 * 起動時チェックAPIの応答。
 */
public class ServerResult {
    private String result;
    private String type;
    private String url;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
