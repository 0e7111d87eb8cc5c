/*
 * Base for dialogs that show a web page above one or two buttons. Subclasses supply the URL, the
 * button label and the click action, and they may add a second button by returning a non-zero
 * label. onCreateDialog makes an untitled, transparent dialog, onCreateView loads the page and
 * wires the buttons, and onActivityCreated sizes the window.
 */
package jp.draratro.mybravia;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import jp.draratro.mybravia.util.ActivityUtil;

/**
 * ページを表示し、ボタンを1つ（必要なら2つ）持つダイアログの基底クラス。
 * ページの読み込みに失敗した場合は表示回数を戻し、エラーダイアログを表示する。
 */
public abstract class WebDialogFragment extends DialogFragment {

    /** 表示するページのURL */
    protected abstract String getUrl();

    /** ボタンの文字列ID */
    protected abstract int getButtonText();

    /** ボタンを押したときの処理 */
    protected abstract void onButtonClick();

    /** 2つ目のボタンの文字列ID。ない場合は0 */
    protected int getSecondButtonText() {
        // 0 is the no-second-button signal tested in onCreateView; any other value must be a
        // string resource ID.
        return 0;
    }

    /** 2つ目のボタンを押したときの処理 */
    protected void onSecondButtonClick() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature has to run before the dialog's content is set, which DialogFragment does
        // after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_dialog, container, false);

        WebView webView = (WebView) view.findViewById(R.id.dialogWebView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ActivityUtil.dialogLastDisplayRollback(getActivity().getApplicationContext());
                dismiss();
                ErrorDialogFragment.newInstance().show(getFragmentManager(), "errorDialog");
            }
        });
        webView.loadUrl(getUrl());

        Button button = (Button) view.findViewById(R.id.dialogButton);
        button.setText(getButtonText());
        // The first button gets focus at once, so a remote or keyboard press can confirm without
        // moving focus first.
        button.requestFocus();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });

        Button secondButton = (Button) view.findViewById(R.id.dialogSecondButton);
        // The second button is made visible and given a listener only here; otherwise it keeps the
        // state the layout declares.
        if (getSecondButtonText() != 0) {
            secondButton.setText(getSecondButtonText());
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSecondButtonClick();
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The window exists by now, so it is sized to 80% by 90% of the screen: a 1920x1080
        // display gives 1536x972, with the cast dropping any fraction.
        layoutParams.width = (int) (metrics.widthPixels * 0.8);
        layoutParams.height = (int) (metrics.heightPixels * 0.9);
        dialog.getWindow().setAttributes(layoutParams);
    }
}
