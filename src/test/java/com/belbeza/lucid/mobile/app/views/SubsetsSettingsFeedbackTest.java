/*
 * Robolectric tests that reach the subsets, settings and feedback screens through the app's own
 * navigation and check what each screen does to the shared key selector. Each test captures the
 * intent an activity launches and opens the next screen from it with start(), which first asserts
 * that the intent names that activity. State is shared through the KeysApplication selector
 * (engine()) and the AppPreferences singleton, so both are reset around every test. Posted
 * main-thread work runs only when idle is called, which is why the click, drawer and start helpers
 * all idle afterwards. The feedback tests post to the feedback_url resource: one starts a
 * FeedbackReceiver on that URL's port, and the other needs nothing to be listening there.
 */
package com.belbeza.lucid.mobile.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.belbeza.lucid.mobile.app.DetailScreensTest.link;
import static com.belbeza.lucid.mobile.app.DetailScreensTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.keys.mobile.base.logic.support.AppPreferences;
import app.keyselect.KeySelector;
import app.resources.Id;
import app.resources.KeysApplication;
import app.subsets.ui.SubsetsPresenter;
import app.task.RestartKeyTask;
import app.ui.drawer.ActionItem;

import com.belbeza.lucid.mobile.app.R;
import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.views.entities.remaining.RemainingFragment;
import com.belbeza.lucid.mobile.app.views.feedback.FeedbackActivity;
import com.belbeza.lucid.mobile.app.views.intro.IntroContentActivity;
import com.belbeza.lucid.mobile.app.views.intro.IntroHomeActivity;
import com.belbeza.lucid.mobile.app.views.settings.SettingsActivity;
import com.belbeza.lucid.mobile.app.views.settings.downloads.DownloadsActivity;
import com.belbeza.lucid.mobile.app.views.subsets.SubsetsActivity;

import feedback.server.FeedbackReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Subsets, settings and the feedback form, each started as the app starts it: subsets and
 * settings from the main screen's drawer, feedback from the About page's "action:feedback" link.
 */
@RunWith(RobolectricTestRunner.class)
public class SubsetsSettingsFeedbackTest {

    @Before
    public void initKey() {
        // AsyncTask background work runs inline on the test thread, but results posted to the main
        // looper still need an idle call, as in remainingAfterRestart.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Preferences are cleared before the key is initialised, because saved settings are
        // applied when a key starts, and initDefaultKey would otherwise pick up values saved by an
        // earlier test.
        AppPreferences.getInstance().preferences.edit().clear().commit();
        KeysApplication.getInstance().initDefaultKey();
    }

    /** AppPreferences keeps one instance across tests: saved settings must not reach the next. */
    @After
    public void resetExecutorAndSettings() {
        // Restores the default executor so the inline override does not carry into other test
        // classes.
        ShadowPausedAsyncTask.reset();
        AppPreferences.getInstance().preferences.edit().clear().commit();
    }

    /**
     * Looked up on every call, so a test always acts on whatever selector the application holds at
     * that moment, including after setKey.
     */
    private static KeySelector engine() {
        return KeysApplication.getInstance().getKeySelector();
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due by then; idle(0)
     * runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Set<Integer> ids(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static ActivityController<MainActivity> startMain() {
        // setup() takes the activity through create, start and resume; the idle then runs whatever
        // those steps posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        idle(0);
        return main;
    }

    /**
     * Matches the item by its ActionItem label rather than its position and skips items of other
     * types; a missing label fails with a named AssertionError instead of a later null pointer.
     */
    private static void clickDrawer(MainActivity main, String action) {
        ListView drawer = main.findViewById(Id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof ActionItem && action.equals(((ActionItem) item).label)) {
                // Passes the position as the item id as well, and idles 200 ms so delayed posts
                // from the click, such as the launch of the next activity, get to run.
                drawer.performItemClick(null, i, i);
                idle(200);
                return;
            }
        }
        throw new AssertionError("no drawer item " + action);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Proves that the app launched the expected screen; an intent without a component would
        // throw a NullPointerException here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(0);
        return controller;
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(Id.recycler_view);
        // Returns only rows that are laid out; a position off screen gives a null holder and so a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickRow(Activity activity, int position) {
        // The click goes to the row's container child, not to the item view itself.
        click(row(activity, position).findViewById(Id.container));
    }

    /** Idles after the click, which also re-enables ButterKnife's debounced clicks. */
    private static void click(View view) {
        view.performClick();
        idle(0);
    }

    private static String rowText(Activity activity, int position, int textId) {
        return ((TextView) row(activity, position).findViewById(textId)).getText().toString();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void subsetsFromTheDrawerFilterTheKeyAndKeepTheSelections() {
        engine().selectState(2); // legs: six -> 4, 5, 6 and 7 (uncertain)
        MainActivity main = startMain().get();
        clickDrawer(main, "subsets");
        // The drawer uses startActivity, not startActivityForResult, and sends subset type 1; the
        // filter bar route in a later test sends 2.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getByteExtra("_subset_type", (byte) 0));
        SubsetsActivity subsets = start(SubsetsActivity.class, intent).get();

        assertEquals("Body features", rowText(subsets, 0, Id.text_view));
        assertEquals("Shell features", rowText(subsets, 1, Id.text_view));
        // Nothing differs from the applied subsets yet, so apply stays disabled.
        assertFalse(subsets.mApplyButton.isEnabled());

        subsets.mTabLayout.getTabAt(1).select();
        idle(0);
        assertEquals("Snails", rowText(subsets, 0, Id.text_view));
        // This adds a pending selection, which is what enables apply.
        clickRow(subsets, 1); // Insects: 4, 5, 6
        assertTrue(subsets.mApplyButton.isEnabled());
        click(subsets.mApplyButton);

        assertEquals(Activity.RESULT_OK, shadowOf(subsets).getResultCode());
        assertTrue(subsets.isFinishing());
        assertTrue(engine().selectedSubsets.get(4));
        assertTrue(engine().isStateSelected(2));
        // The six-legs result {4, 5, 6, 7} is intersected with Insects {4, 5, 6}, which drops the
        // uncertain 7.
        assertEquals(ids(4, 5, 6), engine().getMatchingEntityIds());
        // Lets MainActivity handle the finish before its fragments are read; the last
        // RemainingFragment found is kept, and none found would fail as a null pointer below.
        idle(0);
        RemainingFragment remaining = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RemainingFragment) remaining = (RemainingFragment) fragment;
        }
        assertEquals(View.VISIBLE, remaining.mFilterView.getVisibility());
        assertTrue(((TextView) remaining.mFilterView.findViewById(Id.text_view)).getText().toString().contains("Insects"));
    }

    @Test
    public void settingsFromTheDrawerChangeTheEngineAndRestartTheKey() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        clickDrawer(main, "settings");
        // Settings is started for a result, and request code 2003 is what MainActivity matches
        // when the result comes back.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2003, request.requestCode);
        SettingsActivity settings = start(SettingsActivity.class, request.intent).get();

        clickRow(settings, 0); // key options
        assertEquals(3, settings.adapter.getItemCount());
        // The options page has three rows, and row 0 (misinterpretations) starts at 1, meaning on.
        assertEquals(1, settings.adapter.getItem(0).value);
        clickRow(settings, 0); // allow misinterpretations: off
        // The toggle reaches the engine at once, before any restart.
        assertFalse(engine().allowMisints);

        // A selection made before the result is delivered shows whether the key restarts: a
        // restart clears it.
        engine().selectState(3); // legs: more than six
        // Hands the settings result to MainActivity as the system would, then pause and resume let
        // it act on that result.
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        controller.pause().resume();
        idle(0);
        assertFalse(engine().isStateSelected(3));
        engine().selectState(3);
        // With misinterpretations off, "more than six legs" leaves only entity 7.
        assertEquals(ids(7), engine().getMatchingEntityIds());
    }

    @Test
    public void feedbackLinkPostsTheFormToTheReceiver() throws Exception {
        // The receiver is stopped in finally so its port is free and a later test can count on
        // nothing listening there.
        FeedbackReceiver receiver = startReceiver();
        try {
            FeedbackActivity feedback = openFeedback();
            com.belbeza.lucid.mobile.app.views.feedback.FeedbackFragment form = form(feedback);
            form.mNameInput.setText("Ann");
            form.mEmailInput.setText("ann@example.org");
            form.mMessageInput.setText("Nice key");
            click(form.mSubmitButton);

            // Sending finishes on other threads, so the toast is polled for rather than read
            // straight after the click.
            assertEquals(feedback.getString(R.string.feedback_success_message), awaitToast());
            assertEquals(1, receiver.received.size());
            assertEquals("Nice key", receiver.received.get(0).get("message"));
            assertEquals("ann@example.org", receiver.received.get(0).get("email"));
            assertTrue(receiver.received.get(0).get("app_name").endsWith("app"));
        } finally {
            receiver.stop();
        }
    }

    private static FeedbackReceiver startReceiver() throws Exception {
        // The receiver listens on the port of the same URL the app posts to; a URL without a port
        // gives -1 from getPort.
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.feedback_url));
        FeedbackReceiver receiver = new FeedbackReceiver(url.getPort());
        receiver.start();
        return receiver;
    }

    /** The home page's About link, then the About page's feedback link. */
    private static FeedbackActivity openFeedback() throws Exception {
        // The intent is built directly rather than captured from an earlier screen.
        Intent fromDisclaimer = new Intent(RuntimeEnvironment.getApplication(), IntroHomeActivity.class);
        IntroHomeActivity intro = Robolectric.buildActivity(IntroHomeActivity.class, fromDisclaimer).setup().get();
        // handleUrl returns true only when the app handled the link itself instead of loading it.
        assertTrue(intro.handleUrl(null, link("intro/home.html", "About")));
        IntroContentActivity about = start(IntroContentActivity.class, shadowOf(intro).getNextStartedActivity()).get();
        assertTrue(tap(about.mWebView, link("html/about.html", "Send us feedback")));
        // Lets the tap's delayed work, including the start of the feedback activity, run.
        idle(200);
        return start(FeedbackActivity.class, shadowOf(about).getNextStartedActivity()).get();
    }

    private static com.belbeza.lucid.mobile.app.views.feedback.FeedbackFragment form(FeedbackActivity activity) {
        // The form is whatever fragment occupies the content frame; a different fragment there
        // fails this cast.
        return (com.belbeza.lucid.mobile.app.views.feedback.FeedbackFragment)
                activity.getSupportFragmentManager().findFragmentById(Id.content_frame);
    }

    private static String awaitToast() throws InterruptedException {
        // Waits at most 250 × 20 ms, about five seconds of real time, idling each round so a toast
        // posted from another thread gets shown; it returns null if none appears.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void pendingSubsetsDifferFromTheAppliedOnesAndBackAsksBeforeDiscarding() {
        // Snails (subset 3) is applied in the engine directly, so the screen opens with an already
        // applied subset instead of pending ones.
        engine().setSelectedSubsets(Collections.singletonList(3)); // Snails applied
        engine().refresh();
        engine().replayHistory(engine().copyHistory());
        Intent fromFilterBar = new Intent(RuntimeEnvironment.getApplication(), SubsetsActivity.class)
                .putExtra("_subset_type", (byte) 2);
        SubsetsActivity subsets = start(SubsetsActivity.class, fromFilterBar).get();
        SubsetsPresenter presenter = (SubsetsPresenter) subsets.presenter;
        // The filter bar route opens on the tab that holds the applied subset, with Snails
        // checked.
        assertEquals(1, subsets.mTabLayout.getSelectedTabPosition());
        assertTrue(subsets.adapter.items.get(0).isSelected());
        assertFalse(subsets.adapter.items.get(1).isSelected());

        clickRow(subsets, 0); // uncheck the applied Snails: pending
        // selections holds only differences from the applied state, so unchecking Snails stores 3
        // → false; the true default makes a missing key fail here.
        assertFalse(presenter.selections.get(3, true));
        assertTrue(subsets.mApplyButton.isEnabled());
        clickRow(subsets, 0); // back to the applied state: nothing pending
        // Toggling back removes the entry entirely rather than storing true, so nothing is
        // pending.
        assertEquals(0, presenter.selections.size());
        assertFalse(subsets.mApplyButton.isEnabled());

        // The menu item's title alternates between selecting everything and clearing everything,
        // following the current checks.
        assertEquals("Select all", menuTitle(subsets));
        shadowOf(subsets).clickMenuItem(Id.action_select);
        idle(0);
        assertTrue(subsets.adapter.items.get(1).isSelected());
        assertEquals(1, presenter.selections.size()); // Insects only; Snails is applied already
        assertEquals("Clear all", menuTitle(subsets));
        shadowOf(subsets).clickMenuItem(Id.action_select);
        idle(0);
        assertFalse(subsets.adapter.items.get(0).isSelected());
        // Clear all stores the applied Snails as false again, a pending change.
        assertFalse(presenter.selections.get(3, true));

        subsets.onBackPressed();
        idle(0);
        // With changes pending, back opens a confirmation dialog instead of finishing; its
        // positive button discards them.
        assertFalse(subsets.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(subsets).getResultCode());
        assertTrue(subsets.isFinishing());
        // Discarding leaves the engine as it was, so Snails still filters the key to 1, 2 and 3.
        assertEquals(ids(1, 2, 3), engine().getMatchingEntityIds()); // Snails still applied
    }

    private static String menuTitle(SubsetsActivity activity) {
        // Runs the pending menu invalidation first, so the title reflects the latest selections.
        idle(0);
        return activity.mToolbar.getMenu().findItem(Id.action_select).getTitle().toString();
    }

    @Test
    public void eachKeyOptionChangesWhichEntitiesRemainUntilReset() {
        SettingsActivity settings = start(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).get();
        clickRow(settings, 1);
        // Only the launched intent is checked; the downloads screen is never started.
        assertEquals(DownloadsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Row 0 opens the key options page, whose rows the clicks below use.
        clickRow(settings, 0);

        // Misinterpretations: the job test above. The matching type has no row here; its
        // saved value is KeySelectorTest's. State 2 (six legs): 4, 5, 6, and 7 uncertain.
        clickRow(settings, 0);
        // Row 1 turns off keeping uncertain entities, so six legs gives {4, 5, 6} without the
        // uncertain 7.
        clickRow(settings, 1);
        assertEquals(ids(4, 5, 6), remainingAfterRestart(settings, 2));

        // saved settings outlive a new start of the key; reset restores the key's values
        KeysApplication.getInstance().setKey(KeysApplication.getInstance().getCurrentKey());
        // Both options are still off after the key starts again, which shows the saved values were
        // applied.
        assertFalse(engine().allowMisints || engine().retainUncerts);
        // Row 2 resets: misinterpretations go back to 1, and the uncertain 7 returns to the
        // result.
        clickRow(settings, 2);
        assertEquals(1, settings.adapter.getItem(0).value);
        assertEquals(ids(4, 5, 6, 7), remainingAfterRestart(settings, 2));
    }

    /** Restarts the key as MainActivity does after settings, then selects one state. */
    private static Set<Integer> remainingAfterRestart(Activity activity, int stateId) {
        // Runs the same restart task directly; the inline executor runs its background work, and
        // the idle runs its posted completion.
        new RestartKeyTask(activity).execute();
        idle(0);
        engine().selectState(stateId);
        return engine().getMatchingEntityIds();
    }

    @Test
    public void feedbackRefusesAnEmptyMessageAndShowsTheErrorWhenNotSent() throws Exception {
        FeedbackActivity feedback = openFeedback();
        com.belbeza.lucid.mobile.app.views.feedback.FeedbackFragment form = form(feedback);
        form.mNameInput.setText("Ann");
        // A message of only spaces counts as empty.
        form.mMessageInput.setText("   ");
        click(form.mSubmitButton);
        assertEquals(feedback.getString(R.string.feedback_message_required), form.mMessageLayout.getError().toString());
        assertTrue(form.mSubmitButton.isEnabled());
        // Validation failed before any send, so no toast exists; this relies on toasts not
        // carrying over from earlier tests.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // This relies on the earlier test's receiver having been stopped, so the post fails and
        // the error toast appears.
        form.mMessageInput.setText("Nice key"); // no service is listening
        click(form.mSubmitButton);
        assertEquals(feedback.getString(R.string.feedback_error_message), awaitToast());
        assertEquals(null, form.mMessageLayout.getError());
        // A failed send clears the field error and keeps the typed message, so the user can retry.
        assertEquals("Nice key", form.mMessageInput.getText().toString());
    }
}
