/*
 * Turns a deep-link URI's query parameters into a WatchNextData, picks one launch Intent from it,
 * starts that Intent and closes itself. onCreate and onNewIntent both pass their intent to
 * handleIntent. handleIntent records a tracking click when recommend_id is present, asks
 * getIntentData for the target, and lets isStartableTarget block it before startActivity. The
 * activity finishes at the end of handleIntent whether or not anything was launched.
 */
package jp.draratro.mybravia.watchnext;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import jp.draratro.mybravia.BaseActivity;
import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.Util;
import jp.draratro.mybravia.analytics.TrackingWrapper;
import jp.draratro.mybravia.data.WatchNextData;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.StringUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

/**
 * WatchNextからWatchNextAPIパラメータを取得し起動するActivity
 */
public class WatchNextIntentActivity extends BaseActivity {
    private static final String TAG = "WatchNextIntentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        String requestId = uri.getQueryParameter("recommend_id");
        if (!TextUtils.isEmpty(requestId)) {
            TrackingWrapper.trackClickPushRecommendation(getApplicationContext(), requestId);
        }

        WatchNextData data = new WatchNextData();
        data.setId(requestId);
        // Only the two package parameters are URL-decoded through StringUtil; the other values are
        // stored as getQueryParameter returns them.
        data.setCompIntentPackage(StringUtil.urlDecode(uri.getQueryParameter("comp_intent_package")));
        data.setPrimaryIntentPackage(StringUtil.urlDecode(uri.getQueryParameter("primary_intent_package")));
        data.setIntentClass(uri.getQueryParameter("intent_class"));
        data.setIntentPackage(uri.getQueryParameter("intent_package"));
        data.setIntentAction(uri.getQueryParameter("intent_action"));
        data.setIntentData(uri.getQueryParameter("intent_data"));
        data.setUrl(uri.getQueryParameter("url"));
        data.setIntentUrlWhenClosed(uri.getQueryParameter("intent_url_when_close"));

        Intent startIntent = getIntentData(data);
        if (startIntent != null) {
            // A target refused by isStartableTarget is logged, and the activity finishes without
            // launching anything.
            if (!isStartableTarget(startIntent)) {
                Logger.d(TAG, "watchNext intent not startable" + startIntent);
                finish();
                return;
            }
            // A failure to start, for example when no activity matches the intent, is logged and
            // swallowed, so the activity still reaches finish().
            try {
                startActivity(startIntent);
            } catch (Exception e) {
                Logger.d(TAG, "watchNext intent error" + startIntent);
            }
        }
        finish();
    }

    /**
     * Refuses only a non-exported activity of this app other than MainActivity. It allows an
     * unresolved intent, an exported activity, or any activity in another package. For example, an
     * intent_class naming a non-exported activity of this package is refused.
     */
    private boolean isStartableTarget(Intent intent) {
        ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
        if (info == null) {
            return true;
        }
        return info.exported
                || !getPackageName().equals(info.packageName)
                || MainActivity.class.getName().equals(info.name);
    }

    /**
     * Branches are tried in a fixed priority: comp_intent_package, then primary_intent_package,
     * then a store page for an intent_package that is not installed, then a generic intent built
     * from intent_action, and finally MainActivity with url as data. For example, an
     * intent_package that is set but not installed leads to the store page even when intent_action
     * is also given.
     */
    private Intent getIntentData(WatchNextData data) {
        if (data == null) {
            return null;
        }
        Intent intent = null;
        Logger.d(TAG, "getPrimaryIntentPackage：" + data.getPrimaryIntentPackage());
        if (!TextUtils.isEmpty(data.getCompIntentPackage())) {
            intent = MBIntentWrapper.getDeepLinkIntent(getApplicationContext(),
                    data.getIntentClass(), data.getCompIntentPackage());
        } else if (!TextUtils.isEmpty(data.getPrimaryIntentPackage())) {
            intent = MBIntentWrapper.getDeepLinkIntent(getApplicationContext(),
                    data.getIntentClass(), data.getPrimaryIntentPackage());
        } else if (!TextUtils.isEmpty(data.getIntentPackage())
                && !ActivityUtil.isPackageInstalled(getApplication(), data.getIntentPackage())) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + data.getIntentPackage()));
            intent.setClassName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            Logger.d(TAG, "market://details?id=" + data.getIntentPackage());
        } else if (!TextUtils.isEmpty(data.getIntentAction())) {
            intent = new Intent();
            // With both package and class the target is explicit. With only a package, the app's
            // launch intent is preferred, and the fallback is to restrict the intent to that
            // package. With neither, the intent stays implicit and resolves by action and data
            // alone.
            if (!TextUtils.isEmpty(data.getIntentPackage())
                    && !TextUtils.isEmpty(data.getIntentClass())) {
                intent.setClassName(data.getIntentPackage(), data.getIntentClass());
            } else if (!TextUtils.isEmpty(data.getIntentPackage())) {
                Intent launchIntent = Util.getIntentForLaunchApp(getApplicationContext(), data.getIntentPackage());
                if (launchIntent != null) {
                    intent = launchIntent;
                } else {
                    intent.setPackage(data.getIntentPackage());
                }
            }

            // The action is set after the launch intent may have replaced the new Intent, so
            // intent_action overrides the action that launch intent carried.
            intent.setAction(data.getIntentAction());
            // intent_data takes precedence over url as the intent's data; the two are never both
            // set.
            if (!TextUtils.isEmpty(data.getIntentData())) {
                intent.setData(data.getIntentUri());
            } else if (!TextUtils.isEmpty(data.getUrl())) {
                intent.setData(data.getUri());
            }
            if (!TextUtils.isEmpty(data.getIntentUrlWhenClosed())) {
                intent.putExtra(WatchNextData.URL_WHEN_CLOSED, data.getIntentUrlWhenClosed());
            }
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setData(data.getUri());
        }
        return intent;
    }
}
