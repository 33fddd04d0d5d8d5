/*
 * Turns a list of SettingsItem objects into list rows, choosing a layout from each item's
 * viewType. Action and choice items share one layout, toggle items add a switch, and header items
 * show only a name. At bind time each clickable view is tagged with its item's key, and row
 * containers also with their position. Taps pass the tapped view to the ActivityCallbacks
 * listener, which uses those tags to find the item. The adapter owns its item list, and setItems
 * replaces the whole list.
 */
package com.belbeza.lucid.mobile.app.views.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.ui.listeners.ActivityCallbacks;
import app.settings.downloads.model.SettingsItem;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these codes straight from SettingsItem.viewType, so they pick both
     * the layout and the bind branch.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ACTION = 1;
    public static final int TYPE_CHOICE = 2;
    public static final int TYPE_TOGGLE = 3;

    /**
     * Must equal the key the activity uses for the matching-type row, since this string decides
     * how the hint is formatted.
     */
    private static final String KEY_MATCHING_TYPE = "key_matching_type";

    public final LayoutInflater inflater;

    /**
     * Starts empty; setItems copies into this list rather than keeping the caller's list.
     */
    public List<SettingsItem> items = new ArrayList<>();

    /**
     * Read at tap time, so a listener set after rows are created still takes effect; taps are
     * dropped while it is null.
     */
    public ActivityCallbacks listener;

    public SettingsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_HEADER: {
                View view = inflater.inflate(
                        Layout.settings_list_header_item, parent, false
                );

                viewHolder = new HeaderViewHolder(view);
                break;
            }

            case TYPE_ACTION:
            // Choice rows use the action layout and tap handling; they differ only in how the hint
            // is bound.
            case TYPE_CHOICE: {
                View view = inflater.inflate(
                        Layout.settings_list_action_item, parent, false
                );

                ActionViewHolder actionViewHolder = new ActionViewHolder(view);
                actionViewHolder.container.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onViewClicked(v);
                    }
                });

                viewHolder = actionViewHolder;
                break;
            }

            case TYPE_TOGGLE: {
                View view = inflater.inflate(
                        Layout.settings_list_toggle_item, parent, false
                );

                ToggleViewHolder toggleViewHolder = new ToggleViewHolder(view);
                toggleViewHolder.container.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onViewClicked(v);
                    }
                });

                // The switch has its own listener, so a switch tap reports the switch view and a
                // row tap reports the container.
                toggleViewHolder.toggle.setOnClickListener(switchView -> {
                    if (listener != null) {
                        listener.onViewClicked(switchView);
                    }
                });

                viewHolder = toggleViewHolder;
                break;
            }

            default: {
                // Any viewType outside the four codes fails here instead of producing a row that
                // never gets bound.
                throw new IllegalArgumentException();
            }
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions throw instead of returning a type.
        if (position < 0 || position >= getItemCount()) {
            throw new IllegalArgumentException();
        }
        return items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER: {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                SettingsItem item = getItem(position);
                // Each branch checks the item's type again and skips binding if it does not match.
                if (item.viewType != TYPE_HEADER) return;

                headerViewHolder.textView.setText(item.name);

                break;
            }

            case TYPE_ACTION: {
                ActionViewHolder actionViewHolder = (ActionViewHolder) holder;

                SettingsItem item = getItem(position);
                if (item.viewType != TYPE_ACTION) return;

                actionViewHolder.container.setTag(Id.key, item.key);
                // The position tag lets the activity redraw just this row after a change.
                actionViewHolder.container.setTag(Id.position, position);

                actionViewHolder.textView1.setText(item.name);
                actionViewHolder.textView2.setText(item.hint);

                break;
            }

            case TYPE_CHOICE: {
                ActionViewHolder actionViewHolder = (ActionViewHolder) holder;

                SettingsItem item = getItem(position);
                if (item.viewType != TYPE_CHOICE) return;

                actionViewHolder.container.setTag(Id.key, item.key);
                actionViewHolder.container.setTag(Id.position, position);

                actionViewHolder.textView1.setText(item.name);

                // For matching type the hint is a format string filled with the current choice:
                // value 1 gives the all states label, any other value the any state label.
                if (item.key.equals(KEY_MATCHING_TYPE)) {
                    final String anyStateString = AppUtils.getStringResource(StringResources.settings_key_matching_type_any_state);
                    final String stateString = (item.value == 1)
                            ? AppUtils.getStringResource(StringResources.settings_key_matching_type_all_states)
                            : anyStateString;
                    actionViewHolder.textView2.setText(String.format(item.hint, stateString));
                } else {
                    actionViewHolder.textView2.setText(item.hint);
                }

                break;
            }

            case TYPE_TOGGLE: {
                ToggleViewHolder toggleViewHolder = (ToggleViewHolder) holder;

                SettingsItem item = getItem(position);
                if (item.viewType != TYPE_TOGGLE) return;

                toggleViewHolder.container.setTag(Id.key, item.key);
                toggleViewHolder.container.setTag(Id.position, position);

                toggleViewHolder.textView1.setText(item.name);
                toggleViewHolder.textView2.setText(item.hint);

                // The switch carries only the key tag, which is all the activity reads on a switch
                // tap.
                toggleViewHolder.toggle.setTag(Id.key, item.key);
                // Binding sets the switch from the item value, so a redraw overwrites whatever
                // state the switch showed.
                toggleViewHolder.toggle.setChecked(item.value == 1);

                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Gives zero rows when the list is null.
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    public SettingsItem getItem(int position) {
        // Returns null for positions outside the list instead of throwing.
        if (position >= 0 && position < getItemCount()) {
            return items.get(position);
        }
        return null;
    }

    public void setItems(List<SettingsItem> items) {
        // Clears and refills the adapter's own list, then redraws everything, since the count and
        // types of rows may change.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<SettingsItem> getItems() {
        // Returns the live list, so changes made to it show after the next notify call.
        return items;
    }

    public void setListener(ActivityCallbacks listener) {
        this.listener = listener;
    }

    public SettingsItem findItemByKey(String key) {
        for (int i = 0; items != null && i < items.size(); i++) {
            SettingsItem item = items.get(i);
            // Matches case-insensitively and returns the first match, or null when no item
            // matches.
            if (item.key.equalsIgnoreCase(key)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Each holder fills its annotated view fields from the row layout by id when it is
     * constructed.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.text_view)
        public TextView textView;

        public HeaderViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    public static class ActionViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.container)
        public ViewGroup container;

        @BindView(Id.text_view_1)
        public TextView textView1;

        @BindView(Id.text_view_2)
        public TextView textView2;

        public ActionViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    public static class ToggleViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.container)
        public ViewGroup container;

        @BindView(Id.text_view_1)
        public TextView textView1;

        @BindView(Id.text_view_2)
        public TextView textView2;

        @BindView(Id.toggle)
        public SwitchCompat toggle;

        public ToggleViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }
}
