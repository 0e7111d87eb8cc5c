/*
 * ArrayAdapter of strings that starts empty with the given row layout and adds no behaviour of its
 * own.
 */
package jp.draratro.mybravia.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * アンケートの選択肢を表示するスピナーのアダプター。
 */
public class MyBraviaCustomSpinner extends ArrayAdapter<String> {

    public MyBraviaCustomSpinner(Context context, int resource) {
        super(context, resource);
    }
}
