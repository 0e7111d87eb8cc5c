/*
 * Handles a click on a search suggestion. When the activity starts or gets a new intent with
 * ACTION_SEARCH, it reads id, query and three target parameters from the intent's data URI and
 * records the click. It then deep-links to at most one target, trying comp_intent first, then
 * intent, then link. A target opens only if isListedTarget finds it in the saved search data under
 * the same id. Every intent ends with finish(), whether or not anything was opened.
 */
package jp.draratro.mybravia.globalsearch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import jp.draratro.mybravia.BaseActivity;
import jp.draratro.mybravia.analytics.TrackingWrapper;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.StringUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent always ends with finish(), so the activity only dispatches and never stays
        // on screen.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent
                .getAction())) {
            // グローバルサーチ
            Uri uri = intent.getData();
            String id = uri.getQueryParameter("id"); //$NON-NLS-1$
            String searchword = uri.getQueryParameter("query"); //$NON-NLS-1$
            // getQueryParameter decodes each value once and urlDecode decodes it again;
            // toLaunchValue applies the same two steps to the stored values, so both sides can be
            // compared as plain strings.
            String linkuri = StringUtil.urlDecode(uri.getQueryParameter("link")); //$NON-NLS-1$
            String intenturi = StringUtil.urlDecode(uri.getQueryParameter("intent")); //$NON-NLS-1$
            String compintent = StringUtil.urlDecode(uri.getQueryParameter("comp_intent")); //$NON-NLS-1$
            TrackingWrapper.trackClickGlobalSearch(getApplicationContext(), searchword, id);
            // The first non-empty parameter alone decides: a non-empty comp_intent that is not
            // listed opens nothing, and intent and link are not tried as fallbacks.
            if (!TextUtils.isEmpty(compintent)) {
                // 遷移アプリ指定
                if (isListedTarget(id, compintent)) {
                    MBIntentWrapper.deepLinkIntent(getApplicationContext(), compintent);
                }
            } else if (!TextUtils.isEmpty(intenturi)) {
                // 遷移
                if (isListedTarget(id, intenturi)) {
                    MBIntentWrapper.deepLinkIntent(getApplicationContext(), intenturi);
                }
            } else if (!TextUtils.isEmpty(linkuri)) {
                // リンク先へ遷移
                if (isListedTarget(id, linkuri)) {
                    MBIntentWrapper.deepLinkIntent(getApplicationContext(), linkuri);
                }
            }
        } else if (Intent.ACTION_VIEW.equals(intent
                .getAction())) {
        }
        // Reached for every action, including ACTION_VIEW and the case where no target matched.
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    // 保存済みのサーチデータに同じIDで登録されている遷移先かを判定する
    private boolean isListedTarget(String id, String target) {
        // Reads the same saved JSON the suggestion provider builds rows from; a null id or empty
        // data means nothing is listed.
        String jsonString = ActivityUtil.getGlobalSearchData(getApplicationContext());
        if (id == null || TextUtils.isEmpty(jsonString)) {
            return false;
        }
        try {
            JSONArray items = new JSONObject(jsonString).optJSONArray("itemList"); //$NON-NLS-1$
            if (items == null) {
                return false;
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Items with another id are skipped; if several items share the id, a match in any
                // of them is enough.
                if (item == null || !id.equals(item.optString("id"))) { //$NON-NLS-1$
                    continue;
                }
                // The target may equal any of the item's three fields, whichever parameter it came
                // from; for example, an intent parameter equal to the item's link still passes.
                if (target.equals(toLaunchValue(item.optString("intent2"))) //$NON-NLS-1$
                        || target.equals(toLaunchValue(item.optString("intent"))) //$NON-NLS-1$
                        || target.equals(toLaunchValue(item.optString("link")))) { //$NON-NLS-1$
                    return true;
                }
            }
        } catch (JSONException e) {
            // Malformed saved data falls through to false, so nothing is launched.
            e.printStackTrace();
        }
        return false;
    }

    // サジェストのリンク生成と同じ変換を行った値を返す
    private static String toLaunchValue(String raw) {
        // Wraps the raw value as the v parameter of a URI and reads it back, reproducing the
        // encode, parse and decode path a value takes from the provider's row to this activity.
        Uri encoded = Uri.parse("mybravia://GlobalSearch/?v=" + StringUtil.urlEncode(raw)); //$NON-NLS-1$
        return StringUtil.urlDecode(encoded.getQueryParameter("v")); //$NON-NLS-1$
    }

}
