package jp.draratro.mybravia.globalsearch;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.analytics.TrackingWrapper;
import jp.draratro.mybravia.data.GlobalSearchData;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.DateUtil;
import jp.draratro.mybravia.util.StringUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalSearchContentProvider extends ContentProvider {

    /**
     * AUTHORITY is declared above URI_MATCHER, so it is already set when buildUriMatcher runs
     * during class initialization; declared below it, the paths would be registered under a null
     * authority.
     */
    public static String AUTHORITY = GlobalSearchContentProvider.class.getName();
    private static final UriMatcher URI_MATCHER = buildUriMatcher();
    private static final int SEARCH_SUGGEST = 1;
    /**
     * Base of every row's intent data; query parameters are appended to it in getSuggestions.
     */
    private static String GLOBAL_SEARCH_URI = "mybravia://GlobalSearch/"; //$NON-NLS-1$

    @Override
    public boolean onCreate() {
        // Nothing to prepare: the saved data is read again on each query.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Tracking and the remote log run before URI matching, so the word is recorded even when
        // the URI turns out to be unknown.
        TrackingWrapper.trackActionGlobalSearch(getContext(), selectionArgs[0]);
        // 検索語を保存する
        stackSearchWord(selectionArgs[0]);

        // The search word always comes from selectionArgs[0]; any trailing path segment matched by
        // the second pattern is ignored.
        switch (URI_MATCHER.match(uri)) {
            case SEARCH_SUGGEST:
                return getSuggestions(selectionArgs[0]);
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri); //$NON-NLS-1$
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "search_suggest_query", SEARCH_SUGGEST); //$NON-NLS-1$
        matcher.addURI(AUTHORITY, "search_suggest_query/*", SEARCH_SUGGEST); //$NON-NLS-1$
        return matcher;
    }

    private Cursor getSuggestions(String searchword) {
        // When nothing matches, the cursor is returned with zero rows rather than null.
        final MatrixCursor cursor = createMatrixCursor();
        List<GlobalSearchData> list = searchSuggestions(searchword);
        // Every row gets the current year as its production year; the stored items carry no year.
        int year = DateUtil.getThisYear();
        // データがあればカーソルに追加
        if (list.size() > 0) {
            // Counted once per query that has at least one match, not once per row.
            TrackingWrapper.trackActionGlobalSearchHit(getContext(), searchword);
            for (GlobalSearchData data : list) {
                // リンク先生成
                String intentencode = StringUtil.urlEncode(data.getIntent());
                String linkencode = StringUtil.urlEncode(data.getLink());
                String compIntentencode = StringUtil.urlEncode(data.getCompIntent());
                // The search word, link, intent and comp_intent are URL-encoded, so a word
                // containing &, = or # does not change how the activity reads the parameters.
                addRow(cursor, data.getTitle(),
                        searchword,
                        data.getBanner(),
                        "search", //$NON-NLS-1$
                        year,
                        Intent.ACTION_SEARCH,
                        GLOBAL_SEARCH_URI + "?query=" + StringUtil.urlEncode(searchword) + "&link=" + linkencode
                                + "&intent=" + intentencode + "&comp_intent=" + compIntentencode + "&id=" + data.getId());
            }
        }
        return cursor;
    }

    private MatrixCursor createMatrixCursor() {
        // Column order must match the positional values addRow passes.
        return new MatrixCursor(new String[]{
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_QUERY,
                SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
                SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
                SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
                SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA
        });
    }

    private void addRow(final MatrixCursor cursor,
                        final String text1,
                        final String text2,
                        final String imageUrl,
                        final String contentType,
                        final int productionYear,
                        final String action,
                        final String data) {
        // Values are positional; productionYear is boxed to an Integer for the year column.
        cursor.addRow(new Object[]{
                text1,
                text2,
                imageUrl,
                contentType,
                productionYear,
                action,
                data});
    }

    private List<GlobalSearchData> searchSuggestions(String searchword) {
        // loadSearchData returns null when there is no usable data, which leaves the result list
        // empty.
        List<GlobalSearchData> list = loadSearchData();
        List<GlobalSearchData> result = new ArrayList<GlobalSearchData>();

        // 小文字化
        searchword = StringUtil.convertToLowerCase(searchword);
        // Leading whitespace is trimmed first, so it gives no empty token that matches every key.
        String search[] = searchword.trim().split("[\\s]+");		//$NON-NLS-1$
        // リストの検索キーのいずれかに、検索キーワードのいずれかが含まれていれば検索結果に追加
        if (list != null) {
            // The label jumps to the next item after its first match, so each item is added at
            // most once and results keep the saved order.
            nextData:
            for (GlobalSearchData data : list) {
                for (int j = 0; j < data.getSearchKeys().length; j++) {
                    for (int i = 0; i < search.length; i++) {
                        // An item matches if any key contains any token directly or after both
                        // sides go through hiraganaToKatakana; for the query "abc xyz" (two
                        // tokens), a key "xyzzy" matches on the second token. An empty or
                        // all-space query becomes the single token "", which indexOf finds at
                        // position 0 in every key.
                        if (data.getSearchKeys()[j].indexOf(search[i]) != -1
                                || StringUtil.hiraganaToKatakana(data.getSearchKeys()[j]).indexOf(StringUtil.hiraganaToKatakana(search[i])) != -1) {
                            result.add(data);
                            continue nextData;
                        }
                    }
                }
            }
        }
        return result;
    }

    // サジェストデータを読み込みJSONオブジェクトからリストに変換して返す
    private List<GlobalSearchData> loadSearchData() {
        // Same stored data that GlobalSearchService saves after download and GlobalSearchActivity
        // checks targets against.
        String jsonString = ActivityUtil.getGlobalSearchData(getContext());
        JSONObject json;
        JSONArray jsonArray;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                json = new JSONObject(jsonString);
                // A missing or null itemList yields null, treated by the caller as no items.
                if (json.isNull("itemList")) {
                    return null;
                } else {
                    // ルート
                    jsonArray = json.getJSONArray("itemList");
                }
                List<GlobalSearchData> list = new ArrayList<GlobalSearchData>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each item has its own try, so one item lacking any of the seven fields is
                    // skipped while the rest still load.
                    try {
                        GlobalSearchData data = new GlobalSearchData();
                        data.setId(jsonArray.getJSONObject(i).getString("id"));
                        data.setBanner(jsonArray.getJSONObject(i).getString("banner"));
                        data.setLink(jsonArray.getJSONObject(i).getString("link"));
                        data.setIntent(jsonArray.getJSONObject(i).getString("intent"));
                        // The JSON field intent2 is stored as the comp intent.
                        data.setCompIntent(jsonArray.getJSONObject(i).getString("intent2"));
                        data.setTitle(jsonArray.getJSONObject(i).getString("title"));
                        data.setSearchKey(jsonArray.getJSONObject(i).getString("searchkey"));

                        // 必要なデータがある物だけ追加する
                        if ((!TextUtils.isEmpty(data.getIntent()) || !TextUtils.isEmpty(data.getLink()))) {
                            if (!TextUtils.isEmpty(data.getTitle().trim())) {
                                list.add(data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return list;
            } catch (Exception e1) {
                // If the whole string fails to parse, the method falls through to return null.
                e1.printStackTrace();
            }
        }
        return null;
    }

    private void stackSearchWord(String word) {
        // The word is URL-encoded so spaces or & in it stay within the single q parameter.
        String param = "?q=" + StringUtil.urlEncode(word);
        Request request = createMyBraviaGetRequest(Config.PROJECT_STAGE.getUrlGlobalSearchLog() + param);
        // enqueue runs the request on OkHttp's threads, so suggestions are returned without
        // waiting; failures are ignored.
        getMyBraviaClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response releases its connection; the body is never read.
                response.close();
            }
        });
    }

    private OkHttpClient getMyBraviaClient() {
        // A new client is built for each log call, with a 30-second read timeout and 40-second
        // write and connect timeouts.
        return new OkHttpClient().newBuilder()
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(40000L, TimeUnit.MILLISECONDS)
                .connectTimeout(40000L, TimeUnit.MILLISECONDS)
                .build();
    }

    private Request createMyBraviaGetRequest(String url) {
        // The request sends the WebView's User-Agent string instead of OkHttp's default.
        String webViewUserAgent = ActivityUtil.getWebViewUserAgent(getContext());
        return new Request.Builder()
                .url(url)
                .header("User-Agent", webViewUserAgent)
                .get()
                .build();
    }
}
