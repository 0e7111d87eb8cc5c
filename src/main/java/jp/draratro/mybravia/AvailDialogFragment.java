/*
 * Shows the terms-of-service page for the current project stage in a borderless dialog and reports
 * whether the user agreed. Each button sends its TermsOfService code through SendData, reads the
 * display flag from ActivityUtil, hands both to the host activity's onReturnValue and then
 * dismisses. A failed page load rolls back the display flag and swaps this dialog for
 * ErrorDialogFragment. An SSL error cancels the load and shows a plain alert. mContext is captured
 * in onAttach and must be set before onCreateDialog and the handlers use it.
 */
package jp.draratro.mybravia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import jp.draratro.mybravia.util.ActivityUtil;

import okhttp3.MediaType;

/**
 * ダイアログ（Avail）
 */
public class AvailDialogFragment extends DialogFragment {

    /**
     * アプリバージョン
     */
    public static final String APP_VERSION = "1.0";

    /**
     * アンケートバージョン
     */
    public static final String QUESTION_VERSION = "2.0";

    /**
     * ボタン
     */
    private ImageButton availBtn;
    /**
     * Host captured at attach time; onCreateDialog builds the Dialog with it, and the handlers
     * pass it to SendData and ActivityUtil.
     */
    private Context mContext;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity overload stores the host only below API 23; from API 23 the field comes
        // from onAttach(Context) alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mContext = activity;
        }
    }

    /**
     * クラスをインスタンス化
     * @return AvailDialogFragmentクラス
     */
    public static AvailDialogFragment newInstance() {
        return new AvailDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログのイメージを透過にする
        Dialog dialog = new Dialog(mContext);
        // A transparent window background removes the default dialog frame, so only the inflated
        // layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before content is set; the view from onCreateView is
        // attached to this dialog afterwards.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view to its dialog
        // itself.
        View view = inflater.inflate(R.layout.avail_dialog, container, false);

        // 遷移させる先のWebViewを指定
        WebView availWebView = (WebView) view.findViewById(R.id.availWebViewFragment);
        WebViewClient webViewClient = new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            /**
             * エラーを受け取る
             */
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The display flag is rolled back before dismissing, so the record is reset even
                // though the dialog closes. The error dialog then takes its place on the same
                // fragment manager.
                super.onReceivedError(view, errorCode, description, failingUrl);
                /**
                 * ダイアログ表示管理フラグを取り消し
                 */
                ActivityUtil.dialogLastDisplayRollback(mContext);
                /**
                 * ダイアログを閉じる
                 */
                dismiss();
                /**
                 * エラーダイアログを出すにする
                 */
                ErrorDialogFragment.newInstance().show(getFragmentManager(), "errorDialog");
            }

            /**
             * SSLError
             * @param view WebView
             * @param handler SslErrorHandler
             * @param error SslError
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel stops the load instead of proceeding past the certificate error, so the
                // page is never shown. The alert only informs, and its button just closes it.
                handler.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.err_ssl_message);
                builder.setPositiveButton(R.string.colse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back closes the alert only on key release and returns true to consume
                        // it; any other key, or the press itself, returns false so default
                        // handling runs.
                        if (event.getAction() == KeyEvent.ACTION_UP&&keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                builder.create().show();
            }
        };
        availWebView.setWebViewClient(webViewClient);
        // The URL comes from Config.PROJECT_STAGE, so a release build loads the production page
        // and any other build type loads the preview one.
        availWebView.loadUrl(Config.PROJECT_STAGE.getTermsOfServiceUrl());

        /**
         * availbtnダイアログ表示
         */
        availBtn = (ImageButton) view.findViewById(R.id.avail_yesBtn);
        // イメージボタンを指定
        availBtn.setFocusable(true);
        // ボタンにフォーカスを指定
        availBtn.requestFocus();
        // 起動したときにフォーカスを取得

        /**
         *  同意するを押したときに表示させるダイアログ
         */
        view.findViewById(R.id.avail_yesBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendData sendData = new SendData();
                // The agree code is sent first, the result is then handed to the host, and the
                // fragment is dismissed last.
                sendData.sendData(mContext,TermsOfService.AGREE);
                /**
                 * 利用規約に同意したのダイアログの表示を管理するフラグを返す
                 */
                int availInitialDisplayComplete = ActivityUtil.getAvailInitialDisplayComplete(mContext);
                // Any host that is not MainActivity is cast to SubWebViewActivity; both receive
                // the same code and flag.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onReturnValue(TermsOfService.AGREE, availInitialDisplayComplete);
                } else {
                    ((SubWebViewActivity) getActivity()).onReturnValue(TermsOfService.AGREE, availInitialDisplayComplete);
                }
                AvailDialogFragment.this.dismiss();

            }
        });

        /**
         * 同意しないを押したときに表示させるダイアログ
         */
        view.findViewById(R.id.avail_noBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendData sendData = new SendData();
                sendData.sendData(mContext,TermsOfService.DISAGREE);
                /**
                 * 利用規約に同意したのダイアログの表示を管理するフラグを返す
                 */
                int availInitialDisplayComplete = ActivityUtil.getAvailInitialDisplayComplete(mContext);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onReturnValue(TermsOfService.DISAGREE, availInitialDisplayComplete);
                } else {
                    ((SubWebViewActivity) getActivity()).onReturnValue(TermsOfService.DISAGREE, availInitialDisplayComplete);
                }
                AvailDialogFragment.this.dismiss();
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();

        // 自動的にDialogFragmentの幅・高さを調整
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The int cast truncates toward zero; on a 1920×1080 display the dialog becomes 1536 by
        // 972 pixels.
        int width = (int) (dm.widthPixels * 0.8);
        // 0.8 店頭なども考慮しパーセント指定
        int height = (int) (dm.heightPixels * 0.9);
        // 0.9 店頭なども考慮しパーセント指定
        lp.width = width;
        lp.height = height;
        // Edited attributes take effect only once written back; this runs in onActivityCreated
        // because getDialog is non-null by then.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * String codes shared by SendData and onReturnValue: AGREE is "0" and DISAGREE is "1".
     */
    public static final class TermsOfService{
        static final String AGREE="0";
        static final String DISAGREE="1";
    }

}
