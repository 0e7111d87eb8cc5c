/*
 * Exercises global search. A queued job downloads the item list from SEARCH_DATA and stores it.
 * The content provider turns a typed word into suggestion rows from the stored list and logs each
 * word to the server. GlobalSearchActivity opens MainActivity for a chosen suggestion whose link
 * is in the list. The list is put in place either by running the job or directly with
 * ActivityUtil.setGlobalSearchData.
 */
package jp.draratro.mybravia.globalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.TestHost;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;
import standin.SystemStandIn;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {
    private static final String SEARCH_DATA = "http://gs.tvhome.example/GlobalSearchInfoConfig.json";
    /**
     * Both items carry the key news, but g2 has an empty link; the queries below find only g1, so
     * an item without a link yields no row.
     */
    private static final String ITEMS = "{\"itemList\":["
            + "{\"id\":\"g1\",\"banner\":\"https://tvhome.example/img/news.png\",\"link\":\"https://tvhome.example/news/\","
            + "\"intent\":\"\",\"intent2\":\"\",\"title\":\"News\",\"searchkey\":\"news,ニュース\"},"
            + "{\"id\":\"g2\",\"banner\":\"b\",\"link\":\"\",\"intent\":\"\",\"intent2\":\"\",\"title\":\"No target\",\"searchkey\":\"news\"}]}";

    @Rule
    public TestHost host = new TestHost();

    private Cursor suggest(String word) {
        Uri uri = Uri.parse("content://" + GlobalSearchContentProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The word is passed as the single selection argument behind the " ?" placeholder.
        return host.context.getContentResolver().query(uri, null, " ?", new String[]{word}, null);
    }

    @Test
    public void theJobKeepsTheItemListAndA404KeepsTheOldOne() throws Exception {
        host.server.serve(SEARCH_DATA, ITEMS);
        MBIntentWrapper.enqueueWork(host.context, MBIntentWrapper.getGlobalSearchServiceIntent(host.context));
        SystemStandIn.runJobs();
        assertNotNull("the list is kept when the job ends", ActivityUtil.getGlobalSearchData(host.context));
        // The download request carries a version query.
        assertEquals(1, host.server.exchanges(SEARCH_DATA + "?version=").size());

        // Deleting the served file makes the server answer 404 for SEARCH_DATA; the second job
        // still makes its request, but the stored list keeps g1.
        new java.io.File(host.server.dataDir(), "gs.tvhome.example/GlobalSearchInfoConfig.json").delete();
        MBIntentWrapper.enqueueWork(host.context, MBIntentWrapper.getGlobalSearchServiceIntent(host.context));
        SystemStandIn.runJobs();
        assertEquals(2, host.server.exchanges(SEARCH_DATA).size());
        assertTrue(ActivityUtil.getGlobalSearchData(host.context).contains("\"g1\""));
    }

    @Test
    public void suggestionsMatchKeysInLowerCaseAndKatakanaAndLogTheWord() throws Exception {
        ActivityUtil.setGlobalSearchData(host.context, ITEMS);
        // The hiragana word finds g1, whose keys hold the katakana form.
        try (Cursor cursor = suggest("にゅーす")) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("News", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            assertEquals("https://tvhome.example/img/news.png", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE)));
            // The production-year column is filled with the current year.
            assertEquals(Calendar.getInstance().get(Calendar.YEAR), cursor.getInt(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR)));
            assertEquals(Intent.ACTION_SEARCH, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)));
            // The intent data carries the typed word, the item's link and its id as
            // percent-encoded query values, with the empty intent fields left empty.
            assertEquals("mybravia://GlobalSearch/?query=%E3%81%AB%E3%82%85%E3%83%BC%E3%81%99&link=https%3A%2F%2Ftvhome.example%2Fnews%2F&intent=&comp_intent=&id=g1",
                    cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        }
        // Upper-case input matches the lower-case key.
        try (Cursor cursor = suggest("NEWS")) {
            assertEquals(1, cursor.getCount());
        }
        try (Cursor cursor = suggest("film")) {
            assertEquals(0, cursor.getCount());
        }
        // Each of the three words, including the one with no match, is logged to the gslog
        // endpoint off the main thread, so the count is polled.
        host.await(() -> host.server.exchanges("http://gslog.tvhome.example/do.html?q=").size() == 3);
    }

    @Test
    public void aChosenSuggestionOpensItsListedTargetOnly() {
        ActivityUtil.setGlobalSearchData(host.context, ITEMS);
        // The link in the chosen intent equals item g1's link, so MainActivity starts with that
        // link as its data and GlobalSearchActivity finishes right after create.
        Intent chosen = new Intent(Intent.ACTION_SEARCH, Uri.parse(
                "mybravia://GlobalSearch/?query=news&link=https%3A%2F%2Ftvhome.example%2Fnews%2F&intent=&comp_intent=&id=g1"));
        ActivityController<GlobalSearchActivity> controller = Robolectric.buildActivity(GlobalSearchActivity.class, chosen).create();
        assertTrue(controller.get().isFinishing());
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://tvhome.example/news/", started.getDataString());

        // A link that is not in the stored list starts nothing, though the activity still
        // finishes.
        Intent unknown = new Intent(Intent.ACTION_SEARCH, Uri.parse(
                "mybravia://GlobalSearch/?query=news&link=https%3A%2F%2Fevil.example%2F&intent=&comp_intent=&id=g1"));
        assertTrue(Robolectric.buildActivity(GlobalSearchActivity.class, unknown).create().get().isFinishing());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
