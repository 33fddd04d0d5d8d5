/*
 * Lists the sessions saved for the current key, each kept as a JSON file in the app's files
 * directory, and lets the user save, restore or delete them through confirm and input dialogs.
 * onResume registers for "restore_session" events and calls loadSessions, which reads the matching
 * files, sorts them newest first and may offer to remove sessions from an older key version. Each
 * dialog carries a request code that onDialogResult dispatches on. Delete and save reload the list
 * only when the file operation succeeded. Back and Up both return "_restored_session" so the
 * caller learns whether a restore event arrived while the screen was open.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.resources.KeysApplication;
import com.belbeza.lucid.mobile.app.R;
import app.resources.IntegerRes;
import app.resources.MenuRes;
import app.resources.ResourceConfig;
import app.ui.listener.DialogResultListener;
import app.tasks.RestoreSessionTask;
import app.ui.base.BaseActivity;
import app.ui.dialog.ConfirmDialogFragment;
import app.ui.dialog.InputDialogFragment;
import app.keyselect.KeySelector;
import app.keyselect.event.Event;
import app.keyselect.event.EventBus;
import app.keyselect.event.EventListener;
import app.keyselect.history.History;
import app.input.util.AppUtils;
import app.input.util.HistoryFileFilter;
import shared.keys.app.core.ui.common.StatusMessage;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * History list activity.
 */
public class HistoryActivity extends BaseActivity implements EventListener, DialogResultListener {

    /**
     * Trash icon handler: reads the row position that getView stored on the icon and asks for
     * confirmation before deleting that row.
     */
    public class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // getView rewrites this tag on every bind, so a recycled row reports the position it
            // currently shows, not the one it was created for.
            int position = (Integer) view.getTag(R.id.position);
            if (position != -1) {
                showDeleteDialog(HistoryActivity.this, position);
            }
        }
    }

    /**
     * Reads straight from the activity's sessions field, so the list must be replaced or changed
     * before notifyDataSetChanged is called.
     */
    public class SessionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // sessions stays null until the first loadSessions, and the list then shows as empty.
            return (null != sessions) ? sessions.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The save timestamp serves as the row id; getFileName builds the session's file name
            // from the same value.
            return sessions.get(position).timestamp;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            SessionViewHolder holder;

            // Inflates and caches a holder only when there is no recycled row, so the findViewById
            // lookups run once per row view.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.history_list_row, parent, false);

                holder = new SessionViewHolder();
                holder.nameText = itemView.findViewById(R.id.name_text_view);
                holder.timeText = itemView.findViewById(R.id.time_text_view);
                holder.trashIcon = itemView.findViewById(R.id.trash_icon);
                itemView.setTag(holder);
            } else {
                holder = (SessionViewHolder) itemView.getTag();
            }

            History session = sessions.get(position);
            // Names without text fall back to the "untitled" string, so blank names still show a
            // label.
            if (AppUtils.hasText(session.name)) {
                holder.nameText.setText(session.name);
            } else {
                holder.nameText.setText(getString(R.string.history_session_untitled));
            }
            // timestamp is in milliseconds; it is shown with the long-date, short-time format set
            // in onCreate.
            holder.timeText.setText(dateFormat.format(new Date(session.timestamp)));
            // A new listener is attached on every bind, and the tag on the next line is refreshed
            // with it.
            holder.trashIcon.setOnClickListener(new DeleteClickListener());
            holder.trashIcon.setTag(R.id.position, position);
            return itemView;
        }
    }

    /**
     * Orders sessions by save time: oldest first when ascending, else newest first.
     */
    public static class SessionTimeComparator implements Comparator<History> {

        public final HistoryActivity activity;
        public final boolean ascending;

        public SessionTimeComparator(HistoryActivity activity, boolean ascending) {
            this.activity = activity;
            this.ascending = ascending;
        }

        @Override
        public int compare(History session1, History session2) {
            // Long.compare returns -1, 0 or 1, so negating it is exact. Example: timestamps 1000
            // and 2000 give -1; with ascending false that becomes 1, so the 2000 session sorts
            // first.
            int comp = Long.compare(session1.timestamp, session2.timestamp);
            return ascending ? comp : -comp;
        }
    }

    public static class SessionViewHolder {
        public TextView nameText;
        public TextView timeText;
        public ImageView trashIcon;
    }

    public final String tag = HistoryActivity.class.getSimpleName();

    /**
     * Each request code is stored as "_request_code" in a dialog's arguments and names the branch
     * onDialogResult takes when that dialog returns.
     */
    private static final int RC_DELETE = 1;
    private static final int RC_RESTORE = 2;
    private static final int RC_EMPTY_SESSION = 3;
    private static final int RC_SESSION_NAME = 4;
    private static final int RC_OLD_SESSION = 5;

    public SessionAdapter adapter;
    public DateFormat dateFormat;
    public ListView listView;
    /**
     * Dialog positions index into this list. loadSessions swaps in a new sorted list on each load,
     * and removeOldSessions removes entries in place.
     */
    public List<History> sessions;
    public View snackbarLayout;
    public String title;
    /**
     * Set by a "restore_session" event and returned to the caller on Back or Up.
     */
    public boolean restoredSession = false;

    /**
     * keyId, "_" and the timestamp: key "abc" with timestamp 42 gives "abc_42".
     * AppUtils.historyFileName turns it into the name on disk for load, save and delete alike.
     */
    public final String getFileName(History session) {
        return KeysApplication.getInstance().getCurrentKey().keyId.concat("_").concat(String.valueOf(session.timestamp));
    }

    /**
     * Rebuilds sessions from disk and then notifies the adapter; it also starts the old-version
     * cleanup, with or without a dialog depending on resource flags.
     */
    public final void loadSessions() {
        ArrayList<History> list = new ArrayList<History>();

        // Scan the app's files directory for this key's session files
        // and load each one into the list.
        String keyId = KeysApplication.getInstance().getCurrentKey().keyId;

        ArrayList<String> fileSet = new ArrayList<String>();
        // An exception anywhere in the scan ends it, and only the names collected up to that point
        // are loaded.
        try {
            // listFiles returns null when the directory cannot be read; the for-each then throws,
            // and the catch leaves fileSet empty.
            File[] files = KeysApplication.getAppContext().getFilesDir().listFiles(new HistoryFileFilter(keyId));
            for (File file : files) {
                String filename = file.getName();
                // Strip the path and the extension from the file name
                String baseName;
                if (filename == null) {
                    baseName = null;
                } else {
                    // getLastSeparatorIndex returning -1 keeps the whole name, since -1 + 1 is 0.
                    baseName = filename.substring(app.util.AppUtils.getLastSeparatorIndex(filename) + 1);
                }
                if (baseName != null) {
                    // Only the text before the extension is kept, so the name can be turned back
                    // into a file name with historyFileName later.
                    int extensionIndex = app.util.AppUtils.getExtensionIndex(baseName);
                    if (extensionIndex != -1) {
                        baseName = baseName.substring(0, extensionIndex);
                    }
                }
                // Drop the fixed 8-character prefix
                fileSet.add(baseName.substring(8));
            }
        } catch (Exception ignore) {
        }

        // Load each session file
        for (String filename : fileSet) {
            // Reset for each file so one file's result cannot carry over to the next.
            History session = null;
            InputStream fileInput = null;
            try {
                // A file that fails to open or parse leaves session as null, and that value is
                // left out of the list.
                fileInput = KeysApplication.getAppContext().openFileInput(AppUtils.historyFileName(filename));
                // The file text is read as UTF-8 and parsed from JSON into a History.
                session = AppUtils.fromJson(AppUtils.readString(fileInput, "utf-8"));

            } catch (Exception ignore) {
            } finally {
                // Closed in finally whether parsing succeeded or not; close errors are ignored.
                if (null != fileInput) {
                    try {
                        fileInput.close();
                    } catch (IOException ioe) {
                    }
                }
            }
            Log.d(tag, "session: " + session);
            if (null == session) {
                continue;
            }
            list.add(session);
        }

        // Sort the sessions
        Collections.sort(list, new SessionTimeComparator(this, false));
        // The field is assigned only after the sort, so the adapter reads a complete, ordered
        // list.
        sessions = list;

        // Check for old sessions
        boolean foundOldSession = false;
        // Sessions saved with version -1 are never counted as old. Example: with current version
        // 3, a session of version 2 is old; versions 3 and -1 are not.
        int version = KeysApplication.getInstance().getCurrentKey().version;
        for (History history : sessions) {
            if ((history.version != -1) && (history.version < version)) {
                foundOldSession = true;
                break;
            }
        }

        // Both checks are resource flags: the first enables removal, the second decides between
        // asking first and removing at once.
        if (foundOldSession && ResourceConfig.getBoolean(R.bool.history_remove_old_sessions)) {
            if (ResourceConfig.getBoolean(R.bool.history_confirm_remove_old_sessions)) {
                Bundle data = new Bundle();
                data.putInt("_request_code", RC_OLD_SESSION);
                data.putString("_title", getString(R.string.history_remove_old_sessions));
                data.putString("_message", getString(R.string.history_remove_old_sessions_message));
                data.putString("_message_2", getString(R.string.history_remove_old_sessions_message_2));
                data.putString("_positive_text", getString(R.string.button_remove));
                data.putString("_negative_text", getString(R.string.button_cancel));
                // Not cancelable, so the result only arrives through the Remove or Cancel button.
                data.putBoolean("_cancelable", false);

                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                dialog.setArguments(data);
                dialog.show(getSupportFragmentManager(), "_confirm_dialog");
            } else {
                // notify is false because the adapter is notified just below in any case.
                removeOldSessions(false);
            }
        }
        // Guards a call made before onCreate has created the adapter.
        if (null != this.adapter) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes the files of sessions older than the current key version and drops them from
     * sessions; notify controls whether the adapter is refreshed here.
     */
    public final void removeOldSessions(boolean notify) {
        int version = KeysApplication.getInstance().getCurrentKey().version;
        // Iterates over a copy so entries can be removed from sessions without a
        // ConcurrentModificationException.
        ArrayList<History> oldSessions = new ArrayList<History>(sessions);
        for (History history : oldSessions) {
            if ((history.version != -1) && (history.version < version)) {
                String filename = getFileName(history);
                try {
                    KeysApplication.getAppContext().deleteFile(AppUtils.historyFileName(filename));
                } catch (Exception ignore) {
                }
                // The entry is dropped from the list even when deleteFile failed or threw, and a
                // file still on disk is found again by the next loadSessions.
                sessions.remove(history);
            }
        }
        if (notify && null != this.adapter) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEvent(String eventType, Event event) {
        // Only "restore_session" is handled. The flag is reported to the caller when the screen
        // closes.
        if ("restore_session".equals(eventType)) {
            this.restoredSession = true;
            // Report the restored session on the UI thread
            String message = app.util.AppUtils.getFormattedStringByName("status_session_restored_remaining", getKeySelector().countMatchingEntities());
            // StatusMessage runs as a Runnable through runOnUiThread, so it reaches the views on
            // the main thread whatever thread delivered the event.
            runOnUiThread(new StatusMessage(this, true, message));
        }
    }

    /**
     * All confirm dialogs share the "_confirm_dialog" tag. onDialogResult tells them apart by
     * "_request_code".
     */
    public static void showDeleteDialog(final HistoryActivity context, int position) {
        // The result comes back through onDialogResult with RC_DELETE and the position as data.
        Bundle data = new Bundle();
        data.putInt("_request_code", RC_DELETE);
        data.putString("_title", context.getString(R.string.history_delete_session));
        data.putString("_message", context.getString(R.string.history_delete_session_message));
        data.putString("_positive_text", context.getString(R.string.button_delete));
        data.putString("_negative_text", context.getString(R.string.button_cancel));
        // Not cancelable, so the dialog always ends through one of its two buttons.
        data.putBoolean("_cancelable", false);
        // The position travels as a String and is parsed back with Integer.valueOf in
        // onDialogResult.
        data.putSerializable("_data", Integer.toString(position));

        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setArguments(data);
        dialog.show(context.getSupportFragmentManager(), "_confirm_dialog");
    }

    @Override
    public void onBackPressed() {
        // Same result as the Up button, so the caller gets "_restored_session" both ways.
        Intent data = new Intent();
        data.putExtra("_restored_session", this.restoredSession);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // LONG date with SHORT time, in the device's default locale.
        this.dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        this.adapter = new SessionAdapter();
        this.listView = findViewById(android.R.id.list);
        this.listView.setAdapter(this.adapter);
        // The list view shows this empty view whenever the adapter count is 0, including before
        // the first load.
        this.listView.setEmptyView(findViewById(android.R.id.empty));
        this.listView.setItemsCanFocus(false);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        this.listView.setCacheColorHint(0);
        // Tapping a row asks to restore it rather than restoring at once; the row position rides
        // along as "_data".
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(tag, "onItemClick: " + position);

                Bundle data = new Bundle();
                data.putInt("_request_code", RC_RESTORE);
                data.putString("_title", getString(R.string.history_restore_session));
                data.putString("_message", getString(R.string.history_restore_session_message));
                data.putString("_positive_text", getString(R.string.button_restore));
                data.putString("_negative_text", getString(R.string.button_cancel));
                data.putBoolean("_cancelable", false);
                data.putSerializable("_data", Integer.toString(position));

                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                dialog.setArguments(data);
                dialog.show(getSupportFragmentManager(), "_confirm_dialog");
            }
        });

        this.snackbarLayout = findViewById(R.id.snackbarLayout);

        // Assign the title from arguments
        this.title = getIntent().getExtras().getString("_title");
        if (AppUtils.isBlank(this.title)) {
            this.title = getString(R.string.history);
        }

        // Set up the action bar
        ActionBar navigationBar = getSupportActionBar();
        // Enables the Up arrow; its press arrives in onOptionsItemSelected as android.R.id.home.
        navigationBar.setDisplayShowHomeEnabled(true);
        navigationBar.setDisplayHomeAsUpEnabled(true);
        navigationBar.setHomeButtonEnabled(true);
        navigationBar.setTitle(this.title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItem = item.getItemId();
        Log.d(tag, "onOptionsItemSelected, itemId: " + menuItem);

        if (menuItem == R.id.action_save_session) {
            // getSelectedFeatureIds decides whether the empty-session warning comes first.
            KeySelector selector = KeysApplication.getInstance().getKeySelector();
            // An empty selection goes through RC_EMPTY_SESSION first. Continuing there leads to the
            // same name dialog.
            if (!app.util.AppUtils.isNullOrEmpty(selector.getSelectedFeatureIds())) {
                showSaveSessionDialog();
            } else {
                // First warning about empty session.
                String features = getString(R.string.features).toLowerCase();
                String entities = getString(R.string.entities).toLowerCase();
                Bundle data = new Bundle();
                data.putInt("_request_code", RC_EMPTY_SESSION);
                data.putString("_title", getString(R.string.history_save_session));
                // The message is filled with the lower-cased names for features and entities.
                data.putString("_message", getString(R.string.history_save_session_empty_message, features, entities));
                data.putString("_message_2", getString(R.string.history_save_session_empty_message_2));
                data.putString("_positive_text", getString(R.string.button_continue));
                data.putString("_negative_text", getString(R.string.button_cancel));
                data.putBoolean("_cancelable", false);

                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                dialog.setArguments(data);
                dialog.show(getSupportFragmentManager(), "_confirm_dialog");
            }
            return true;

        } else if (menuItem == android.R.id.home) {
            // Sets the same result as onBackPressed, then finishes instead of calling super.
            Intent data = new Intent();
            data.putExtra("_restored_session", this.restoredSession);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        // Other items go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Serializable data) {
        // Dispatches on the request code from the dialog's arguments; any result other than
        // RESULT_OK does nothing.
        if (RC_DELETE == requestCode) {
            if (RESULT_OK == resultCode) {
                // data is the position string from the dialog, resolved against the current
                // sessions list.
                int position = Integer.valueOf(data.toString());
                History session = sessions.get(position);
                Log.d(tag, "deleteSession, session: " + session);

                // Delete the backing file
                boolean deleted = false;
                // The file name is derived from the session's key id and timestamp, the same way
                // it was saved.
                String filename = getFileName(session);
                try {
                    deleted = KeysApplication.getAppContext().deleteFile(AppUtils.historyFileName(filename));
                } catch (Exception ignore) {
                }
                // Only reload the session list if a sessions file was deleted
                if (deleted) {
                    this.loadSessions();
                }
            }

        } else if (RC_RESTORE == requestCode) {
            if (RESULT_OK == resultCode) {
                int position = Integer.valueOf(data.toString());
                // RestoreSessionTask gets this activity and the session; success is reported back
                // as a "restore_session" event while the activity is registered.
                History session = sessions.get(position);
                Log.d(tag, "restoreSession, session: " + session);
                (new RestoreSessionTask(HistoryActivity.this, session)).execute();
            }

        } else if (RC_EMPTY_SESSION == requestCode) {
            if (RESULT_OK == resultCode) {
                // The user chose to continue with an empty selection, so the name dialog follows.
                this.showSaveSessionDialog();
            }

        } else if (RC_SESSION_NAME == requestCode) {
            if (RESULT_OK == resultCode) {
                // An empty name is stored when the dialog returns no data, and the row then shows
                // as untitled.
                String name = "";
                if (data != null) {
                    name = data.toString();
                }

                // Make a copy of the current state
                KeySelector selector = KeysApplication.getInstance().getKeySelector();
                Timber.d("saveSession...");
                // copyHistory takes a snapshot of the selector's current state, and the fields set
                // next are filled in on that copy.
                History session = selector.copyHistory();
                // The timestamp sets the file name and the sort position; two saves in the same
                // millisecond share a file name.
                session.timestamp = System.currentTimeMillis();
                session.name = name;
                // The current key version is stored so a later loadSessions can tell whether this
                // session has become old.
                session.version = KeysApplication.getInstance().getCurrentKey().version;
                Log.d(tag, "saveSession, session: " + session);

                // Save the session to the app's files directory
                boolean saved = false;
                String filename = getFileName(session);
                FileOutputStream outputStream = null;
                try {
                    // MODE_PRIVATE replaces any existing file of the same name.
                    outputStream = KeysApplication.getAppContext().openFileOutput(AppUtils.historyFileName(filename), Context.MODE_PRIVATE);
                    // getBytes uses the platform default charset, which on Android is UTF-8,
                    // matching the utf-8 read in loadSessions.
                    outputStream.write(AppUtils.toJson(session).getBytes());
                    outputStream.flush();
                    // Set only after both write and flush returned, so a failed write skips the
                    // reload.
                    saved = true;
                } catch (Exception ignore) {
                } finally {
                    if (null != outputStream) {
                        try {
                            outputStream.close();
                        } catch (IOException ioe) {
                        }
                    }
                }
                // Only reload the session list if a save file was created.
                if (saved) {
                    this.loadSessions();
                }
            }

        } else if (RC_OLD_SESSION == requestCode) {
            if (RESULT_OK == resultCode) {
                // notify is true because nothing else refreshes the adapter on this path.
                this.removeOldSessions(true);
            }

        } else {
            // Unknown request codes are only logged.
            Timber.w("unexpected requestCode: %d", requestCode);
        }
    }

    /**
     * Asks for the session name. A positive result comes back as RC_SESSION_NAME with the entered
     * text as data.
     */
    public final void showSaveSessionDialog() {
        // Uses InputDialogFragment under its own "_input_dialog" tag, apart from the confirm
        // dialogs.
        Bundle data = new Bundle();
        data.putInt("_request_code", RC_SESSION_NAME);
        data.putString("_title", getString(R.string.history_save_session));
        data.putString("_message", getString(R.string.history_save_session_input_message));
        data.putString("_message_2", getString(R.string.history_save_session_input_message_2));
        // Capitalizes sentences; the maximum name length comes from an integer resource.
        data.putInt("_input_type", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        data.putInt("_input_max_length", app.util.AppUtils.getIntegerResource(IntegerRes.history_max_name_length));
        data.putString("_positive_text", getString(R.string.button_save));
        data.putString("_negative_text", getString(R.string.button_cancel));
        data.putBoolean("_cancelable", false);

        InputDialogFragment dialog = new InputDialogFragment();
        dialog.setArguments(data);
        dialog.show(getSupportFragmentManager(), "_input_dialog");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies action_save_session, handled in onOptionsItemSelected.
        getMenuInflater().inflate(MenuRes.history_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register in onResume, so events are received only while the screen is in
        // the foreground.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered before loading, so a restore finishing during the load is not missed.
        EventBus.getInstance().register("restore_session", this);

        // Reloads on every resume, so files added or removed elsewhere show up.
        this.loadSessions();
    }
}
