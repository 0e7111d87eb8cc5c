/*
 * Holder for a survey group's id, name and child map; the map is kept as the very object passed
 * in, so later edits to it show through getChildren.
 */
package jp.draratro.mybravia;

import java.util.Map;

/**
 * 送信するアンケート情報のまとまり。
 */
public class Parent {
    private int id;
    private String name;
    private Map<String, Object> children;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getChildren() {
        return children;
    }

    public void setChildren(Map<String, Object> children) {
        this.children = children;
    }
}
