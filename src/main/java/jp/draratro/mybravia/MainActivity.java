/*
 * Hosts the app's main web view and decides, on each resume, which URL it shows. onCreate runs the
 * recovery and launch-tracking checks, then asks MBAsync for the advertising ID. Its callback
 * stores the ID and opt-out flag, enqueues the recommendation and notice work, and reloads the
 * current page when the stored ID was empty or the flag changed. initView links the fragment's web
 * view to a progress bar and exposes JSHandler to page script as "B". onResume picks the URL from
 * the intent data, the "url" extra or the home URL, and number keys move through the web view
 * history.
 */
package jp.draratro.mybravia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import jp.draratro.mybravia.analytics.TrackingWrapper;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

public class MainActivity extends BaseActivity {

    public static final String TAG = "MyBravia";

    private CustomWebViewFragment webViewFragment;
    private ProgressBar loadingProgressBar;

    /**
     * Intent extra key: when true and the web view already shows a non-empty URL, onResume keeps
     * the current page instead of loading a new one.
     */
    public static final String NONE_LOAD = "noneLoad";
    /**
     * Set in onCreate from openFirstDialog, read by isContinueDisplayDialog in onReturnValue, and
     * cleared once the question dialog has been opened from there.
     */
    private boolean isFirstOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Context context = getApplicationContext();

        // This block runs only while the recovery flag is false. With initial active state 1 the
        // recovery work is enqueued; otherwise the flag is set to true, so later launches skip the
        // block.
        if (!ActivityUtil.getRecoveryJsonEmpty(context)) {
            if (ActivityUtil.getInitialActiveState(context) == 1) {
                Intent intent = MBIntentWrapper.getRecoveryJsonEmptyServiceIntent(getApplicationContext());
                MBIntentWrapper.enqueueWork(getApplicationContext(), intent);
            } else {
                ActivityUtil.setRecoveryJsonEmpty(context, true);
            }
        }

        // Handles the launching intent before the web view is set up; onNewIntent does the same
        // for intents that arrive later.
        ActivityUtil.executeReceivedIntent(this, getIntent());

        // The flag is set to true by MyBraviaApplication.onTrimMemory when the UI is hidden, and
        // cleared here, so a launch is tracked once per return to the foreground and only from the
        // task's root activity.
        if (ActivityUtil.getAppLaunch(getApplicationContext())
                && isTaskRoot()) {
            TrackingWrapper.trackLaunchApp(getApplicationContext());
            ActivityUtil.setAppLaunch(getApplicationContext(), false);
        }

        MBAsync.getInstance(this).getAdIDRequest(new MBAsync.AdIDListener() {
            @Override
            public void response(String adid, boolean optoutflg , boolean needsAdidSave) {
                // Both checks read the stored values before the save below, so they compare
                // against the previous run. For example, a stored opt-out of 0 and optoutflg true
                // gives 0 != 1, so a reload is requested.
                boolean isNeedReloadOfWebView = false;


                //広告IDが空だった場合リロードフラグを立てる
                if (TextUtils.isEmpty(ActivityUtil.getPreferenceADID(getApplicationContext()))) {
                    isNeedReloadOfWebView = true;
                }

                //広告IDoptoutフラグが変化している場合リロードフラグを立てる
                if (ActivityUtil.getPreferenceAdOptoutFlg(getApplicationContext()) != (optoutflg ? 1 : 0)) {
                    isNeedReloadOfWebView = true;
                }

                // When needsAdidSave is false nothing is stored. An empty adid never overwrites
                // the stored ID, but the opt-out flag is saved either way.
                if (needsAdidSave) {
                    //広告IDを保存
                    if(!TextUtils.isEmpty(adid)){
                        ActivityUtil.setPreferenceADID(getApplicationContext(), adid);
                    }

                    //広告IDoptoutフラグを保存
                    ActivityUtil.setPreferenceAdOptoutFlg(getApplicationContext(), optoutflg ? 1 : 0);
                }


                //おすすめ取得サービスを起動する
                Intent recommendationsIntent = MBIntentWrapper.getRecommendationsServiceIntent(getApplicationContext(), true);
                // Enqueued on every callback with true; JSHandler.reloadRecommendations enqueues
                // the same service with false.
                MBIntentWrapper.enqueueWork(getApplicationContext(), recommendationsIntent);


                // Copied into a final local so the anonymous Runnable can read it.
                final boolean isNeedReload = isNeedReloadOfWebView;

                if (ActivityUtil.isPackageInstalled(context, ActivityUtil.NOTICE_PACKAGE_NAME)) {
                    Intent noticeIntent = MBIntentWrapper.getNoticeServiceIntent(getApplicationContext());
                    MBIntentWrapper.enqueueWork(getApplicationContext(), noticeIntent);
                }

                //URLをリロードする
                if (isNeedReload) {
                    // Posted with runOnUiThread because WebView methods must be called on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the reload when the fragment is not yet set or no page has
                            // been loaded yet.
                            if (webViewFragment != null) {
                                if (webViewFragment.getWebView() != null && !TextUtils.isEmpty(webViewFragment.getWebView().getUrl())) {
                                    // The current URL goes through addInformationToUrl and
                                    // checkMalformedUrl again, the same path onResume uses, so the
                                    // reloaded page gets the updated values.
                                    String url = ActivityUtil.addInformationToUrl(getApplicationContext(), webViewFragment.getWebView().getUrl());
                                    webViewFragment.getWebView().loadUrl(ActivityUtil.checkMalformedUrl(url));
                                }
                            }
                        }
                    });
                }
            }
        });


        //WEBVIEWと関連される初期化
        initView();

        // The stored version is below the current version code after an update. If the initial
        // active state is already 1, the first-open dialog count is set to 1.
        if (ActivityUtil.getPreferenceAppVersion(getApplicationContext()) < ActivityUtil.getVersionCode(getApplicationContext())) {
            if (ActivityUtil.getInitialActiveState(getApplicationContext()) == 1){
                ActivityUtil.setFirstOpenDialogCount(getApplicationContext(), 1);
            }
        }
        // 初回起動時なのでダイアログを出す必要がある
        if (ActivityUtil.isFirstOpenDialog(getApplicationContext()) && (isFirstOpen = ActivityUtil.openFirstDialog(this))) {
            ActivityUtil.setInitialActiveState(getApplicationContext(), 1);
        }
        // Stored last, so the comparison above always sees the version from the previous run.
        ActivityUtil.setPreferenceAppVersion(getApplicationContext(), ActivityUtil.getVersionCode(getApplicationContext()));
    }

    private void initView() {
        // Outside production the version string appears as a toast, which makes the build easy to
        // identify.
        if (Config.PROJECT_STAGE != Config.ProjectStage.PRODUCTION) {
            Toast.makeText(this, ActivityUtil.getVersion(getApplicationContext()), Toast.LENGTH_LONG).show();
        }

        if (null == webViewFragment) {
            webViewFragment = (CustomWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        }

        // Page script reaches the @JavascriptInterface methods of JSHandler through the global
        // object "B", for example B.getAppVersion().
        webViewFragment.getWebView().addJavascriptInterface(new JSHandler(), "B");

        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        // The bar is shown when a page starts, updated as progress changes, and hidden on the
        // first of a received title or a finished page.
        webViewFragment.setOnLoadingListener(new CustomWebViewFragment.OnLoadingListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                loadingProgressBar.setProgress(newProgress);
            }

            @Override
            public void onPageStarted() {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedTitle() {
                loadingProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished() {
                loadingProgressBar.setVisibility(View.GONE);

                String url = webViewFragment.getWebView().getUrl();
                if(url != null){
                    url.split("\\?", 0)[0].equals(Config.PROJECT_STAGE.getUrlHome());
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handled before setIntent; onResume, which runs after onNewIntent, then reads this new
        // intent through getIntent.
        ActivityUtil.executeReceivedIntent(this, intent);
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        ActivityUtil.isOneMonthPassedFromDialogDisplay(getApplicationContext());
        super.onResume();
        // NONE_LOAD keeps the page only if one is loaded. On a fresh activity the URL is still
        // empty, so the else branch loads one.
        Intent intent = getIntent();

        //ダイアログのみ表示
        if (intent.getBooleanExtra(NONE_LOAD, false) && null != webViewFragment.getWebView().getUrl() && !webViewFragment.getWebView().getUrl().equals("")) {
            Logger.d("NONE_LOAD=true");
        } else {
            //URLを依頼し、表示
            String url = "";
            // The URL is chosen in this order: the intent data, then the "url" extra, then the
            // home URL. For example, data "  JavaScript:x" is caught by trim and toLowerCase and
            // emptied; with no extra, the home URL loads.
            if (intent.getData() != null) {
                url = intent.getData().toString();
            }
            // 悪意あるJavaScriptが実装されたURLへ遷移させないようにリンク禁止
            if (url.trim().toLowerCase().startsWith("javascript:")) {
                Logger.d("javascript:");
                url = "";
            }

            // A data URI exactly equal to this deep link counts as no URL and falls through to the
            // extra or the home URL.
            if ("mybravia://customer_survey/".equals(url)) {
                url = "";
            }

            if (TextUtils.isEmpty(url)) {
                url = intent.getStringExtra("url");
                // The extra gets the same javascript: check as the data URI.
                if (TextUtils.isEmpty(url) || url.trim().toLowerCase().startsWith("javascript:")) {
                    url = Config.PROJECT_STAGE.getUrlHome();
                }
            }
            // Every chosen URL passes through addInformationToUrl and checkMalformedUrl before it
            // is loaded.
            url = ActivityUtil.addInformationToUrl(getApplicationContext(), url);
            webViewFragment.getWebView().loadUrl(ActivityUtil.checkMalformedUrl(url));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d("keyCode="+keyCode);

        // BACK and digit 3 go back and digit 4 goes forward. Returning true consumes the key; with
        // no history the key falls to the default handling, where BACK leaves the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_3:
                Logger.d("Back Key is down.");
                if (null != webViewFragment.getWebView() && webViewFragment.getWebView().canGoBack()) {
                    webViewFragment.getWebView().goBack();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_4:
                if (null != webViewFragment.getWebView() && webViewFragment.getWebView().canGoForward()) {
                    webViewFragment.getWebView().goForward();
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * JavaScriptから返された利用状態を保存する
     * @param state 利用状態。「0」または「1」
     * @param count 未使用
     */
    public void onReturnValue(String state, int count) {
        // Only "1" and "0" are acted on and any other string is ignored. A null state makes the
        // String switch throw NullPointerException.
        switch (state) {
            case "1":
                ActivityUtil.setAvailState(getApplicationContext(), "1");
                break;
            case "0":
                ActivityUtil.setAvailState(getApplicationContext(), "0");
                // isFirstOpen is cleared after the question dialog opens, so later "0" results
                // pass false to isContinueDisplayDialog.
                if (ActivityUtil.isContinueDisplayDialog(getApplicationContext(), isFirstOpen)) {
                    // 質問状ダイアログ表示
                    ActivityUtil.openDialog(this, "questionDialog", false);
                    isFirstOpen = false;
                }
                break;
        }
    }

    /**
     * WebView calls these methods from page script on its own background thread, not the UI
     * thread.
     */
    private class JSHandler {

        @JavascriptInterface
        public void openWithHeader(String url) {
            Logger.d("JSHandler openWithHeader url=" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The explicit component makes the URL open in SubWebViewActivity, not in whichever
            // app handles ACTION_VIEW.
            intent.setClassName("jp.draratro.mybravia", "jp.draratro.mybravia.SubWebViewActivity");
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
        @JavascriptInterface
        public void openBrowser(String url) {
            Logger.d("JSHandler openBrowser url=" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Limited to Config.BROWSER_PACKAGE_NAME. If that package has no matching activity,
            // startActivity throws ActivityNotFoundException.
            intent.setPackage(Config.BROWSER_PACKAGE_NAME);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        @JavascriptInterface
        public String getAppVersion() {
            return ActivityUtil.getVersionName(getApplicationContext());
        }

        @JavascriptInterface
        public void reloadRecommendations() {
            // Resets the stored interval to 0, then enqueues the recommendations work with false,
            // unlike the true used in onCreate.
            SaveData.from(getApplicationContext()).setInterval(0);
            MBIntentWrapper.enqueueWork(getApplicationContext(), MBIntentWrapper.getRecommendationsServiceIntent(getApplicationContext(), false));
        }
    }
}
