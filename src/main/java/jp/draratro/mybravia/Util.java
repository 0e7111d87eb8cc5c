/*
 * Thin static entry point for launching another package: the one method passes straight through to
 * MBIntentWrapper.getIntentForTV.
 */
package jp.draratro.mybravia;

import android.content.Context;
import android.content.Intent;

import jp.draratro.mybravia.wrapper.MBIntentWrapper;

/**
 * アプリ共通のユーティリティ。
 */
public class Util {

    /**
     * パッケージのTV向け起動インテントを返す。ない場合はnull。
     */
    public static Intent getIntentForLaunchApp(Context context, String packageName) {
        return MBIntentWrapper.getIntentForTV(context, packageName);
    }
}
