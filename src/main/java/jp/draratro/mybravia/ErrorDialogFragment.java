/*
 * Connection-error dialog: onAttach fills the inherited title and message from string resources,
 * which need the attached context, so a bare newInstance() is ready to show.
 */
package jp.draratro.mybravia;

import android.content.Context;

import jp.draratro.mybravia.prophoto.ProPhotoDialogFragment;

/**
 * 通信エラーを表示し、閉じるボタンで閉じるダイアログ。
 */
public class ErrorDialogFragment extends ProPhotoDialogFragment {

    public static ErrorDialogFragment newInstance() {
        return new ErrorDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setTitle(context.getString(R.string.connection_error_title));
        setMessage(context.getString(R.string.connection_error_message));
    }
}
