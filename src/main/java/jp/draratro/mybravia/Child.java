/*
 * Holds one survey name, written through its only setter and never read back here.
 */
package jp.draratro.mybravia;

/**
 * アンケート情報の子要素。
 */
public class Child {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
