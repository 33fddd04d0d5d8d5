/*
 * Covers search, suggestions, saved sessions and differences on the sample key "main", starting
 * each screen from the intent the app itself sends. Setup runs AsyncTasks inline and sends Rx IO
 * and computation work to trampoline, so idling the main looper is enough to see results. Static
 * helpers read the next started intent and build that activity, answer dialogs by tag, save and
 * open history sessions, and lay out lists so their rows can be read. The last part calls
 * SearchPresenter, the engine's history and the differences screen directly to check their rules
 * without the UI.
 */
package com.belbeza.lucid.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.belbeza.lucid.mobile.app.DetailScreensTest.link;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.input.util.NumericInputParser;
import app.keys.mobile.base.logic.support.AppPreferences;
import app.keyselect.KeySelector;
import app.keyselect.history.History;
import app.resources.KeysApplication;
import app.search.SearchPresenter;
import app.search.model.SearchResult;
import app.search.model.SearchResults;
import app.search.model.TermMatch;
import app.search.model.TermResult;
import app.tasks.DifferencesTask;
import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.R;
import com.belbeza.lucid.mobile.app.database.DatabaseManager;
import com.belbeza.lucid.mobile.app.views.menu.MenuFragment;
import com.belbeza.lucid.mobile.app.views.intro.IntroHomeActivity;
import com.belbeza.lucid.mobile.app.views.search.SearchActivity;
import com.belbeza.lucid.mobile.core.model.SearchIndex;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Search, suggestions, saved sessions and differences on the sample key "main", each started the
 * way the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    private Context context;

    @Before
    public void initKey() {
        // Runs AsyncTasks such as DifferencesTask inline; their results are still posted to the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Computation work runs in place too, so search results are computed before idle()
        // delivers them.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        context = RuntimeEnvironment.getApplication();
        // Initialised again before each test, so every test starts with no selection.
        KeysApplication.getInstance().initDefaultKey();
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
        RxJavaPlugins.reset();
        // Clears flags such as hide_differences_message, so each test sees the prompts afresh.
        AppPreferences.getInstance().preferences.edit().clear().commit();
    }

    static void idle() {
        // Runs every task due at the current looper time without advancing the clock, so work
        // posted with a delay stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The presenter's Rx work runs in place; its result is delivered on the main looper. */
    static RecyclerView awaitResults(SearchActivity search) {
        idle();
        // The adapter holds a query only after the presenter's result has been delivered, so a
        // query with no results still passes. Its header row then reads "0 results".
        assertTrue("no search results", search.searchResultsAdapter.hasSearchQuery());
        return layout(search.mRecyclerView);
    }

    static RecyclerView layout(RecyclerView list) {
        // A 1080 by 5000 px box makes the list bind enough rows for
        // findViewHolderForAdapterPosition to find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static MainActivity startMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /**
     * Removes the next started intent from the queue and checks its target before building the
     * activity from it, so extras reach the new activity as the app sent them.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void clickDialog(FragmentActivity activity, String tag, int button) {
        // The first idle commits a dialog that was just shown; the second delivers the button's
        // click handling.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void searchLinkOpensSearchWhereAQueryListsRankedResultsThatOpenTheEntity() throws Exception {
        IntroHomeActivity home = Robolectric.buildActivity(IntroHomeActivity.class,
                new Intent(context, IntroHomeActivity.class)).setup().get();
        // The intro page's "Search the key" link is handled in-app, as handleUrl's true result
        // shows, and starts SearchActivity after a short delay.
        assertTrue(home.handleUrl(null, link("intro/home.html", "Search the key")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ActivityController<SearchActivity> controller = next(home, SearchActivity.class);
        SearchActivity search = controller.get();

        search.mSearchView.setQuery("pond snail", true);
        // Row 0 is the header and the results follow in rank order, so 2 results give 3 items.
        RecyclerView list = awaitResults(search);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Results for “pond snail”", text(header, R.id.search_term));
        assertEquals("2 results", text(header, R.id.results_count));
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1. Pond snails", text(first, R.id.item_name));
        assertEquals("2. Great pond snail", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.item_name));
        assertEquals(3, list.getAdapter().getItemCount());

        first.performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(EntityPagerActivity.class.getName(), open.getComponent().getClassName());
        // The clicked result opens the pager at entity 1 and passes the query, which the fact
        // sheet uses to mark the matches.
        assertEquals(1, open.getIntExtra("_item_id", 0));
        assertEquals("pond snail", open.getStringExtra("_search_query"));
        // the fact sheet marks the words with the $ and mark() that it loads itself
        EntityPagerActivity pager = Robolectric.buildActivity(EntityPagerActivity.class, open).setup().get();
        idle();
        WebView sheet = ((EntityFragment) pager.pagerAdapter.currentFragment).mWebView;
        String url = shadowOf(sheet).getLastLoadedUrl();
        // The shadow WebView loads no page, so onPageFinished is called by hand; that call sends
        // the mark script.
        shadowOf(sheet).getWebViewClient().onPageFinished(sheet, url);
        assertTrue(shadowOf(sheet).getLastEvaluatedJavascript().startsWith("$('.content').mark('pond snail'"));
        // Reads the loaded page from the app's assets, checks it has the content div the script
        // targets, and checks that each script it names resolves to an asset that opens.
        String html = new String(context.getAssets().open(url.substring(22)).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("<div class=\"content\">"));
        Matcher script = Pattern.compile("<script src=\"([^\"]*)\"").matcher(html);
        List<String> scripts = new ArrayList<>();
        while (script.find()) scripts.add(URI.create(url).resolve(script.group(1)).getPath().substring(15));
        assertEquals(Arrays.asList("resources/assets/js/jquery.min.js", "resources/assets/js/jquery.mark.min.js"), scripts);
        for (String path : scripts) context.getAssets().open(path).close();

        // options menu: "match all words" off re-runs the query with any word
        search.mOptionsButton.performClick();
        idle();
        MenuFragment menu = (MenuFragment) search.getSupportFragmentManager().findFragmentByTag("_bottom_menu");
        // Row 1 of the options menu turns off "match all words". The query runs again and gives 4
        // results and a header.
        layout(menu.recyclerView).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(5, awaitResults(search).getAdapter().getItemCount());
        // kept on rotation; with a selection only the remaining entities are searched
        KeysApplication.getInstance().getKeySelector().selectState(5);
        // After recreation the option is still off. With state 5 selected, only one remaining
        // entity matches.
        search = controller.recreate().get();
        assertFalse(search.matchAllWords);
        list = awaitResults(search);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1. Pond skater", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.item_name));

        // a query of skip words only says so
        search.mSearchView.setQuery("of the", true);
        list = awaitResults(search);
        header = list.findViewHolderForAdapterPosition(0).itemView;
        // A query made only of skip words lists them in order and shows a single "No results" row.
        assertEquals("Skipped: of, the", text(header, R.id.skipped_words));
        assertEquals("0 results", text(header, R.id.results_count));
        assertEquals("No results", ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());
    }

    @Test
    public void theQueryFieldTakesTextWithCapitalisedWords() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(context, SearchActivity.class).putExtra("_on_start", true)).setup().get();
        EditText field = search.mSearchView.findViewById(androidx.appcompat.R.id.search_src_text);
        // The query field takes plain text and capitalises each word.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, field.getInputType());
    }

    @Test
    public void anOptionRowReusedForAnotherOptionReportsNoSelection() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(context, SearchActivity.class).putExtra("_on_start", true)).setup().get();
        search.mOptionsButton.performClick();
        idle();
        MenuFragment menu = (MenuFragment) search.getSupportFragmentManager().findFragmentByTag("_bottom_menu");
        RecyclerView.ViewHolder row = layout(menu.recyclerView).findViewHolderForAdapterPosition(1);
        row.itemView.performClick(); // "match all words" off
        List<Integer> selected = new ArrayList<>();
        menu.listener = (position, item) -> selected.add(position);
        menu.adapter.bindViewHolder(row, 2); // as RecyclerView rebinds it to "sort by result count", which is on
        assertEquals(Collections.emptyList(), selected);
    }

    @Test
    public void suggestionsOfferIndexWordsAndPickingOneRunsThatSearch() throws Exception {
        Intent intent = new Intent(context, SearchActivity.class).putExtra("_on_start", true);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        // Robolectric's SearchManager has no searchable infos: read the manifest's one as the framework does
        SearchableInfo info = ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ClassParameter.from(Context.class, context), ClassParameter.from(XmlPullParser.class, context.getResources().getXml(R.xml.searchable)),
                ClassParameter.from(ComponentName.class, controller.get().getComponentName()));
        // Reads the suggest authority from the manifest's searchable, so the query below reaches
        // the same provider the SearchView would.
        assertEquals(context.getString(R.string.search_authority), info.getSuggestAuthority());

        // Asks the provider for suggestions for the prefix "sna"; it returns "Snail" and "Snails",
        // and the first row's intent data is kept as the pick.
        Uri uri = Uri.parse("content://" + info.getSuggestAuthority() + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/sna");
        List<String> words = new ArrayList<>();
        String picked = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                words.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
                if (picked == null) picked = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
            }
        }
        assertEquals(2, words.size());
        assertTrue(words.contains("Snail") && words.contains("Snails"));

        // the SearchView sends the searchable's suggest action with the row's data
        Intent pick = new Intent(info.getSuggestIntentAction()).setData(Uri.parse(picked))
                .setComponent(info.getSearchActivity());
        // delivered to the singleTop activity as the framework does: paused, new intent, resumed
        controller.pause().newIntent(pick).resume();
        RecyclerView list = awaitResults(controller.get());
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        // The picked word is searched and shown capitalised in the header.
        assertEquals("Results for “" + AppUtils.capitalize(picked) + "”", text(header, R.id.search_term));
    }

    static HistoryActivity openHistory(MainActivity main) {
        main.doHistory();
        // doHistory starts HistoryActivity, which next() builds from that intent.
        return next(main, HistoryActivity.class).get();
    }

    static void saveSession(HistoryActivity history, String name) {
        shadowOf(history).clickMenuItem(R.id.action_save_session);
        idle();
        // The name dialog only exists after the menu item has been clicked and the looper idled.
        DialogFragment input = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("_input_dialog");
        ((EditText) input.getDialog().findViewById(android.R.id.edit)).setText(name);
        clickDialog(history, "_input_dialog", AlertDialog.BUTTON_POSITIVE);
        // saved sessions are named by their time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String row(ListView list, int position, int id) {
        // Builds the row with no recycled view, so any position can be read.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void saveSessionAsksForANameAndWritesTheEngineHistoryAsJson() throws Exception {
        MainActivity main = startMain();
        HistoryActivity history = openHistory(main);
        // an empty selection is confirmed first
        shadowOf(history).clickMenuItem(R.id.action_save_session);
        clickDialog(history, "_confirm_dialog", AlertDialog.BUTTON_POSITIVE);
        clickDialog(history, "_input_dialog", AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        KeysApplication.getInstance().getKeySelector().selectState(4);
        saveSession(history, "Shelled");

        // Each save writes its own history_pond_ file, so there are two here, and the list shows
        // the newest first.
        File[] files = history.getFilesDir().listFiles((dir, name) -> name.startsWith("history_pond_"));
        assertEquals(2, files.length);
        ListView list = history.listView;
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Shelled", row(list, 0, R.id.name_text_view));
        assertEquals("Untitled", row(list, 1, R.id.name_text_view));
        History saved = (History) list.getAdapter().getItem(0);
        // The file is named from the session's timestamp and holds its name, version 1 and one
        // entry of type 1 for state 4.
        String json = new String(Files.readAllBytes(new File(history.getFilesDir(), "history_pond_" + saved.timestamp + ".json").toPath()), "utf-8");
        assertTrue(json, json.contains("\"name\":\"Shelled\"") && json.contains("\"version\":1")
                && json.contains("\"entries\":[{\"type\":1,\"id\":4}]"));
    }

    @Test
    public void restoreSessionReplaysItInTheEngineAndTellsTheMainScreen() throws Exception {
        MainActivity main = startMain();
        KeySelector engine = KeysApplication.getInstance().getKeySelector();
        engine.selectState(5);
        engine.selectFeature(5, NumericInputParser.parseInput("12"));
        // Takes a snapshot of a state selection plus a numeric input for feature 5. The state is
        // then changed, so the restore can be seen to bring back exactly this snapshot.
        String state = engineState(engine);
        HistoryActivity history = openHistory(main);
        saveSession(history, "Small");
        engine.unselectState(5);
        engine.selectState(4);
        assertFalse(state.equals(engineState(engine)));

        // Tapping a saved session asks before replacing the current selection; confirming replays
        // it and reports the new remaining count.
        history.listView.performItemClick(null, 0, 0);
        clickDialog(history, "_confirm_dialog", AlertDialog.BUTTON_POSITIVE);
        assertEquals(state, engineState(engine));
        assertEquals("Session restored, " + engine.countMatchingEntities() + " remaining",
                ((TextView) history.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        history.onBackPressed();
        Intent result = shadowOf(history).getResultIntent();
        // Back returns a result flag so the main screen can refresh after the restore.
        assertTrue(result.getBooleanExtra("_restored_session", false));
    }

    static String engineState(KeySelector engine) {
        // Combines selected states, selected features, feature 5's input, matching ids and their
        // count into one string; two equal strings mean these all match.
        return engine.getSelectedStateIds() + " " + engine.getSelectedFeatureIds() + " " + engine.getFeatureInput(5)
                + " " + engine.getMatchingEntityIds() + " " + engine.countMatchingEntities();
    }

    @Test
    public void sessionsOfAnOlderKeyVersionAreRemovedOnConfirmAndATrashTapDeletesOne() throws Exception {
        MainActivity main = startMain();
        File old = new File(context.getFilesDir(), "history_pond_1000.json");
        try (FileOutputStream out = new FileOutputStream(old)) {
            // A session saved with version 0 is older than the key; opening history asks, and
            // confirming deletes the file.
            out.write("{\"name\":\"old\",\"timestamp\":1000,\"version\":0,\"entries\":[{\"type\":1,\"id\":4}]}".getBytes("utf-8"));
        }
        HistoryActivity history = openHistory(main);
        clickDialog(history, "_confirm_dialog", AlertDialog.BUTTON_POSITIVE);
        assertFalse(old.exists());
        assertEquals(0, history.listView.getAdapter().getCount());

        KeysApplication.getInstance().getKeySelector().selectState(4);
        saveSession(history, "Kept");
        assertEquals(1, history.listView.getAdapter().getCount());
        // The trash icon deletes a session once confirmed, removing its row and its file.
        history.listView.getAdapter().getView(0, null, history.listView).findViewById(R.id.trash_icon).performClick();
        clickDialog(history, "_confirm_dialog", AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, history.listView.getAdapter().getCount());
        assertEquals(0, context.getFilesDir().listFiles((dir, name) -> name.startsWith("history_")).length);
    }

    @Test
    public void aSessionFileThatCannotBeReadIsLeftOutOfTheList() throws Exception {
        MainActivity main = startMain();
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "history_pond_1000.json"))) {
            // A file cut off mid-JSON cannot be read, so the list skips it instead of failing.
            out.write("{\"name\":".getBytes("utf-8"));
        }
        HistoryActivity history = openHistory(main);
        assertEquals(0, history.listView.getAdapter().getCount());
    }

    @Test
    public void differencesPromptOnceThenListTheFeaturesThatTellTheChosenEntitiesApart() throws Exception {
        MainActivity main = startMain();
        new DifferencesTask(main).execute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        DifferencesListActivity choose = next(main, DifferencesListActivity.class).get();
        // help prompt, "don't show again" ticked
        idle();
        DialogFragment prompt = (DialogFragment) choose.getSupportFragmentManager().findFragmentByTag("_prompt_dialog");
        ((CheckBox) prompt.getDialog().findViewById(R.id.check_box)).setChecked(true);
        clickDialog(choose, "_prompt_dialog", AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("hide_differences_message", false));

        ListView list = choose.listView;
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Ramshorn snail", row(list, 1, R.id.item_name));
        assertEquals("Leech", row(list, 6, R.id.item_name));
        // Each tap toggles an entity; the Calculate button counts the 2 chosen.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        list.performItemClick(null, 6, list.getAdapter().getItemId(6));
        assertEquals("Calculate (2)", choose.calculateButton.getText().toString());
        choose.calculateButton.performClick();
        idle();

        Intent intent = shadowOf(choose).getNextStartedActivity();
        assertEquals(DifferencesActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the chosen entity ids and the features that tell them apart; the
        // spinner lists those features by name.
        assertEquals(Arrays.asList(3, 8), intent.getIntegerArrayListExtra("_entities"));
        assertEquals(Arrays.asList(3, 5), intent.getIntegerArrayListExtra("_features"));
        DifferencesActivity show = Robolectric.buildActivity(DifferencesActivity.class, intent).setup().get();
        Spinner spinner = show.findViewById(R.id.input_features);
        assertEquals("Shell", spinner.getAdapter().getItem(0));
        assertEquals("Leech (<i>Erpobdella octoculata</i>)</strong>&#58;</span><br/><span style='padding-left:1em;'>Absent</span>",
                shownFor(show, "Leech"));
    }

    /** The differences page's text for one entity. */
    static String shownFor(DifferencesActivity show, String entity) {
        idle();
        // Takes the HTML last loaded into the differences WebView and cuts it from the entity's
        // first occurrence to the next closing paragraph tag. An entity name that is not there
        // makes substring throw.
        String html = shadowOf((WebView) show.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        return html.substring(html.indexOf(entity), html.indexOf("</p>", html.indexOf(entity)));
    }

    // ---- rules ----

    static List<Integer> search(String query, boolean allWords, List<String> skipped) {
        // Runs the presenter's search in the calling thread. The words it reports are appended to
        // the caller's list, so that list grows across calls that share it.
        SearchResults found = new SearchPresenter().runSearch(new TermResult(query, new TermMatch(allWords, false, true)));
        skipped.addAll(found.words);
        List<Integer> ids = new ArrayList<>();
        for (SearchResult result : found.results) ids.add(result.entityId);
        return ids;
    }

    @Test
    public void termsMatchAllWordsAnyWordNotAnExcludedWordAndSkipWordsAreSkipped() {
        // all words and any word as the search job shows them; here with an excluded word
        List<String> skipped = new ArrayList<>();
        // A word with a leading minus excludes entities that match it, whatever its position and
        // under either word rule.
        assertEquals(Arrays.asList(3), search("snail -pond", true, skipped));
        assertEquals(Arrays.asList(3), search("-pond snail", false, skipped));
        assertTrue(skipped.isEmpty());
        // "the" and "a" are skipped and reported in query order, so only "snail" is searched.
        assertEquals(Arrays.asList(1, 2, 3), search("the snail a", true, skipped));
        assertEquals(Arrays.asList("the", "a"), skipped);

        // an index row without a word matches nothing and stops no search
        SearchPresenter presenter = new SearchPresenter();
        presenter.indexes = presenter.loadIndexes();
        // An empty index row at the front neither matches nor stops the search from reading the
        // rows after it.
        presenter.indexes.add(0, new SearchIndex());
        assertEquals(3, presenter.runSearch(new TermResult("snail", new TermMatch(true, false, true))).results.size());
    }

    @Test
    public void aSessionFileReplaysToTheSameEngineStateAndOldFilesStillRead() {
        KeySelector engine = KeysApplication.getInstance().getKeySelector();
        engine.selectState(4);
        engine.selectFeature(5, NumericInputParser.parseInput("12"));
        engine.selectState(6);
        // Selecting then unselecting state 6 is recorded in the history, and replaying it must
        // still end in the same state.
        engine.unselectState(6);
        String state = engineState(engine);
        // A round trip through JSON, a restart and a replay must give the same engine state.
        History session = app.input.util.AppUtils.fromJson(app.input.util.AppUtils.toJson(engine.copyHistory()));
        engine.restart();
        engine.replayHistory(session);
        assertEquals(state, engineState(engine));

        // a file written before sessions carried a name and version: never old, still replays
        History old = app.input.util.AppUtils.fromJson("{\"timestamp\":1700000000000,\"entries\":[{\"type\":3,\"id\":5,\"value\":\"12\"},{\"type\":1,\"id\":4}]}");
        // A file without a version reads as version -1 and still replays both its entries.
        assertEquals(-1, old.version);
        engine.replayHistory(old);
        assertEquals(Collections.singleton(4), engine.getSelectedStateIds());
        assertEquals(NumericInputParser.parseInput("12").toString(), engine.getFeatureInput(5).toString());
    }

    @Test
    public void differencesNameAFeatureThroughItsGroupsUpToAGroupNumberedZero() {
        SQLiteDatabase db = KeysApplication.getInstance().getDatabase().getWritableDatabase();
        // Feature 1's group is set to 0 and feature 5's list name is removed, so the name is built
        // from its group path and stops at the group numbered 0.
        db.execSQL("UPDATE feature SET group_id = 0 WHERE _id = 1"); // a key that numbers "no group" 0
        db.execSQL("UPDATE feature SET list_name = NULL WHERE _id = 5");
        try {
            Intent intent = new Intent(context, DifferencesActivity.class)
                    .putIntegerArrayListExtra("_entities", new ArrayList<>(Arrays.asList(3, 8)))
                    .putIntegerArrayListExtra("_features", new ArrayList<>(Arrays.asList(5)));
            DifferencesActivity show = Robolectric.buildActivity(DifferencesActivity.class, intent).setup().get();
            assertEquals("Body > Body length", ((Spinner) show.findViewById(R.id.input_features)).getAdapter().getItem(0));
        } finally {
            DatabaseManager.closeHelper("main"); // the next test copies the key's database afresh
        }
    }

    @Test
    public void differencesCoverMultistateAndNumericFeaturesAndNoneForAlikeEntities() {
        KeySelector engine = KeysApplication.getInstance().getKeySelector();
        // both snails: same shell, body lengths both scored as ranges
        assertTrue(engine.getDifferences(new HashSet<>(Arrays.asList(2, 3))).isEmpty());

        Intent intent = new Intent(context, DifferencesActivity.class)
                .putIntegerArrayListExtra("_entities", new ArrayList<>(Arrays.asList(3, 8)))
                .putIntegerArrayListExtra("_features", new ArrayList<>(Arrays.asList(3, 5)));
        DifferencesActivity show = Robolectric.buildActivity(DifferencesActivity.class, intent).setup().get();
        ((Spinner) show.findViewById(R.id.input_features)).setSelection(1);
        assertTrue(shownFor(show, "Ramshorn").endsWith(">(8.0-)10.0-25.0(-30.0) mm</span>"));
        assertTrue(shownFor(show, "Leech").endsWith(">(?)</span>"));
    }
}
