package jp.draratro.mybravia;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

/**
 * 画面のWebViewを持つFragment。読み込みの状況をリスナーに通知する。
 */
public class CustomWebViewFragment extends Fragment {

    /**
     * 読み込み状況のリスナー
     */
    public interface OnLoadingListener {
        /**
         * Receives the WebChromeClient progress unchanged, 0 to 100; the other callbacks carry no
         * page data, not even the URL or title.
         */
        void onProgressChanged(int newProgress);

        void onPageStarted();

        void onReceivedTitle();

        void onPageFinished();
    }

    private WebView webView;
    private OnLoadingListener onLoadingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        ActivityUtil.setWebViewUserAgent(getActivity().getApplicationContext(), webView.getSettings().getUserAgentString());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mbapp://")) {
                    MBIntentWrapper.deepLinkIntent(getActivity(), getActivity(), url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (onLoadingListener != null) {
                    onLoadingListener.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (onLoadingListener != null) {
                    onLoadingListener.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // ページ本体の読み込みに失敗した場合はエラーページを表示（新しいレベルではページ本体の失敗だけが届く）
                view.loadUrl(Config.PROJECT_STAGE.getUrlErrorPage());
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (onLoadingListener != null) {
                    onLoadingListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (onLoadingListener != null) {
                    onLoadingListener.onReceivedTitle();
                }
            }
        });
        // The WebView is the fragment's whole view, with no layout around it.
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }
}
