/*
 * Secondary WebView screen that hosts CustomWebViewFragment, shows a loading text and progress bar
 * while a page loads, and offers close, back and forward buttons. onCreate runs upgrade
 * bookkeeping, tracks launch once, and may open the first-run survey dialog. onResume loads the
 * URL from the intent data, then the "url" extra, then the home URL, and drops javascript: URLs. A
 * reload is skipped when the Intent object is unchanged, and onNewIntent swaps in the new Intent
 * so the next onResume loads it. Dialog answers come back through onReturnValue, and closing hands
 * control back to MainActivity.
 */
package jp.draratro.mybravia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.draratro.mybravia.analytics.TrackingWrapper;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;

/**
 * サブWebViewActivity
 */
public class SubWebViewActivity extends BaseActivity {
    /** WebViewFragment */
    private CustomWebViewFragment webViewFragment;

    /** 読み込み中... */
    private TextView loadingText;

    /** ProgressBar */
    private ProgressBar loadingProgressBar;

    /** ボタン */
    private Button closeButton;
    private Button backButton;
    private Button forwardButton;

    /** 初回起動フラグ */
    private boolean isFirstOpen = false;

    /** 読み込み済みのIntent（同じIntentで再開したときは表示中のページを残す） */
    private Intent loadedIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);

        // アプリのバージョンアップ時の処理
        if (ActivityUtil.getPreferenceAppVersion(getApplicationContext()) < ActivityUtil.getVersionCode(getApplicationContext())) {
            // This comparison works only because the stored version is updated at the end of
            // onCreate, after every upgrade check.
            ActivityUtil.setTermOfServiceFlg(getApplicationContext(), 1);
        }

        // Intentが特定のIntentか実行し、その結果に応じて処理を行う
        ActivityUtil.executeReceivedIntent(this, getIntent());

        // 初期起動フラグの状態にに応じてトラッキングをする
        if (ActivityUtil.getAppLaunch(getApplicationContext())) {
            // タスクのルートの場合のみトラッキングする
            if (isTaskRoot()) {
                TrackingWrapper.trackLaunchApp(getApplicationContext());
                // Clearing the flag right after tracking means a launch is tracked once, and only
                // from the task root.
                ActivityUtil.setAppLaunch(getApplicationContext(), false);
            }
        }

        // WebViewの用意
        if (webViewFragment == null) {
            // The fragment comes from the layout, so this must run after setContentView.
            webViewFragment = (CustomWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        }

        // 読み込みに関する処理を実装
        webViewFragment.setOnLoadingListener(new CustomWebViewFragment.OnLoadingListener () {

            @Override
            public void onProgressChanged(int newProgress) {
                // Uses views bound further down; this is safe because the first page load starts
                // in onResume, after onCreate has finished.
                loadingProgressBar.setProgress(newProgress);
            }

            @Override
            public void onPageStarted() {
                showLoading();
            }

            @Override
            public void onReceivedTitle() {
                // A received title also ends the loading display, so the buttons can appear before
                // onPageFinished.
                showLoadingFinished();
            }

            @Override
            public void onPageFinished() {
                showLoadingFinished();
            }
        });

        // 読み込み中...Viewとの紐付け
        loadingText = (TextView)findViewById(R.id.loadingText);

        // ProgressBarとの紐付け
        loadingProgressBar = (ProgressBar)findViewById(R.id.loadingProgressBar);

        // ボタンのFindViewByIdとリスナーの設定
        closeButton = (Button)findViewById(R.id.close);
        // All three buttons share one listener, which dispatches on the view ID.
        closeButton.setOnClickListener(buttonListener);
        backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(buttonListener);
        forwardButton = (Button)findViewById(R.id.forward);
        forwardButton.setOnClickListener(buttonListener);

        // 初回起動用見解アンケートダイアログの解除処理を実施
        // APPバージョンが変わっていた場合は、Preferencesの値を変更する
        if (ActivityUtil.getPreferenceAppVersion(getApplicationContext()) < ActivityUtil.getVersionCode(getApplicationContext())) {
            // On upgrade, when the initial active state is 1, the first-open dialog count is set
            // to 1.
            if (1 == ActivityUtil.getInitialActiveState(getApplicationContext())) {
                ActivityUtil.setFirstOpenDialogCount(getApplicationContext(), 1);
            }
        }

        // 初回起動アンケート 初回起動判定
        if (ActivityUtil.isFirstOpenDialog(getApplicationContext())) {
            // The result is kept because onReturnValue passes it to isContinueDisplayDialog.
            isFirstOpen = ActivityUtil.openFirstDialog(this);
            // 可否判定を有効状態にする
            if (isFirstOpen == true) {
                ActivityUtil.setInitialActiveState(getApplicationContext(), 1);
            }
        }

        // 現在のバージョンをPreferencesに保持する
        ActivityUtil.setPreferenceAppVersion(getApplicationContext(), ActivityUtil.getVersionCode(getApplicationContext()));

    }

    private boolean hasBrowser() {

        PackageManager pm = getPackageManager();
        try {
            // Returns true only when the package named by Config.BROWSER_PACKAGE_NAME is
            // installed; NameNotFoundException means false.
            pm.getApplicationInfo(Config.BROWSER_PACKAGE_NAME, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 読み込み中のみ必要なViewを表示する
     */
    private void showLoading() {
        loadingText.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);

        // 戻る・進むボタンを非表示にする
        backButton.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the buttons' space in the layout, so the bar does not shift while
        // loading.
        forwardButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 読み込み完了を画面表示に通知する
     */
    private void showLoadingFinished() {
        loadingText.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);

        // 戻る・進む処理に合わせて有効・無効にさせる
        if (webViewFragment.getWebView().canGoBack()) {
            backButton.setEnabled(true);
            // Enabled and focusable are set together, so D-pad focus skips a button that cannot
            // act.
            backButton.setFocusable(true);
        } else {
            backButton.setEnabled(false);
            backButton.setFocusable(false);
        }
        if (webViewFragment.getWebView().canGoForward()) {
            forwardButton.setEnabled(true);
            forwardButton.setFocusable(true);
        } else {
            forwardButton.setEnabled(false);
            forwardButton.setFocusable(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 実行されるIntentを実行し、その結果に応じて処理を行う
        ActivityUtil.executeReceivedIntent(this, intent);

        // getIntent() in onResume now returns this Intent, which differs by reference from
        // loadedIntent, so it gets loaded.
        setIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // The same Intent object means its page is already showing, for example after returning
        // from another activity, so the current page is kept.
        if (intent == loadedIntent) {
            return;
        }
        loadedIntent = intent;
        String url = "";

        if (intent.getData() != null)
            url = intent.getData().toString();

        // The check ignores case and surrounding spaces: " JavaScript:alert(1)" is replaced with
        // "".
        if (url.trim().toLowerCase().startsWith("javascript:")) {
            Logger.d("javascript:");
            url = "";
        }

        if (TextUtils.isEmpty(url)) {
            // The extra may be absent; TextUtils.isEmpty treats null as empty, so the home URL is
            // used.
            url = intent.getStringExtra("url");
            if (url != null && url.trim().toLowerCase().startsWith("javascript:")) {
                Logger.d("javascript:");
                url = "";
            }
            if (TextUtils.isEmpty(url)) {
                url = Config.PROJECT_STAGE.getUrlHome();
            }
        }

        url = ActivityUtil.addInformationToUrl(getApplicationContext(), url);

        url = ActivityUtil.checkMalformedUrl(url);

        webViewFragment.getWebView().loadUrl(url);
    }

    /**
     * "0" stores the state as 0 and may reopen questionDialog once, after which isFirstOpen is
     * cleared. "1" stores the state as 1, and any other value is ignored.
     */
    public void onReturnValue(String valueId, int output) {
        // 可否フラグ判定処理
        switch(valueId){
            case "0" :
                // 可否を非有効にする
                ActivityUtil.setAvailState(getApplicationContext(), "0");

                // ダイアログを継続表示する場合は開く
                if(ActivityUtil.isContinueDisplayDialog(getApplicationContext(), isFirstOpen) == true){
                    ActivityUtil.openDialog(this, "questionDialog", false);
                    // 初回起動フラグはオフにする
                    isFirstOpen = false;
                }

                break;
            case "1" :
                ActivityUtil.setAvailState(getApplicationContext(), "1");
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up is handled. Back goes to the previous page when there is one; otherwise the
        // default handling runs.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            Logger.d("dispatchKeyEvent=" + event.getKeyCode());

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                Logger.d("Back Key is down.");

                // 前ページへ戻る
                if(webViewFragment.getWebView() != null && webViewFragment.getWebView().canGoBack()) {
                    webViewFragment.getWebView().goBack();
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Activityを閉じる.
     */
    private void close() {
        Intent intent = getIntent();
        // MainActivityに飛ばす
        Intent nextIntent = new Intent(getApplicationContext(), MainActivity.class);
        // With urlWhenClosed, MainActivity opens that URL; without it, NONE_LOAD tells
        // MainActivity not to reload its home page.
        String closeUrl = intent.getStringExtra("urlWhenClosed");
        // closeURLが存在する場合はそのURLを読み込む
        if(closeUrl != null && !closeUrl.equals("")) {
            nextIntent.setData(Uri.parse(closeUrl));
        }
        else {
            // closeURLが存在しない場合はホーム画面の再読み込みをしない
            nextIntent.putExtra(MainActivity.NONE_LOAD, true);
        }
        startActivity(nextIntent);

        // finish() removes this screen, so Back from MainActivity does not return here.
        finish();
    }

    /**
     * ボタン処理.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close:
                    Logger.d("press close");

                    close();
                    break;
                case R.id.back:
                    Logger.d("press back");

                    // 前ページへ戻る
                    if(webViewFragment.getWebView() != null && webViewFragment.getWebView().canGoBack()) {
                        webViewFragment.getWebView().goBack();
                    }
                    break;
                case R.id.forward:
                    Logger.d("press forward");

                    // 次ページへ進む
                    if(webViewFragment.getWebView() != null && webViewFragment.getWebView().canGoForward()) {
                        webViewFragment.getWebView().goForward();
                    }
                    break;
            }
        }
    };
}
