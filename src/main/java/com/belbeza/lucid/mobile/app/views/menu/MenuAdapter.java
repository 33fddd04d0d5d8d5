/*
 * Shows a list of ResultItem entries in a RecyclerView as four row kinds chosen by each item's
 * type field: 0 header text, 1 action with title, hint and icon, 2 button, 3 title and url with a
 * switch. onCreateViewHolder inflates the layout for a type, and onBindViewHolder fills it from
 * the item at that position after casting the item to the subclass its type implies. Row clicks,
 * button clicks and switch changes look up the holder's current position and go through
 * dispatchClick to the shared listener field. A switch change first writes its state into the
 * LinkItem's visited flag.
 */
package com.belbeza.lucid.mobile.app.views.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.resources.Id;
import app.resources.Layout;
import app.callback.ItemSelectionListener;
import app.callback.item.ActionItem;
import app.callback.item.ResultItem;
import app.callback.item.PageItem;
import app.callback.item.TextItem;
import app.callback.item.LinkItem;
import app.input.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every lookup reads this public list; after changing it, callers must call a notify method so
     * the RecyclerView rereads counts and types.
     */
    public List<ResultItem> items = new ArrayList<>();

    /**
     * Receives every click and switch change; while it is null, dispatchClick drops the event.
     */
    public ItemSelectionListener listener;

    public MenuAdapter(Context context) {

    }

    /**
     * Treats a null items list as empty, so getItemCount and getItem do not throw when items has
     * been set to null.
     */
    public int size() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public int getItemCount() {
        return size();
    }

    /**
     * Returns null for any index outside 0 to size()-1, so -1 or size() gives null; the -1 that
     * getAdapterPosition returns for a row already removed also lands here.
     */
    public ResultItem getItem(int index) {
        if (index >= 0 && index < size()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is passed straight through as the view type, so it must be 0 to 3 for
        // onCreateViewHolder; an out-of-range position yields a null item and a
        // NullPointerException here.
        return getItem(position).type;
    }

    // view types: 0 header, 1 action, 2 button, 3 toggle
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView creates holders per view type, so the holder passed in is the kind that the
        // matching case casts it to.
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                HeaderViewHolder vh = (HeaderViewHolder) holder;
                ResultItem item = getItem(position);
                if (item.type == 0) {
                    // An item with type 0 must be a TextItem, or this cast throws
                    // ClassCastException; the same rule ties type 1 to ActionItem, 2 to PageItem
                    // and 3 to LinkItem.
                    TextItem resultItem = (TextItem) item;
                    vh.textView.setText(resultItem.text);
                } else {
                    throw new IllegalArgumentException();
                }
                break;
            }
            case 1: {
                ActionViewHolder vh = (ActionViewHolder) holder;
                ResultItem item = getItem(position);
                if (item.type == 1) {
                    ActionItem resultItem = (ActionItem) item;
                    vh.textView1.setText(resultItem.title);
                    vh.textView2.setText(resultItem.hint);
                    // Hides the hint line when AppUtils.hasText rejects the hint, so the row
                    // collapses to the title alone.
                    vh.textView2.setVisibility(AppUtils.hasText(resultItem.hint) ? View.VISIBLE : View.GONE);
                    // -1 marks an action with no icon, and the image view is hidden rather than
                    // cleared; any other value is used as a drawable resource id.
                    if (resultItem.icon != -1) {
                        vh.imageView.setImageResource(resultItem.icon);
                        vh.imageView.setVisibility(View.VISIBLE);
                    } else {
                        vh.imageView.setVisibility(View.GONE);
                    }
                    // Set again on every bind because holders are reused; the handler reads the
                    // position at click time, not the one bound here.
                    vh.itemView.setOnClickListener(v -> vh.onActionClick(v));
                } else {
                    throw new IllegalArgumentException();
                }
                break;
            }
            case 2: {
                ButtonViewHolder vh = (ButtonViewHolder) holder;
                ResultItem item = getItem(position);
                if (item.type == 2) {
                    PageItem resultItem = (PageItem) item;
                    // Stores the page id on the button under the action_id tag key; the click
                    // handler itself reports only the position and the item.
                    vh.button.setTag(Id.action_id, resultItem.pageId);
                    vh.button.setText(resultItem.title);
                    vh.button.setOnClickListener(v -> vh.onButtonClick(v));
                } else {
                    throw new IllegalArgumentException();
                }
                break;
            }
            case 3: {
                ToggleViewHolder vh = (ToggleViewHolder) holder;
                ResultItem item = getItem(position);
                if (item.type == 3) {
                    LinkItem resultItem = (LinkItem) item;
                    vh.textView1.setText(resultItem.title);
                    vh.textView2.setText(resultItem.url);
                    vh.textView2.setVisibility(!AppUtils.hasText(resultItem.url) ? View.GONE : View.VISIBLE);
                    // The listener left by the holder's previous item must not hear this bind.
                    vh.toggle.setOnCheckedChangeListener(null);
                    // Shows the item's visited flag; with no listener attached, this neither
                    // updates the item nor dispatches a selection.
                    vh.toggle.setChecked(resultItem.visited);
                    // Tapping anywhere on the row flips the switch, which then fires the listener
                    // attached on the next line.
                    vh.itemView.setOnClickListener(v -> vh.onRowClick(v));
                    // Attached only after setChecked, so that binding never reports a change to
                    // the listener.
                    vh.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> vh.onToggleChanged(buttonView, isChecked));
                } else {
                    throw new IllegalArgumentException();
                }
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Each view type has its own layout and holder; any other value, such as 4, falls through
        // to the exception below.
        switch (viewType) {
            case 1:
                // attachToRoot is false because RecyclerView adds the row itself; parent is passed
                // only so the layout's parameters resolve.
                view = LayoutInflater.from(parent.getContext()).inflate(Layout.menu_list_action_item, parent, false);
                return new ActionViewHolder(view);
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(Layout.menu_list_header_item, parent, false);
                return new HeaderViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(Layout.menu_list_button_item, parent, false);
                return new ButtonViewHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(Layout.menu_list_toggle_item, parent, false);
                return new ToggleViewHolder(view);
        }
        throw new IllegalArgumentException("unknown view type: " + viewType);
    }

    /**
     * Looks up the item at the position, which is null when the position is out of range, and
     * passes both to the listener.
     */
    public static void dispatchClick(MenuAdapter adapter, int position) {
        if (adapter.listener != null) {
            adapter.listener.onItemSelected(position, adapter.getItem(position));
        }
    }

    /**
     * Writes the switch state back into the model so that a later rebind of this position shows
     * it; items of other types, and a null item from a bad position, are ignored.
     */
    public static void setToggleChecked(MenuAdapter adapter, int position, boolean checked) {
        ResultItem item = adapter.getItem(position);
        if (item instanceof LinkItem) {
            ((LinkItem) item).visited = checked;
        }
    }

    public class ActionViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.text_view_1)
        public TextView textView1;

        @BindView(Id.text_view_2)
        public TextView textView2;

        @BindView(Id.image_view)
        public ImageView imageView;

        public ActionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Reports the holder's current position, which may differ from the bound one after inserts
         * or moves.
         */
        public void onActionClick(View v) {
            MenuAdapter.dispatchClick(MenuAdapter.this, getAdapterPosition());
        }

    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.button)
        public Button button;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void onButtonClick(View v) {
            MenuAdapter.dispatchClick(MenuAdapter.this, getAdapterPosition());
        }

    }

    /**
     * Has no click handler, so header rows never reach the listener.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.text_view)
        public TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    public class ToggleViewHolder extends RecyclerView.ViewHolder {

        @BindView(Id.text_view_1)
        public TextView textView1;

        @BindView(Id.text_view_2)
        public TextView textView2;

        @BindView(Id.toggle)
        public SwitchCompat toggle;

        public ToggleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Flips the switch instead of reporting directly; the change listener then updates the
         * item and dispatches, so a row tap and a switch tap take one path.
         */
        public void onRowClick(View v) {
            boolean checked = this.toggle.isChecked();
            this.toggle.setChecked(!checked);
        }

        public void onToggleChanged(CompoundButton buttonView, boolean isChecked) {
            // visited is updated before dispatch, so the listener already sees the item holding
            // the new state.
            int position = getAdapterPosition();
            MenuAdapter.setToggleChecked(MenuAdapter.this, position, isChecked);
            MenuAdapter.dispatchClick(MenuAdapter.this, position);
        }

    }

}
