/*
 * Shows a two-level settings list: a top list of group entries, and an options group whose rows
 * switch or choose key-selection settings. Each change is written into the shared key selector
 * from KeysApplication and into app preferences, and the activity result is set so the caller
 * learns a restart is needed. The adapter sends row and switch taps back here through
 * onViewClicked. Choice rows go through a confirm dialog whose answer comes back in
 * onDialogResult. The settingsGroup field decides which rows refreshItems builds, and back or up
 * leaves a group for the top list before closing the screen.
 */
package com.belbeza.lucid.mobile.app.views.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;
import app.resources.KeyState;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.StringResources;
import app.keyselect.KeySelector;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.app.views.settings.adapter.SettingsAdapter;
import com.belbeza.lucid.mobile.app.views.settings.downloads.DownloadsActivity;

import app.settings.downloads.model.SettingsItem;
import app.ui.dialog.ConfirmDialogFragment;
import app.ui.base2.BaseActivity;
import app.ui.base2.BaseView;
import app.keys.mobile.base.logic.support.AppPreferences;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listener.DialogResultListener;
import timber.log.Timber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements BaseView, DialogResultListener, ActivityCallbacks {

    /**
     * Argument keys put into the confirm dialog's bundle when the matching-type choice is shown;
     * EXTRA_TITLE is also read from the launching intent for the screen title.
     */
    private static final String EXTRA_TITLE = "_title";
    private static final String EXTRA_SETTINGS_GROUP = "_settings_group";
    private static final String EXTRA_CANCELABLE = "_cancelable";
    private static final String EXTRA_DATA = "_data";
    private static final String EXTRA_POSITIVE_TEXT = "_positive_text";
    private static final String EXTRA_NEGATIVE_TEXT = "_negative_text";
    private static final String TAG_CONFIRM_DIALOG = "_confirm_dialog";
    /**
     * Request code that lets onDialogResult tell the matching-type dialog's answer apart from
     * other dialog results.
     */
    private static final int DIALOG_REQUEST_MATCH_TYPE = 1008;

    /**
     * Row text is looked up by resource name as PREFIX + key + SUFFIX, e.g. key
     * "key_retain_uncerts" gives "settings_key_retain_uncerts_name" and
     * "settings_key_retain_uncerts_hint". Toggle and choice values are saved in preferences under
     * PREFIX + key.
     */
    private static final String PREFIX_SETTINGS = "settings_";
    private static final String SUFFIX_NAME = "_name";
    private static final String SUFFIX_HINT = "_hint";

    /**
     * Row keys; onViewClicked treats any key starting with "group_" as a link to another list or
     * screen, so group keys must keep that prefix.
     */
    private static final String KEY_GROUP_OPTIONS = "group_key_options";
    private static final String KEY_GROUP_DOWNLOADS = "group_downloads";
    private static final String KEY_ALLOW_MISINTERPRETATIONS = "key_allow_misints";
    private static final String KEY_RETAIN_UNCERTAINS = "key_retain_uncerts";
    private static final String KEY_MATCHING_TYPE = "key_matching_type";
    private static final String KEY_RESET_DEFAULTS = "key_reset_defaults";

    @BindView(Id.container)
    public ViewGroup mContainer;

    @BindView(Id.toolbar)
    public Toolbar mToolbar;

    @BindView(Id.recycler_view)
    public RecyclerView mRecyclerView;

    public SettingsAdapter adapter;

    /**
     * Null means the top-level list; otherwise it names the group whose rows are shown, compared
     * case-insensitively in refreshItems.
     */
    public String settingsGroup;
    /**
     * Screen title from the intent or the default settings title; it is restored when leaving a
     * group.
     */
    public String title;

    /**
     * Adds the matching-type choice row to the options group and includes it in reset; while
     * false, neither the row nor its reset is done.
     */
    public boolean showMatchingType = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_settings);
        ButterKnife.bind(this);

        title = getIntent().getStringExtra(EXTRA_TITLE);
        if (app.input.util.AppUtils.isBlank(title)) {
            title = getString(StringResources.title_settings);
        }

        // A missing extra leaves this null, so the screen opens on the top-level list of groups.
        settingsGroup = getIntent().getStringExtra(EXTRA_SETTINGS_GROUP);

        // The adapter reports taps back to this activity, which implements the callbacks.
        adapter = new SettingsAdapter(this);
        adapter.setListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        // The list must have its adapter before refreshItems runs, because refreshItems hands the
        // new rows to that adapter.
        refreshItems();

        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        setTitle(title);
    }

    /**
     * Rebuilds every row from the current group and the live key selector, so rows show config
     * values rather than earlier item values.
     */
    public final void refreshItems() {
        List<SettingsItem> items = new ArrayList<>();
        // Any other group, including null, falls through to the top-level list.
        if (KEY_GROUP_OPTIONS.equalsIgnoreCase(settingsGroup)) {
            items.add(createToggleItem(KEY_ALLOW_MISINTERPRETATIONS,
                    KeysApplication.getInstance().getKeySelector().allowMisints));

            items.add(createToggleItem(KEY_RETAIN_UNCERTAINS,
                    KeysApplication.getInstance().getKeySelector().retainUncerts));

            if (showMatchingType) {
                int matchingType = KeysApplication.getInstance().getKeySelector().matchingType;
                items.add(createChoiceItem(KEY_MATCHING_TYPE, matchingType));
            }

            // reset menu item:
            items.add(createActionItem(KEY_RESET_DEFAULTS));
        } else {
            items.add(createActionItem(KEY_GROUP_OPTIONS));
            items.add(createActionItem(KEY_GROUP_DOWNLOADS));
        }

        adapter.setItems(items);
    }

    /**
     * Create action item which runs an action when it is selected.
     */
    public final SettingsItem createActionItem(String key) {
        SettingsItem item = new SettingsItem(key);
        item.viewType = SettingsAdapter.TYPE_ACTION;
        String resourceName = PREFIX_SETTINGS + key;
        item.name = AppUtils.getResourceStringByName(resourceName + SUFFIX_NAME);
        item.hint = AppUtils.getResourceStringByName(resourceName + SUFFIX_HINT);

        return item;
    }

    /**
     * Create choice item which opens a choice dialog.
     */
    private SettingsItem createChoiceItem(String key, int value) {
        SettingsItem item = new SettingsItem(key);
        item.viewType = SettingsAdapter.TYPE_CHOICE;
        // The raw matching type is stored; the adapter shows value 1 as all states and any other
        // value as any state.
        item.value = value;
        String resourceName = PREFIX_SETTINGS + key;
        item.name = AppUtils.getResourceStringByName(resourceName + SUFFIX_NAME);
        item.hint = AppUtils.getResourceStringByName(resourceName + SUFFIX_HINT);

        return item;
    }

    /**
     * Create toggle item which changes a setting when switch is toggled on/off.
     */
    public final SettingsItem createToggleItem(String key, boolean value) {
        SettingsItem item = new SettingsItem(key);

        item.viewType = SettingsAdapter.TYPE_TOGGLE;
        // Toggle state is kept as an int, 1 for on and 0 for off, so toggle and choice items share
        // the same value field.
        item.value = value ? 1 : 0;
        String resourceName = PREFIX_SETTINGS + key;
        item.name = AppUtils.getResourceStringByName(resourceName + SUFFIX_NAME);
        item.hint = AppUtils.getResourceStringByName(resourceName + SUFFIX_HINT);

        return item;
    }

    /**
     * Flips the value and mirrors it into the key selector for the two known keys. It then saves
     * a boolean under "settings_" + key. Other toggle keys are still saved but change no config,
     * and the caller redraws the row.
     */
    public final void toggleItem(SettingsItem item) {
        Timber.d("onToggleItemSelected: %s", item.key);

        // toggle the value:
        int newValue = (item.value == 1) ? 0 : 1;
        // The item is changed in place, and it is the same object the adapter holds, so the next
        // rebind shows the new state.
        item.value = newValue;
        if (item.key.equals(KEY_ALLOW_MISINTERPRETATIONS)) {
            // update key selector:
            KeySelector keySelector = KeysApplication.getInstance().getKeySelector();
            keySelector.allowMisints = newValue != 0;
            keySelector.logSettings();

        } else if (item.key.equals(KEY_RETAIN_UNCERTAINS)) {
            // update key selector:
            KeySelector keySelector = KeysApplication.getInstance().getKeySelector();
            keySelector.retainUncerts = newValue != 0;
            keySelector.logSettings();
        }

        // save the setting to preferences:
        String preferenceKey = PREFIX_SETTINGS + item.key;
        AppPreferences.getInstance().putBoolean(preferenceKey, newValue != 0);
        // The result is set on every toggle, even when two taps bring the value back to where it
        // began.
        setNeedsRestartResult();
    }

    /**
     * Tells the caller (request 2003) that a key option changed, so it restarts the key and the
     * remaining entities follow the new settings.
     */
    public final void setNeedsRestartResult() {
        // Calling this more than once just replaces the result with the same intent.
        setResult(RESULT_OK, new Intent().putExtra("_result_needs_restart", true));
    }

    public final void openSettingsWithGroup(String group) {
        Timber.d("openSettingsWithGroup: %s", group);

        // Must be stored before refreshItems, which reads this field to pick the rows.
        settingsGroup = group;

        // update activity:
        refreshItems();

        // update action bar title:
        String newTitle = (settingsGroup != null)
                ? AppUtils.getResourceStringByName(PREFIX_SETTINGS + group + SUFFIX_NAME)
                : title;
        // Entering a group takes the title from the group's name resource, e.g.
        // "settings_group_key_options_name"; passing null restores the starting title.
        setTitle(newTitle);
    }

    @Override
    public void onBackPressed() {
        // Inside a group, back goes to the top-level list instead of closing; only from the top
        // list does the activity finish.
        if (settingsGroup != null) {
            openSettingsWithGroup(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Timber.i("onOptionsItemSelected, itemId: %d", itemId);

        switch (itemId) {
            // The toolbar's up arrow acts like back, so it also leaves a group first.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewClicked(View view) {
        Timber.d("onViewClicked...");

        // Row taps and switch taps both arrive here. The view's Id.key tag, set by the adapter at
        // bind time, names the item to act on.
        if (view.getId() == Id.container) {
            String settingKey = AppUtils.toStringOrEmpty(view.getTag(Id.key));
            SettingsItem item = adapter.findItemByKey(settingKey);
            if (item.viewType == SettingsAdapter.TYPE_ACTION) {
                Timber.d("onActionItemSelected: %s", item.key);

                // Group rows return early, so opening a group or the downloads screen never sets
                // the restart result.
                if (item.key.startsWith("group_")) {
                    if (item.key.equalsIgnoreCase(KEY_GROUP_DOWNLOADS)) {
                        Timber.d("openDownloads...");

                        Intent intent = new Intent(this, DownloadsActivity.class);
                        this.startActivity(intent);

                    } else {
                        // Any group key other than downloads opens the options group.
                        openSettingsWithGroup(KEY_GROUP_OPTIONS);
                    }

                    return;

                } else if (item.key.equalsIgnoreCase(KEY_RESET_DEFAULTS)) {
                    // Defaults come from the selector's settings object. Each reset below writes
                    // the selector field, sets the row's value and removes the stored preference.
                    KeyState defaults = KeysApplication.getInstance().getKeySelector().settings;
                    KeySelector keySelector = KeysApplication.getInstance().getKeySelector();

                    // reset allow misinterpretations:
                    keySelector.allowMisints = defaults.allowMisints;
                    keySelector.logSettings();
                    adapter.findItemByKey(KEY_ALLOW_MISINTERPRETATIONS).value = (defaults.allowMisints ? 1 : 0);
                    AppUtils.removeSettingPreference(KEY_ALLOW_MISINTERPRETATIONS);

                    // reset retain uncertains:
                    keySelector = KeysApplication.getInstance().getKeySelector();
                    keySelector.retainUncerts = defaults.retainUncerts;
                    keySelector.logSettings();
                    adapter.findItemByKey(KEY_RETAIN_UNCERTAINS).value = (defaults.retainUncerts ? 1 : 0);
                    AppUtils.removeSettingPreference(KEY_RETAIN_UNCERTAINS);

                    // reset matching type:
                    if (showMatchingType) {
                        keySelector = KeysApplication.getInstance().getKeySelector();
                        keySelector.matchingType = defaults.matchingType;
                        keySelector.logSettings();
                        adapter.findItemByKey(KEY_MATCHING_TYPE).value = defaults.matchingType;
                        AppUtils.removeSettingPreference(KEY_MATCHING_TYPE);
                    }

                    // Every row is redrawn, because a reset can change several values at once.
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    setNeedsRestartResult();
                }
            } else if (item.viewType == SettingsAdapter.TYPE_CHOICE) {
                Timber.d("onChoiceItemSelected: %s", item.key);

                // Only the matching-type key opens a dialog; other choice rows do nothing when
                // tapped.
                if (item.key.equals(KEY_MATCHING_TYPE)) {
                    // show choice dialog:
                    String dialogTitle = getString(StringResources.settings_key_matching_type_name);
                    // The positive button is labelled all states and the negative button any
                    // state; onDialogResult maps positive to 1 and every other result to 0.
                    String positiveText = getString(StringResources.settings_key_matching_type_all_states);
                    String negativeText = getString(StringResources.settings_key_matching_type_any_state);
                    String message = getString(StringResources.settings_key_matching_type_message);
                    ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(DIALOG_REQUEST_MATCH_TYPE, message);
                    fragment.getArguments().putString(EXTRA_TITLE, dialogTitle);
                    fragment.getArguments().putBoolean(EXTRA_CANCELABLE, false);
                    // The item key is passed as data; onDialogResult uses the data it gets back as
                    // the key of the row to update.
                    fragment.getArguments().putSerializable(EXTRA_DATA, item.key);
                    fragment.getArguments().putString(EXTRA_POSITIVE_TEXT, positiveText);
                    fragment.getArguments().putString(EXTRA_NEGATIVE_TEXT, negativeText);
                    fragment.show(getSupportFragmentManager(), TAG_CONFIRM_DIALOG);
                }

            } else if (item.viewType == SettingsAdapter.TYPE_TOGGLE) {
                toggleItem(item);

                // The position tag set at bind time picks the single row to redraw with its
                // flipped switch.
                int position = AppUtils.getTagInteger(view, Id.position);
                adapter.notifyItemChanged(position);
            }

        } else if (view.getId() == Id.toggle) {

            // A tap on the switch itself: the switch already shows its new checked state, so only
            // the stored value is toggled and no row is redrawn.
            String settingKey = AppUtils.toStringOrEmpty(view.getTag(Id.key));
            SettingsItem item = adapter.findItemByKey(settingKey);
            if (item.viewType == SettingsAdapter.TYPE_TOGGLE) {
                toggleItem(item);
            }
        }
    }

    @Override
    public void onDialogResult(int request, int result, Serializable data) {
        Timber.d("onDialogResult, request: %d, result: %d", request, result);

        if (request == DIALOG_REQUEST_MATCH_TYPE) {
            // The data is taken to be the item key that was passed when the dialog was shown.
            String key = data.toString();
            // Example: the all states button gives BUTTON_POSITIVE and value 1; the any state
            // button gives 0.
            int value = (result == DialogInterface.BUTTON_POSITIVE) ? 1 : 0;

            Timber.d("updateChoiceItem: %s, value: %d", key, value);
            SettingsItem item = adapter.findItemByKey(key);
            if (item != null) {
                if (item.viewType == SettingsAdapter.TYPE_CHOICE) {
                    item.value = value;

                    if (item.key.equals(KEY_MATCHING_TYPE)) {
                        // 1 - all states; 0 - any state
                        int matchingType = (value == 1) ? 1 : 0;

                        // update key selector:
                        KeySelector keySelector = KeysApplication.getInstance().getKeySelector();
                        keySelector.matchingType = matchingType;
                        keySelector.logSettings();
                    }

                    // save the setting to preferences:
                    String preferenceKey = PREFIX_SETTINGS + key;
                    // Stored as an int rather than a boolean, and written at once with commit.
                    SharedPreferences.Editor editor = AppPreferences.getInstance().preferences.edit();
                    editor.putInt(preferenceKey, value);
                    editor.commit();
                    // The restart result is set only when a matching choice row was found and
                    // updated.
                    setNeedsRestartResult();
                }
            }

            // update ui:
            int position = -1;
            // Finds the row's position by a case-insensitive key match. If no row has the key,
            // position stays -1 and nothing is redrawn.
            for (int i = 0; adapter.getItems() != null && i < adapter.getItems().size(); i++) {
                SettingsItem settingsItem = adapter.getItems().get(i);
                if (settingsItem.key.equalsIgnoreCase(key)) {
                    position = i;
                    break;
                }
            }

            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
        }
    }
}
