/*
 * Shows a full-screen dialog with a title, a message and one close button, built from a custom
 * layout on a transparent, untitled window. Callers create it with newInstance and set the title,
 * message and finish flag before showing it. onCreateView reads those fields, and
 * onSaveInstanceState and onCreate carry them across recreation. When the finish flag is set, the
 * close button also starts MainActivity with its NONE_LOAD extra before dismissing.
 */
package jp.draratro.mybravia.prophoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.R;

public class ProPhotoDialogFragment extends DialogFragment {

    /** タイトル **/
    private String mTitleStr = "";
    /** メッセージ **/
    private String mMessageStr = "";
    /** 閉じるときにメイン画面へ戻るか **/
    private boolean isActivityFinish = false;

    /** Context **/
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before M the activity is stored here as well; onAttach(Context) above stores the context
        // it receives, which onCreateDialog and the close button's intent then use.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mContext = activity;
        }
    }

    public static ProPhotoDialogFragment newInstance() {
        return new ProPhotoDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the framework recreates gets its title, message and finish flag back.
        if (savedInstanceState != null) {
            mTitleStr = savedInstanceState.getString("title");
            mMessageStr = savedInstanceState.getString("message");
            isActivityFinish = savedInstanceState.getBoolean("activityFinish");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitleStr);
        outState.putString("message", mMessageStr);
        outState.putBoolean("activityFinish", isActivityFinish);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature has to run before the window gets content, which DialogFragment adds from
        // the view of onCreateView after this method returns; the transparent background leaves
        // only the inflated layout visible.
        Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * タイトル
     * @param title タイトル
     */
    public void setTitle(String title) {
        mTitleStr = title;
    }

    /**
     * メッセージ
     * @param message メッセージ
     */
    public void setMessage(String message) {
        mMessageStr = message;
    }

    /**
     * 閉じるときにメイン画面へ戻るかを設定する
     * @param flg 選択
     */
    public void setActivityFinish(boolean flg) {
        isActivityFinish = flg;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prophoto_error_dialog, container, false);

        // The close button takes focus first, so key navigation starts on it.
        Button btn = (Button) view.findViewById(R.id.error_close);
        btn.setFocusable(true);
        btn.requestFocus();

        // タイトル
        TextView titleText = (TextView)view.findViewById(R.id.title_text);
        titleText.setText(mTitleStr);

        // メッセージ
        TextView messageText = (TextView)view.findViewById(R.id.error_text);
        messageText.setText(mMessageStr);

        // The listener is chosen once, when the view is built, so setActivityFinish only takes
        // effect if it is called before the dialog is shown.
        if(isActivityFinish){
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MainActivity is started before dismiss, from the context stored in onAttach.
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra(MainActivity.NONE_LOAD, true);
                    startActivity(intent);
                    dismiss();
                }
            });
        }else {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after super.onActivityCreated has attached the view to the dialog, and stretches
        // the window to the full display in pixels; on a 1920 by 1080 display the window becomes
        // 1920 by 1080.
        Dialog dialog = getDialog();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        layoutParams.width = metrics.widthPixels;
        layoutParams.height = metrics.heightPixels;

        dialog.getWindow().setAttributes(layoutParams);
    }

}
