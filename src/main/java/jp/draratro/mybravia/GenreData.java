/*
 * Tracks which of nine genres the user picked in a 3x3 grid of check boxes. A caller names a box
 * by its row and by which of the three set/remove pairs it calls, and code() turns that into a
 * genre code string from 1 to 9. Codes stay in selectedList in the order they were first picked,
 * with no duplicates, and getSelectedList hands out that live list.
 */
package jp.draratro.mybravia;

import java.util.ArrayList;
import java.util.List;

/**
 * 興味のあるジャンルの選択肢と選択状態。3行3列で、行ごとの3つのチェックボックスは
 * 同じ行キーを持つため、ジャンルコードは行と列から決まる。
 */
public class GenreData {

    /** ジャンル名。左上から行ごとに並ぶ */
    private static final String[] ITEMS = {
            "ニュース", "スポーツ", "ドラマ",
            "映画", "アニメ", "音楽",
            "バラエティ", "ドキュメンタリー", "趣味・教育"};

    private static final int LEFT = 0;
    private static final int CENTER = 1;
    private static final int RIGHT = 2;

    /** 選択されたジャンルコード（1〜9）、選択順 */
    private final List<String> selectedList = new ArrayList<>();

    public String getItem(int position) {
        return ITEMS[position];
    }

    public int getItemKey(int row) {
        return row;
    }

    public List<String> getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(Integer row) {
        select(row, LEFT);
    }

    public void removeSelectedList(Integer row) {
        // Removing a code that is not in the list leaves it unchanged.
        selectedList.remove(code(row, LEFT));
    }

    public void setSelectedListCenter(Integer row) {
        select(row, CENTER);
    }

    public void removeSelectedListCenter(Integer row) {
        selectedList.remove(code(row, CENTER));
    }

    public void setSelectedRight(Integer row) {
        select(row, RIGHT);
    }

    public void removeSelectedListRight(Integer row) {
        selectedList.remove(code(row, RIGHT));
    }

    private void select(int row, int column) {
        String code = code(row, column);
        if (!selectedList.contains(code)) {
            selectedList.add(code);
        }
    }

    private static String code(int row, int column) {
        // Row-major numbering: row 1 with CENTER gives 1*3+1+1 = 5, the code for ITEMS[4].
        return String.valueOf(row * 3 + column + 1);
    }
}
