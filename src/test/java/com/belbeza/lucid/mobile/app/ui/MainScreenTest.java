/*
 * Drives MainActivity on the sample key through clicks and menu items, then checks the title,
 * drawer rows, snackbar text, dialogs and started intents. Before each test, Rx IO work and
 * AsyncTasks are made to run inline, so any work a click starts has landed once the main looper is
 * settled. The helpers lay out a RecyclerView with no window so they can read each row's visible
 * text, find a row by that text and click it or a view inside it. After each test, the activity is
 * destroyed, the Rx hooks and AsyncTask executor are reset, the "main" database helper is closed
 * and preferences are cleared, so no state carries into the next test.
 */
package com.belbeza.lucid.mobile.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.features.presenter.FeatureListPresenter;
import app.keyselect.KeySelector;
import app.resources.Id;
import app.resources.KeysApplication;
import app.keys.mobile.base.logic.support.AppPreferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belbeza.lucid.mobile.app.database.DatabaseManager;
import com.belbeza.lucid.mobile.app.views.entities.remaining.RemainingFragment;
import com.belbeza.lucid.mobile.app.views.features.available.AvailableFragment;
import com.belbeza.lucid.mobile.app.views.features.selections.SelectionsFragment;
import com.belbeza.lucid.mobile.app.views.menu.MenuFragment;
import com.belbeza.lucid.mobile.app.views.subsets.SubsetsActivity;
import com.google.android.material.snackbar.Snackbar;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's jobs on the sample key, driven through MainActivity as the app opens it after
 * the key "main" is initialised: clicks on its views, then what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept beside the activity so close can drive the activity's lifecycle down to destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void open() {
        // Replaces the IO scheduler with trampoline, so work subscribed on Schedulers.io() runs on
        // the calling thread instead of a pool the test cannot wait for.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // AsyncTask background work runs inline on this executor; its onPostExecute still goes
        // through the paused main looper, which settle drains.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Runs before the activity is built, so MainActivity opens on a key that is already
        // initialised.
        KeysApplication.getInstance().initDefaultKey();
        // setup() takes the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        main = controller.get();
        // Lets the work posted during startup finish before any test reads titles or lists.
        settle();
    }

    @After
    public void close() {
        // Takes the activity down before the plugins and executor are reset, so callbacks fired
        // during destroy still see the test's schedulers.
        controller.pause().stop().destroy();
        ShadowPausedAsyncTask.reset();
        RxJavaPlugins.reset();
        // Closes the database helper held for key "main", so the next test does not reuse this
        // test's open connection and changes.
        DatabaseManager.closeHelper("main");
        // commit() writes synchronously, so cleared flags such as hide_find_best_message are
        // already gone when the next test starts.
        AppPreferences.getInstance().preferences.edit().clear().commit();
    }

    /**
     * Advances the paused main looper four times by 250 ms, one second in all. Each step runs what
     * is due by then, so work posted with a short delay while an earlier step ran is also run.
     */
    private static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static KeySelector engine() {
        return KeysApplication.getInstance().getKeySelector();
    }

    /**
     * Searches only the activity's top-level fragments, which include the pager's pages, and
     * returns the first of the given type. The test fails if no fragment of that type is found.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Collects, depth first, the text of every visible TextView. An invisible or gone TextView is
     * skipped, but a ViewGroup is walked whatever its visibility, and a TextView is never
     * descended into.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The texts of the list's rows, one string per row. */
    private static List<String> rows(RecyclerView list) {
        // With no window, the list creates no children until it is measured and laid out. A fixed
        // 480 by 4000 px box makes it bind every row that fits, and rows beyond that height are
        // not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        // The texts of one row are joined with "|", so a drawer row with a label and a count reads
        // "Features available|3".
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join("|", texts(list.getChildAt(i), new ArrayList<>())));
        return rows;
    }

    /**
     * Matches by substring and returns the first row that matches, so a search text must be
     * distinct enough to avoid an earlier row that contains it.
     */
    private static View row(RecyclerView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + rows);
    }

    private static void click(View view) {
        // performClick() returns true only when a click listener ran, so a view with no handler
        // fails the test here instead of silently doing nothing.
        assertTrue(view.performClick());
        settle();
    }

    /**
     * Lays out the list first, then returns the first view with the id, taking rows in their shown
     * order.
     */
    private static View inList(RecyclerView list, int id) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) return view;
        }
        throw new AssertionError("no view " + id);
    }

    private RecyclerView available() {
        return page(AvailableFragment.class).mRecyclerView;
    }

    /** Opens the Body group and expands the feature row, as the user does. */
    private void expand(String group, String feature) {
        if (group != null) click(row(available(), group));
        click(row(available(), feature));
    }

    private void selectState(String group, String feature, String state) {
        expand(group, feature);
        click(row(available(), state).findViewById(Id.check_box));
    }

    private static String status() {
        Snackbar snackbar = app.snackbar.SnackbarHelper.getSnackbar();
        // Returns null when no snackbar is held, and otherwise its visible texts joined like a
        // row, for example "Key restarted, 7 remaining".
        return snackbar == null ? null : String.join("|", texts(snackbar.getView(), new ArrayList<>()));
    }

    private String title() {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    /** Draws the drawer's frames until its slide ends. */
    private static void slide(DrawerLayout drawer) {
        // Forty 25 ms frames, one second in all. Calling computeScroll() each frame advances the
        // drawer's settle animation, which otherwise moves only when the drawer is drawn.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            drawer.computeScroll();
        }
    }

    private String drawerRow(int position) {
        ListView drawer = main.findViewById(Id.left_drawer);
        // Builds the row from the adapter with no recycled view, so it works for any position
        // whether or not the ListView has laid it out.
        return String.join("|", texts(drawer.getAdapter().getView(position, null, drawer), new ArrayList<>()));
    }

    private void clickDrawerRow(String label) {
        ListView list = main.findViewById(Id.left_drawer);
        // Matches the whole row text exactly. It passes a null view and the position as the id,
        // which is enough for the drawer's item click handling here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (drawerRow(i).equals(label)) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    private Dialog dialog(String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // The dialog fragment must already be shown and committed, which the preceding settle
        // ensures.
        assertNotNull("no dialog " + tag, fragment);
        return ((DialogFragment) fragment).getDialog();
    }

    private void answer(String tag, int button) {
        ((AlertDialog) dialog(tag)).getButton(button).performClick();
        settle();
    }

    @Test
    public void pagesNavigationAndDrawerShowTheSampleCounts() {
        // Opens on the available page, whose title counts the sample's 3 features. The entities
        // action moves the pager to page 2, and page 0 counts selected states.
        assertEquals("Features (3)", title());
        click(main.findViewById(Id.action_entities));
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals("Remaining (7)", title());
        // Swiping stays unlocked on the remaining page.
        assertFalse(main.viewPager.swipeLocked);
        main.viewPager.setCurrentItem(0);
        settle();
        assertEquals("Selected (0)", title());

        DrawerLayout drawer = main.findViewById(Id.drawer_layout);
        // The home button opens the drawer; slide runs the animation to its end before
        // isDrawerOpen is read.
        shadowOf(main).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Pond animals", drawerRow(0));
        assertEquals("Features available|3", drawerRow(1));
        assertEquals("Entities remaining|7", drawerRow(3));
        assertEquals("Discarded|0", drawerRow(4));
        ListView list = main.findViewById(Id.left_drawer);
        // Position 1, "Features available", moves the pager to page 1 and closes the drawer.
        list.performItemClick(null, 1, 1);
        slide(drawer);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // the hand-offs to other apps
        clickDrawerRow("Tutorial");
        // getNextStartedActivity() removes the intent it returns, so the next call sees the intent
        // from Reports.
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals("com.belbeza.lucid.mobile.app.action.TUTORIAL", tutorial.getAction());
        assertEquals("tutorial.html", tutorial.getStringExtra("_filename"));
        clickDrawerRow("Reports");
        assertEquals("com.belbeza.lucid.mobile.app.action.REPORT_LIST", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void availableFeaturesOpenGroupsExpandStatesAndOfferTheMenu() {
        // At top level the available page lists only the groups. Opening one puts its name in the
        // title, and the Back row returns to the groups.
        assertEquals("[Body, Shell]", rows(available()).toString());
        click(row(available(), "Body"));
        assertEquals("Body", title());
        // The group is already open, so only the feature row is clicked.
        expand(null, "Number of legs");
        List<String> rows = rows(available());
        assertTrue(rows.toString(), rows.contains("None") && rows.contains("Six") && rows.contains("More than six"));
        // An expanded state row shows its image.
        assertEquals(View.VISIBLE, row(available(), "Six").findViewById(Id.image_view).getVisibility());
        click(row(available(), "Back"));
        assertEquals("[Body, Shell]", rows(available()).toString());

        shadowOf(main).clickMenuItem(Id.action_menu);
        settle();
        // The menu is a bottom sheet fragment found by its tag; its rows are read like any other
        // list.
        MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("_bottom_menu");
        String items = rows(menu.recyclerView).toString();
        assertTrue(items, items.contains("Restart") && items.contains("Find best"));
        click(row(menu.recyclerView, "Subsets"));
        // Builds the subsets screen from the intent the menu row started, so it gets the same
        // extras.
        SubsetsActivity subsets = Robolectric.buildActivity(SubsetsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        click(inList(subsets.findViewById(Id.recycler_view), Id.container)); // Body features
        // Applying a subset shows a filter bar on the available page naming the chosen subset.
        click(subsets.mApplyButton);
        AvailableFragment fragment = page(AvailableFragment.class);
        assertEquals(View.VISIBLE, fragment.mFilterView.getVisibility());
        assertTrue(texts(fragment.mFilterView, new ArrayList<>()).toString().contains("Body features"));
    }

    @Test
    public void selectingAStateDiscardsEntitiesAndUnselectingRestoresThem() {
        selectState("Body", "Number of legs", "Six");
        // Selecting "Six" leaves 4 of the 7 entities. The status is matched with a pattern so only
        // the remaining count is fixed. The drawer and remaining page then show 4 remaining and 3
        // discarded.
        assertEquals(4, engine().countMatchingEntities());
        assertTrue(status(), status().matches("\\d+ entities discarded, 4 remaining"));
        assertEquals("Entities remaining|4", drawerRow(3));
        assertEquals("Discarded|3", drawerRow(4));
        assertEquals(4, rows(page(RemainingFragment.class).mRecyclerView).size());
        // Clicking the same check box again unselects the state and brings all 7 back.
        click(row(available(), "Six").findViewById(Id.check_box));
        assertEquals(7, engine().countMatchingEntities());
        assertTrue(status(), status().matches("\\d+ entities restored, 7 remaining"));

        // the group stays while its members do, so the count is the rows that go
        int shown = rows(page(RemainingFragment.class).mRecyclerView).size();
        // Selecting "None" leaves 3 remaining, and the remaining list loses exactly 4 rows
        // compared with before.
        click(row(available(), "None").findViewById(Id.check_box));
        assertEquals("4 entities discarded, 3 remaining", status());
        assertEquals(shown - 4, rows(page(RemainingFragment.class).mRecyclerView).size());
    }

    /** Types into the numeric dialog and answers it; returns what the dialog asked. */
    private String typeNumber(String text, int button) {
        // Clicks the first numeric input row in the list. The prompt is read before answering,
        // because answering dismisses the dialog.
        click(inList(available(), Id.numeric_input));
        Dialog dialog = dialog("numeric_input");
        String prompt = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        answer("numeric_input", button);
        return prompt;
    }

    @Test
    public void numericInputSelectsRejectsAndClears() {
        expand("Body", "Body length");
        // The prompt gives the feature name, its units and its range. A value of 14 selects
        // feature 5 and leaves 6 entities, and the row then shows the value.
        assertEquals("Body length\nUnits: mm\nRange: 8.0-60.0", typeNumber("14", DialogInterface.BUTTON_POSITIVE));
        assertTrue(engine().isFeatureSelected(5));
        assertEquals(6, engine().countMatchingEntities());
        assertTrue(rows(available()).toString(), rows(available()).toString().contains("14"));

        // Text that is not a number opens an error dialog in the page's child fragment manager and
        // leaves the count at 6.
        typeNumber("abc", DialogInterface.BUTTON_POSITIVE);
        DialogFragment error = (DialogFragment) page(AvailableFragment.class).getChildFragmentManager().findFragmentByTag("error_dialog");
        TextView message = error.getDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Invalid number."));
        assertEquals(6, engine().countMatchingEntities());

        // The neutral button with empty text clears the input, unselecting feature 5 and restoring
        // all 7.
        typeNumber("", DialogInterface.BUTTON_NEUTRAL);
        assertFalse(engine().isFeatureSelected(5));
        assertEquals(7, engine().countMatchingEntities());
    }

    @Test
    public void aDeselectionRequestUnselectsTheFeature() {
        expand("Body", "Body length");
        typeNumber("14", DialogInterface.BUTTON_POSITIVE);
        ((FeatureListPresenter) page(AvailableFragment.class).presenter).onFeatureSelectionRequested(5, false);
        settle();
        assertFalse(engine().isFeatureSelected(5));
    }

    @Test
    public void unselectingAStateWithSelectedDependentsAsksAndUnselectsThemToo() {
        // Shell is a top-level row here, so no group is opened. "Tall spire" (state 7) is selected
        // after "Present" (state 4).
        selectState(null, "Shell", "Present");
        selectState(null, "Shell coil", "Tall spire");
        assertTrue(engine().isStateSelected(7));
        // Unselecting "Present" while state 7 is still selected asks first. Yes unselects both,
        // bringing all 7 back.
        click(row(available(), "Present").findViewById(Id.check_box));
        String question = ((TextView) dialog("_confirm_dialog").findViewById(android.R.id.message)).getText().toString();
        assertTrue(question, question.endsWith("Yes unselects them with it; No unselects this state alone and keeps them."));
        answer("_confirm_dialog", DialogInterface.BUTTON_POSITIVE);
        assertFalse(engine().isStateSelected(4));
        assertFalse(engine().isStateSelected(7));
        assertEquals(7, engine().countMatchingEntities());
    }

    @Test
    public void selectionsPageListsTheChosenStatesAndUnselectsThere() {
        selectState("Body", "Number of legs", "Six");
        // The selections page counts 1 selected state and lists its feature row. Expanding that
        // row shows the state, and unchecking it there restores all 7.
        click(main.findViewById(Id.action_selections));
        assertEquals("Selected (1)", title());
        RecyclerView list = page(SelectionsFragment.class).mRecyclerView;
        click(row(list, "Legs"));
        assertEquals(rows(list).toString(), "[Legs, Six]", rows(list).toString());
        click(row(list, "Six").findViewById(Id.check_box));
        assertEquals(7, engine().countMatchingEntities());
    }

    @Test
    public void restartFromTheDrawerAsksThenRestoresEveryEntity() {
        selectState("Body", "Number of legs", "Six");
        click(main.findViewById(Id.action_entities)); // restarted from the remaining page
        clickDrawerRow("Restart key");
        // Confirming the restart returns the pager to page 1, clears every selected feature and
        // reports 7 remaining.
        answer("confirm_dialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(7, engine().countMatchingEntities());
        assertEquals(0, engine().selectedFeatureCount);
        assertEquals("Key restarted, 7 remaining", status());
    }

    @Test
    public void findBestPromptsOnceThenStepsThroughTheBestFeatures() {
        shadowOf(main).clickMenuItem(Id.action_find_best);
        settle();
        MaterialDialog prompt = (MaterialDialog) dialog("_prompt_dialog");
        ((CheckBox) prompt.getCustomView().findViewById(Id.check_box)).setChecked(true);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("hide_find_best_message", false));
        // Find best moves to the available page, names a feature in the status and expands at
        // least one group.
        assertEquals(1, main.viewPager.getCurrentItem());
        String first = status();
        assertTrue(first, first.startsWith("Best feature: "));
        assertTrue(page(AvailableFragment.class).adapter.expandedGroups.indexOfValue(true) >= 0);
        // A second run names a different feature, so the status changes.
        main.doFindBest();
        settle();
        assertFalse(first.equals(status()));

        expand("Body", "Body length");
        // 100 is outside the prompt's 8.0-60.0 range; find best then shows an error dialog instead
        // of stepping on.
        typeNumber("100", DialogInterface.BUTTON_POSITIVE);
        main.doFindBest();
        settle();
        assertNotNull(dialog("_error_dialog"));
    }

    @Test
    public void backClosesTheDrawerGoesUpReturnsToTheDefaultPageThenAsksToExit() {
        DrawerLayout drawer = main.findViewById(Id.drawer_layout);
        // Back closes an open drawer first, then leaves an open group, then returns from another
        // page to page 1. Only on page 1 does back ask to exit, and Yes finishes the activity.
        drawer.openDrawer(GravityCompat.START);
        settle();
        main.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        click(row(available(), "Body"));
        main.onBackPressed();
        settle();
        assertEquals("[Body, Shell]", rows(available()).toString());
        main.viewPager.setCurrentItem(2);
        main.onBackPressed();
        settle();
        assertEquals(1, main.viewPager.getCurrentItem());
        main.onBackPressed();
        settle();
        answer("confirm_dialog", DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void remainingEntitiesShowAsListAndGridAndOpenTheEntity() throws Exception {
        click(main.findViewById(Id.action_entities));
        RemainingFragment remaining = page(RemainingFragment.class);
        String list = rows(remaining.mRecyclerView).toString();
        assertTrue(list, list.contains("Water boatman") && list.contains("Leech"));
        shadowOf(main).clickMenuItem(Id.action_menu);
        settle();
        MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("_bottom_menu");
        click(row(menu.recyclerView, "Display mode"));
        // "Display mode" switches the remaining list to a grid that still shows all 7 entities.
        // The second click switches it back before a row is opened.
        assertTrue(remaining.mRecyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(7, rows(remaining.mRecyclerView).size());
        shadowOf(main).clickMenuItem(Id.action_menu);
        settle();
        menu = (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("_bottom_menu");
        click(row(menu.recyclerView, "Display mode"));

        click(row(remaining.mRecyclerView, "Water boatman"));
        remaining.executor.submit(() -> { }).get(); // the row opens the entity on this executor
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EntityPagerActivity.class.getName(), intent.getComponent().getClassName());
        // The pager is opened at the clicked entity's id, which is 4 for "Water boatman".
        assertEquals(4, intent.getIntExtra("_item_id", -1));
    }
}
