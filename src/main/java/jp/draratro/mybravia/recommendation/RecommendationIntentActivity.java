/*
 * Trampoline activity for recommendation deep links. It reads query parameters from the launching
 * URI and records a click when recommend_id is present. It copies the parameters into a
 * Recommendation, resolves that into a target Intent, starts the target and finishes at once.
 * getIntentData tries these in order: a deep link for the component package, a deep link for the
 * primary package, the store page when intent_package is not installed, an intent built from
 * intent_action, and finally MainActivity with the recommendation's URI. Any target other than
 * MainActivity is dropped when it resolves to a non-exported activity of this app.
 */
package jp.draratro.mybravia.recommendation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import jp.draratro.mybravia.BaseActivity;
import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.Util;
import jp.draratro.mybravia.analytics.TrackingWrapper;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.StringUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

public class RecommendationIntentActivity extends BaseActivity {

    private static final String TAG = "Recommendation";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First launch and re-delivery through onNewIntent share the same handling.
        handleIntent(getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
    
    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        // recommend_id may be absent; then tracking is skipped and the Recommendation gets a null
        // ID.
        String recommendId = uri.getQueryParameter("recommend_id");
        if (!TextUtils.isEmpty(recommendId)) {
            TrackingWrapper.trackClickPushRecommendation(getApplicationContext(), recommendId);
        }
        Recommendation recom = new Recommendation();
        recom.setId(recommendId);
        // Only the two package parameters are URL-decoded; every other parameter is used as
        // received.
        recom.setCompIntentPackage(StringUtil.urlDecode(uri.getQueryParameter("comp_intent_package")));
        recom.setPrimaryIntentPackage(StringUtil.urlDecode(uri.getQueryParameter("primary_intent_package")));
        recom.setIntentClass(uri.getQueryParameter("intent_class"));
        recom.setIntentPackage(uri.getQueryParameter("intent_package"));
        recom.setIntentAction(uri.getQueryParameter("intent_action"));
        recom.setIntentData(uri.getQueryParameter("intent_data"));
        recom.setUrl(uri.getQueryParameter("url"));
        recom.setIntentUrlWhenClosed(uri.getQueryParameter("intent_url_when_close"));
        Intent nextIntent = getIntentData(recom);

        if (nextIntent != null) {
            try {
                // A start failure, for example when no activity matches, is only logged, and the
                // activity still finishes.
                startActivity(nextIntent);
            } catch (Exception ex) {
                Logger.d(TAG, "defaultChannel intent error" + nextIntent);
            }
        }
        // Called on every path, so this activity never stays on screen.
        finish();
    }

    private Intent getIntentData(Recommendation recom) {
        if (recom == null) {
            return null;
        }

        Intent nextIntent = null;

        // コンポーネント・パッケージが設定されていれば Deep Link Activity Intent を発行
        Logger.d(TAG,"getPrimaryIntentPackage："+recom.getPrimaryIntentPackage());
        // comp_intent_package wins over primary_intent_package when both are set; both branches
        // pass intent_class as the class.
        if (!TextUtils.isEmpty(recom.getCompIntentPackage())) {
            nextIntent = MBIntentWrapper.getDeepLinkIntent(getApplicationContext(),recom.getIntentClass(),recom.getCompIntentPackage());
        } else if (!TextUtils.isEmpty(recom.getPrimaryIntentPackage())) {
            nextIntent = MBIntentWrapper.getDeepLinkIntent(getApplicationContext(),recom.getIntentClass(),recom.getPrimaryIntentPackage());
        } else if (!TextUtils.isEmpty(recom.getIntentPackage())
                && !ActivityUtil.isPackageInstalled(getApplication(), recom.getIntentPackage())){
            // 対向パッケージが未インストールの場合は、Google Play を開く
            nextIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + recom.getIntentPackage()));
            // Pins the store URI to the store app's URL handler instead of letting the system
            // choose among viewers.
            nextIntent.setClassName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            Logger.d(TAG, "market://details?id=" + recom.getIntentPackage());
        } else if (!TextUtils.isEmpty(recom.getIntentAction())) {
            // Action branch: it starts from an empty Intent that gets an explicit component, the
            // package's launch intent, or only a package restriction.
            nextIntent = new Intent();
            if (!TextUtils.isEmpty(recom.getIntentPackage())
                    && !TextUtils.isEmpty(recom.getIntentClass())) {
                // With both package and class set, the component is explicit.
                nextIntent.setClassName(recom.getIntentPackage(), recom.getIntentClass());
            } else if (!TextUtils.isEmpty(recom.getIntentPackage())) {
                // With only a package, the package's launch intent is reused; its action is then
                // replaced below by intent_action.
                nextIntent = Util.getIntentForLaunchApp(getApplicationContext(),recom.getIntentPackage());
                if(nextIntent == null){
                    nextIntent = new Intent();
                    nextIntent.setPackage(recom.getIntentPackage());
                }
            }
            // The action from the parameters overwrites any action the launch intent carried.
            nextIntent.setAction(recom.getIntentAction());
            // もし両方の data パラメーターがある場合は、intent_data が優先
            if (!TextUtils.isEmpty(recom.getIntentData())) {
                nextIntent.setData(recom.getIntentUri());
            } else if (!TextUtils.isEmpty(recom.getUrl())) {
                nextIntent.setData(recom.getUri());
            }
            if (!TextUtils.isEmpty(recom.getIntentUrlWhenClosed())) {
                // Passes the close URL on to the target under the Recommendation.URL_WHEN_CLOSED
                // key.
                nextIntent.putExtra(Recommendation.URL_WHEN_CLOSED, recom.getIntentUrlWhenClosed());
            }
        } else {
            // Fallback when no earlier branch matched: it opens this app's main screen with the
            // recommendation's URI and returns before the export check.
            nextIntent = new Intent(getApplicationContext(), MainActivity.class);
            nextIntent.setData(recom.getUri());
            return nextIntent;
        }

        // Applies to every branch except the MainActivity fallback; the deep link helpers may also
        // return null.
        if (nextIntent != null && !isExportedTarget(nextIntent)) {
            Logger.d(TAG, "intent target is not exported" + nextIntent);
            return null;
        }

        return nextIntent;
    }

    private boolean isExportedTarget(Intent intent) {
        // Only an activity of this app that is not exported rejects the Intent; activities of
        // other packages, a null result and an empty list all pass. For example, intent_package
        // set to this app with a non-exported intent_class makes getIntentData return null, so
        // nothing is started.
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null) {
            return true;
        }
        for (ResolveInfo info : infos) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null && getPackageName().equals(activityInfo.packageName)
                    && !activityInfo.exported) {
                return false;
            }
        }
        return true;
    }
}
