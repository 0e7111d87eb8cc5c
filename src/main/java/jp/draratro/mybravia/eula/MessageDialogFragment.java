/*
 * Generic message dialog: callers set the title and message together through setTitleAndMessage,
 * which forwards them to the inherited setters.
 */
package jp.draratro.mybravia.eula;

import jp.draratro.mybravia.prophoto.ProPhotoDialogFragment;

/**
 * タイトルとメッセージを表示し、閉じるボタンで閉じるダイアログ。
 */
public class MessageDialogFragment extends ProPhotoDialogFragment {

    public static MessageDialogFragment newInstance() {
        return new MessageDialogFragment();
    }

    public void setTitleAndMessage(String title, String message) {
        setTitle(title);
        setMessage(message);
    }
}
