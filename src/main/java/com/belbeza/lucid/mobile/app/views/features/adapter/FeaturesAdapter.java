/*
 * Turns a list of FeatureModel entries into RecyclerView rows: every feature yields one group row,
 * and a feature whose id is marked in expandedGroups also yields getDetailCount child rows, a
 * comments row first when it has comments and then one row per state or numeric input.
 * getItemCount, toFlatEntry and getFlatOffset all derive positions by summing getGroupSize over
 * the groups, so view types, binding and notifications stay consistent only while that sum matches
 * what RecyclerView was last told. updateFeatures supplies the data and the current feature, while
 * expandGroup and collapseGroup change expansion with incremental notifications. Clicks leave
 * through three optional listeners: row clicks by flat position, inner view clicks by view tags,
 * and expansion changes by group index.
 */
package com.belbeza.lucid.mobile.app.views.features.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.resources.AppResourceIds;
import app.resources.DimenRes;
import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.IntegerRes;
import app.resources.Layout;
import app.resources.ResColor;
import app.resources.StringResources;
import app.content.EntityHelper;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listeners.ItemClickListener;
import com.belbeza.lucid.mobile.app.state.parcels.ExpandedStateParcelable;
import app.ui.decoration.ItemHolder;
import app.features.adapter.callback.FeatureSelectionCallback;
import app.features.adapter.callback.GroupingClickCallback;
import app.features.adapter.callback.HistoryClickCallback;
import app.features.adapter.holder.GroupingItemViewHolder;
import app.features.adapter.GroupingClickListener;
import app.features.adapter.HistoryClickListener;
import app.features.adapter.holder.HistoryItemViewHolder;
import app.feature.model.FeatureModel;
import app.feature.model.ExpandableListPosition;
import app.gallery.loader.ImageLoader;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.State;
import static app.input.util.AppUtils.hasText;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows features as one flat list. Each feature is a group row, and an expanded group is followed
 * by its detail rows. Group expansion is keyed by feature id, while comment expansion is keyed by
 * group index.
 */
public class FeaturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        HistoryClickCallback, GroupingClickCallback {

    /**
     * ROW_EMPTY is used only for position 0, when there are no features and no current feature.
     */
    private static final int ROW_EMPTY = 0;
    /**
     * Group row view types. These values double as RecyclerView view types, so onCreateViewHolder,
     * getItemViewType and the bind dispatch must all map them the same way.
     */
    private static final int ROW_GROUP_TITLE = 1;
    private static final int ROW_GROUP_NORMAL = 2;
    private static final int ROW_GROUP_FEATURE = 3;
    /**
     * Child row view types, returned by getChildViewType for the rows under an expanded group.
     */
    private static final int ROW_COMMENTS = 4;
    private static final int ROW_PASS_FAIL_STATE = 5;
    private static final int ROW_NUMERIC_INPUT_STATE = 6;

    /**
     * Created from the constructor's context and used for every row layout, always with
     * attachToRoot false so RecyclerView does the attaching.
     */
    public final LayoutInflater inflater;
    /**
     * Glide manager that every bind method passes, with requestOptions, to ImageLoader to load or
     * clear a thumbnail.
     */
    public final RequestManager requestManager;
    public final RequestOptions requestOptions;
    /**
     * Read only when the empty row is created, where 1 picks the selected-list empty message.
     */
    public final int listType;

    /**
     * updateFeatures clears and refills this list, so the caller's list is copied in rather than
     * kept.
     */
    public List<FeatureModel> features = new ArrayList<>();
    /**
     * Keyed by group index, so it follows list position rather than feature identity. A true entry
     * lets that group's comments row show every line, and a missing key reads as false.
     */
    public SparseBooleanArray expandedComments = new SparseBooleanArray();
    /**
     * Keyed by feature id. A missing key reads as false, so every group starts collapsed. Change
     * it only through expandGroup or collapseGroup, or follow the change with
     * notifyDataSetChanged, since getGroupSize reads it directly.
     */
    public SparseBooleanArray expandedGroups = new SparseBooleanArray();
    /**
     * Told the group index and the new expanded state after onGroupClicked toggles a group.
     */
    public FeatureSelectionCallback expansionListener;
    /**
     * Receives the flat adapter position and view for every group and child click, before any
     * expansion change.
     */
    public ItemClickListener childClickListener;
    /**
     * Receives clicks on inner views such as thumbnails, check boxes and the numeric input,
     * through onItemClick.
     */
    public ActivityCallbacks viewClickListener;
    /**
     * Set in onAttachedToRecyclerView and null until then.
     */
    public RecyclerView recyclerView;

    /**
     * Set by updateFeatures to whether the new list was empty. isEmptyRowShown also requires
     * currentId to be -1.
     */
    public boolean emptyRowShown = false;
    /**
     * -1 means no current feature. The feature whose id matches is drawn as the title row.
     */
    public int currentId = -1;
    /**
     * When true, comments rows are capped at the line-count resource unless their group is marked
     * in expandedComments. When false they always show in full.
     */
    public boolean truncateComments = true;

    /**
     * The thumbnail options are fixed here for the adapter's lifetime, so a change to the
     * aspect-fit setting takes effect only in a new adapter.
     */
    public FeaturesAdapter(Context context, RequestManager requestManager, int listType) {
        this.requestManager = requestManager;
        this.listType = listType;

        this.inflater = LayoutInflater.from(context);

        // The options are built once and reused for every thumbnail. One setting chooses between a
        // plain fit-center and a center-crop with rounded corners.
        boolean aspectFit = AppUtils.getBooleanResource(FeatureIds.feature_thumb_aspect_fit);
        // The rounded-corner radius is read once as a pixel size from a dimension resource.
        this.requestOptions = aspectFit
                ? new RequestOptions().transform(new FitCenter())
                : new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(
                            AppUtils.getDimensionPixelSize(DimenRes.thumb_icon_corner)));
    }

    /**
     * These keys must match the ones restoreState reads.
     */
    public void saveState(Bundle outState) {
        // Each SparseBooleanArray is wrapped in ExpandedStateParcelable so the Bundle can hold it.
        // Comments keys stay group indices and group keys stay feature ids.
        outState.putParcelable("_expanded_comments", new ExpandedStateParcelable(expandedComments));
        outState.putParcelable("_expanded_groups", new ExpandedStateParcelable(expandedGroups));
    }

    /**
     * A missing key leaves the current state as it is. A stored value replaces the whole array
     * rather than merging into it.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("_expanded_comments")) {
            ExpandedStateParcelable parcelable = savedInstanceState.getParcelable("_expanded_comments");
            // No notification is sent here, so rows already on screen keep their old sizes until
            // the next updateFeatures or notifyDataSetChanged. A later updateFeatures whose
            // currentId differs from the field clears the restored arrays again.
            expandedComments = parcelable.values;
        }
        if (savedInstanceState.containsKey("_expanded_groups")) {
            ExpandedStateParcelable parcelable = savedInstanceState.getParcelable("_expanded_groups");
            expandedGroups = parcelable.values;
        }
    }

    public void updateFeatures(int currentId, List<FeatureModel> features) {
        Timber.d("updateFeatures: %d", currentId);

        // Expansion survives only a refresh of the same currentId. Switching clears it, so ids or
        // indices from the old list don't expand rows in the new one.
        if (this.currentId != currentId) {
            expandedComments.clear();
            expandedGroups.clear();
        }
        // currentId is stored before the rows are rebuilt, since getRowType compares each
        // feature's id with it to pick the title row.
        this.currentId = currentId;
        this.features.clear();
        this.features.addAll(features);

        // This must be set before notifying, so that getItemCount and getItemViewType already see
        // the empty row.
        this.emptyRowShown = getFeatureCount() == 0;
        // A full refresh is used because every group size and offset may have changed.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Group holders extend GroupingItemViewHolder and child holders extend
        // HistoryItemViewHolder. Each family is built by its own method, which also sets this
        // adapter as the holder's callback.
        if (viewType == ROW_GROUP_TITLE || viewType == ROW_GROUP_NORMAL || viewType == ROW_GROUP_FEATURE) {
            return createGroupViewHolder(parent, viewType);
        }
        if (viewType == ROW_COMMENTS || viewType == ROW_PASS_FAIL_STATE || viewType == ROW_NUMERIC_INPUT_STATE) {
            return createItemViewHolder(parent, viewType);
        }
        if (viewType == ROW_EMPTY) {
            return createEmptyViewHolder(parent);
        }
        // Any other view type, including the -1 from getChildViewType, has no holder.
        throw new IllegalArgumentException();
    }

    /**
     * Each case inflates its layout without attaching it to parent, builds the matching holder and
     * wires its click listener once.
     */
    private RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        GroupingItemViewHolder vh;
        switch (viewType) {
            case ROW_GROUP_TITLE:
                int layout = Layout.feature_list_history_row_new;
                View view = inflater.inflate(layout, parent, false);
                // Listeners are attached once here, not on each bind. The row they act on is taken
                // from the tags set during bind.
                vh = new HistoryViewHolder(view);
                ((HistoryViewHolder) vh).leftArrow.setOnClickListener(new HistoryClickListener((HistoryViewHolder) vh));
                break;

            case ROW_GROUP_NORMAL:
                layout = Layout.feature_list_grouping_row_new;
                view = inflater.inflate(layout, parent, false);
                // Only the right arrow is wired for grouping rows.
                vh = new GroupingViewHolder(view);
                ((GroupingViewHolder) vh).rightArrow.setOnClickListener(new GroupingClickListener((GroupingViewHolder) vh));
                break;

            case ROW_GROUP_FEATURE:
                layout = Layout.feature_list_feature_row_new;
                view = inflater.inflate(layout, parent, false);
                // Only the thumbnail area is wired here. Its clicks reach viewClickListener
                // through onItemClick and are identified by the tags that bindFeatureViewHolder
                // sets.
                vh = new FeatureViewHolder(view);
                ((FeatureViewHolder) vh).imageLayout.setOnClickListener(this::onItemClick);
                break;

            default:
                // Not reached from onCreateViewHolder, which passes only the three group types.
                throw new IllegalArgumentException();
        }
        // The holder reports its clicks back to this adapter through callback.
        vh.callback = this;
        return vh;
    }

    /**
     * Each child holder is inflated without attaching it to parent and, where it has controls, is
     * wired to onItemClick once.
     */
    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        HistoryItemViewHolder vh;
        switch (viewType) {
            case ROW_COMMENTS:
                int layoutRes = Layout.feature_list_comments_row;
                View view = inflater.inflate(layoutRes, parent, false);
                // No listener is wired for comments rows.
                vh = new CommentsViewHolder(view);
                break;

            case ROW_PASS_FAIL_STATE:
                int layout = Layout.feature_list_state_row_new;
                view = inflater.inflate(layout, parent, false);
                // Both the thumbnail area and the check box go to onItemClick, and
                // bindStateViewHolder tags them with type 2 and the state id.
                vh = new StateViewHolder(view);
                ((StateViewHolder) vh).imageLayout.setOnClickListener(this::onItemClick);
                ((StateViewHolder) vh).checkBox.setOnClickListener(this::onItemClick);
                break;

            case ROW_NUMERIC_INPUT_STATE:
                layout = Layout.feature_list_input_row_new;
                view = inflater.inflate(layout, parent, false);
                // The numeric field and the check box both go to onItemClick. bindInputViewHolder
                // tags them with type 1 and the feature id rather than a state id.
                vh = new InputViewHolder(view);
                ((InputViewHolder) vh).numericInput.setOnClickListener(this::onItemClick);
                ((InputViewHolder) vh).checkBox.setOnClickListener(this::onItemClick);
                break;

            default:
                throw new IllegalArgumentException();
        }
        // Item holders report back to this adapter in the same way.
        vh.callback = this;
        return vh;
    }

    private RecyclerView.ViewHolder createEmptyViewHolder(ViewGroup parent) {
        int layoutRes = Layout.feature_list_empty_row;
        View view = inflater.inflate(layoutRes, parent, false);
        // text_view must exist in the empty layout, since setText is called on the result
        // directly.
        TextView tv = view.findViewById(Id.text_view);
        // listType 1 uses the selected-list message, and any other value uses the feature-list
        // message.
        tv.setText(1 == listType ? StringResources.selected_list_empty : StringResources.feature_list_empty);
        // The empty holder gets no callback, unlike the group and item holders.
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty row has nothing to bind, because its text was set when it was created.
        if (position == 0 && isEmptyRowShown()) {
            return;
        }
        // Each bind step walks every group before this position again, so the cost grows with
        // position in the list.
        ExpandableListPosition flatEntry = toFlatEntry(position);
        // rowType is derived exactly as in getItemViewType, so the branch chosen matches the
        // holder created for this position.
        int rowType = getRowTypeForPosition(flatEntry);
        if (rowType == ROW_GROUP_TITLE || rowType == ROW_GROUP_NORMAL || rowType == ROW_GROUP_FEATURE) {
            // The group and item binders repeat toFlatEntry on the raw position rather than
            // reusing flatEntry.
            onBindGroupViewHolder(holder, position);
        }
        else if (rowType == ROW_COMMENTS || rowType == ROW_PASS_FAIL_STATE || rowType == ROW_NUMERIC_INPUT_STATE) {
            onBindItemViewHolder(holder, position);
        }
    }

    private void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition flatEntry = toFlatEntry(position);
        // This dispatch must agree with getItemViewType, or the cast to the holder type throws.
        switch (getRowType(flatEntry.groupPos)) {
            case ROW_GROUP_NORMAL:
                bindGroupingViewHolder((GroupingViewHolder) holder, position);
                break;

            case ROW_GROUP_TITLE:
                bindHistoryViewHolder((HistoryViewHolder) holder, position);
                break;

            case ROW_GROUP_FEATURE:
                bindFeatureViewHolder((FeatureViewHolder) holder, position);
                break;
        }
    }

    private void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition flatEntry = toFlatEntry(position);
        // This must give the same type as getItemViewType for this position, or the holder cast
        // throws.
        switch (getChildViewType(flatEntry.groupPos, flatEntry.childPos)) {
            case ROW_NUMERIC_INPUT_STATE:
                bindInputViewHolder((InputViewHolder) holder, position);
                break;

            case ROW_PASS_FAIL_STATE:
                bindStateViewHolder((StateViewHolder) holder, position);
                break;

            case ROW_COMMENTS:
                bindCommentsViewHolder((CommentsViewHolder) holder, position);
                break;
        }
    }

    private void bindInputViewHolder(InputViewHolder holder, int position) {
        Timber.d("bindInputViewHolder: %d", position);
        ExpandableListPosition pos = toFlatEntry(position);
        // Numeric rows belong to the group's feature, so the value and the tags come from the
        // feature, not from a state.
        FeatureModel feature = getFeature(pos.groupPos);

        // Item type 1 tags a feature and 2 tags a state. Every clickable view carries both tags so
        // the view passed to onItemClick identifies its row.
        holder.itemView.setTag(Id.item_type, (byte) 1);
        holder.itemView.setTag(Id.item_id, feature.id);

        // Selection is checked by feature id, and this one result decides the text, its colour and
        // the check mark.
        boolean flagSet = AppUtils.isFeatureSelected(feature.id);

        String input;
        // If the flag is set but no value is stored, the text is blank. If the flag is unset, a
        // hint is shown in the secondary colour. Units follow the value after a space: a value
        // printing as 12 with units mm gives "12 mm".
        if (flagSet) {
            // Stored values are keyed by feature id. Null means the feature is flagged but has no
            // value yet.
            NumericInputHolder value = AppUtils.getKeySelector().featureInputs.get(feature.id);
            if (value != null) {
                input = value.toString();
                if (hasText(feature.units)) {
                    input += " " + feature.units;
                }
            }
            else {
                input = "";
            }
        }
        else {
            input = AppUtils.getStringResource(StringResources.hint_numeric_input);
        }

        holder.numericInput.setText(input);
        holder.numericInput.setTextColor(AppUtils.getColorFromRes(flagSet
                ? ResColor.main_text_color : ResColor.secondary_text_color));
        holder.numericInput.setTag(Id.item_type, (byte) 1);
        holder.numericInput.setTag(Id.item_id, feature.id);

        // Clickability is set again on each bind.
        holder.checkBox.setClickable(true);
        holder.checkBox.setImageResource(flagSet
                ? AppResourceIds.ic_checkmark_checked : AppResourceIds.ic_checkmark_unchecked);
        holder.checkBox.setTag(Id.item_type, (byte) 1);
        holder.checkBox.setTag(Id.item_id, feature.id);
    }

    private void bindStateViewHolder(StateViewHolder holder, int position) {
        Timber.d("bindStateViewHolder: %d", position);
        ExpandableListPosition pos = toFlatEntry(position);
        FeatureModel feature = getFeature(pos.groupPos);
        // When comments exist they take child 0, so states start at child 1. For example, child 2
        // maps to states[1].
        int index = feature.hasComments() ? pos.childPos - 1 : pos.childPos;
        // getDetailCount must not exceed the comments row plus the number of states, or this get
        // throws for the last children.
        State state = feature.states.get(index);

        // The row is tagged with the state id and type 2, which tells it apart from feature rows
        // tagged type 1.
        holder.itemView.setTag(Id.item_id, state.getId());
        holder.itemView.setTag(Id.item_type, (byte) 2);

        holder.itemName.setText(state.getName());

        boolean hasThumbnail = state.getHasThumbnail();
        // Clearing is needed so a recycled holder doesn't keep showing the previous row's image.
        if (hasThumbnail) {
            // The thumbnail is loaded from the thumbs path built from the state's stored path,
            // using the adapter's shared options.
            String path = AppUtils.getThumbsPath(state.getThumbnailPath());
            ImageLoader.loadSimple(requestManager, holder.imageView, path, requestOptions);
        }
        else {
            ImageLoader.clear(requestManager, holder.imageView);
        }
        holder.imageView.setVisibility(hasThumbnail ? View.VISIBLE : View.GONE);

        // The text icon appears only for a fact sheet without a thumbnail. The image area is
        // hidden when there is neither.
        boolean showTextIcon = state.getHasFactSheet() && !hasThumbnail;
        holder.textIcon.setVisibility(showTextIcon ? View.VISIBLE : View.GONE);

        holder.imageLayout.setTag(Id.item_type, (byte) 2);
        holder.imageLayout.setTag(Id.item_id, state.getId());
        holder.imageLayout.setVisibility((state.getHasFactSheet() || hasThumbnail) ? View.VISIBLE : View.GONE);

        // The check mark is read fresh on every bind, so after a selection changes the row must be
        // rebound, for example through refreshFeature, before it shows the change.
        boolean cachedFlagSet = AppUtils.isStateSelected(state.getId());
        holder.checkBox.setImageResource(cachedFlagSet
                ? AppResourceIds.ic_checkmark_checked : AppResourceIds.ic_checkmark_unchecked);
        holder.checkBox.setClickable(true);
        holder.checkBox.setTag(Id.item_type, (byte) 2);
        holder.checkBox.setTag(Id.item_id, state.getId());
    }

    private void bindHistoryViewHolder(HistoryViewHolder holder, int position) {
        Timber.d("bindHistoryViewHolder: %d", position);
        ExpandableListPosition pos = toFlatEntry(position);
        FeatureModel feature = getFeature(pos.groupPos);

        // Title rows carry the current feature's id with type 1, like the other feature rows.
        holder.itemView.setTag(Id.item_id, feature.id);
        holder.itemView.setTag(Id.item_type, (byte) 1);

        int checklistId = feature.groupId;
        // A groupId of -1 means there is no parent list to name, so the plain back text is shown.
        if (checklistId != -1) {
            // The parent's name is looked up by that id and placed into the back-to string.
            String listName = EntityHelper.getFeatureName(checklistId);
            holder.itemName.setText(AppUtils.getFormattedString(StringResources.feature_list_back_to, listName));
        }
        else {
            holder.itemName.setText(StringResources.feature_list_back);
        }

        boolean hasComments = feature.hasComments();
        // Text is set only when comments exist. Otherwise the layout is hidden, so stale recycled
        // text stays out of sight.
        if (hasComments)
            AppUtils.setHtmlText(holder.commentsText, feature.comments);

        holder.commentsLayout.setVisibility(hasComments ? View.VISIBLE : View.GONE);
    }

    /**
     * Type 3 rows get only a name. onGroupClicked forwards their clicks but never expands them.
     */
    private void bindGroupingViewHolder(GroupingViewHolder holder, int position) {
        Timber.d("bindGroupingViewHolder: %d", position);
        ExpandableListPosition pos = toFlatEntry(position);
        FeatureModel feature = getFeature(pos.groupPos);

        holder.itemView.setTag(Id.item_id, feature.id);
        holder.itemView.setTag(Id.item_type, (byte) 1);

        holder.itemName.setText(feature.name);
    }

    private void bindFeatureViewHolder(FeatureViewHolder holder, int position) {
        Timber.d("bindFeatureViewHolder: %d", position);
        ExpandableListPosition pos = toFlatEntry(position);
        FeatureModel feature = getFeature(pos.groupPos);

        holder.itemView.setTag(Id.item_id, feature.id);
        holder.itemView.setTag(Id.item_type, (byte) 1);

        holder.itemName.setText(feature.name);

        // Same thumbnail and text-icon rules as bindStateViewHolder, but read from the feature.
        boolean hasThumbnail = feature.hasThumbnail();
        if (hasThumbnail) {
            String path = AppUtils.getThumbsPath(feature.thumbnailPath);
            ImageLoader.loadSimple(requestManager, holder.imageView, path, requestOptions);
        }
        else {
            ImageLoader.clear(requestManager, holder.imageView);
        }
        holder.imageView.setVisibility(hasThumbnail ? View.VISIBLE : View.GONE);

        boolean showTextIcon = feature.hasFactSheet() && !hasThumbnail;
        holder.textIcon.setVisibility(showTextIcon ? View.VISIBLE : View.GONE);

        holder.imageLayout.setTag(Id.item_type, (byte) 1);
        holder.imageLayout.setTag(Id.item_id, feature.id);
        holder.imageLayout.setVisibility((feature.hasFactSheet() || hasThumbnail) ? View.VISIBLE : View.GONE);

        // The arrow reflects expandedGroups, so expandGroup and collapseGroup notify this row as
        // changed in order to flip it.
        boolean expanded = expandedGroups.get(getFeature(pos.groupPos).id);
        holder.rightArrow.setImageResource(expanded
            ? AppResourceIds.ic_circle_up : AppResourceIds.ic_circle_down);
    }

    private void bindCommentsViewHolder(CommentsViewHolder holder, int position) {
        Timber.d("bindCommentsViewHolder: %d", position);
        ExpandableListPosition pos = toFlatEntry(position);
        FeatureModel feature = getFeature(pos.groupPos);

        // The key here is the group index pos.groupPos, not the feature id. Lines are capped only
        // when truncation is on and this group is not marked expanded.
        if (truncateComments && !expandedComments.get(pos.groupPos)) {
            int maxLines = AppUtils.getIntegerResource(IntegerRes.feature_list_comments_max_lines);
            holder.textView.setMaxLines(maxLines);
            holder.textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        else {
            holder.textView.setMaxLines(Integer.MAX_VALUE);
            holder.textView.setEllipsize(null);
        }

        // The text is set after the line settings on every bind, so a recycled holder never keeps
        // another group's limit.
        AppUtils.setHtmlText(holder.textView, feature.comments);
    }

    /**
     * Forwards a child row click by flat position and changes no expansion state.
     */
    public void onChildClicked(int position, View view) {
        Timber.d("onChildClicked: %d", position);
        if (childClickListener != null) {
            childClickListener.onItemClicked(position, view);
        }
    }

    @Override
    public void onGroupClicked(int position, View view) {
        Timber.d("onGroupClicked: %d", position);
        // Every group click is forwarded before any toggling happens, including on rows that don't
        // expand.
        if (childClickListener != null) {
            childClickListener.onItemClicked(position, view);
        }

        // position is a flat adapter position. It is turned into a group index before expansion is
        // read or changed.
        ExpandableListPosition pos = toFlatEntry(position);

        byte featureType = getFeature(pos.groupPos).featureType;
        // Only types 1 and 2 have child rows (states or numeric input), so only they toggle.
        if (featureType == 1 || featureType == 2) {
            // Example: group 1 at flat position 1 with 3 details and collapsed. expandGroup
            // inserts rows 2 to 4, and the listener gets (1, true).
            boolean expanded = isGroupExpanded(pos.groupPos);
            if (expanded) {
                collapseGroup(pos.groupPos);
            }
            else {
                expandGroup(pos.groupPos);
            }
            // After this flip, the variable holds the new state that is reported to the listener.
            expanded = !expanded;

            if (expansionListener != null) {
                expansionListener.onSelectionChanged(pos.groupPos, expanded);
            }
        }
    }

    /**
     * Every expanded group drops back to one row at once, so a single full refresh is used.
     */
    public void resetExpansion() {
        expandedComments.clear();
        expandedGroups.clear();
        notifyDataSetChanged();
    }

    public void refreshFeature(int itemId) {
        Timber.d("refreshFeature: %d", itemId);

        // An id that isn't in the list does nothing. When the group is expanded, the range covers
        // the group row and all of its visible children.
        int index = indexOfFeature(itemId);
        if (index != -1) {
            // Example: with group sizes 1, 4, 1, refreshing the feature at index 1 rebinds
            // positions 1 to 4, while a collapsed group rebinds only its one row.
            int startPosition = getFlatOffset(index);
            int groupSize = getGroupSize(index);
            if (groupSize > 1) {
                notifyItemRangeChanged(startPosition, groupSize);
            }
            else {
                notifyItemChanged(startPosition);
            }
        }
    }

    /**
     * position is a group index, not a flat position. The removed count must equal getDetailCount,
     * which is what getGroupSize stops adding once the group is collapsed. Otherwise
     * RecyclerView's item count disagrees with getItemCount.
     */
    public final void collapseGroup(int position) {
        Timber.d("collapseGroup: %d", position);
        // State is updated before notifying, so getItemCount already excludes the children when
        // RecyclerView processes the removal. Storing false reads the same as a missing key.
        expandedGroups.put(getFeature(position).id, false);

        // Only the groups before this one are summed, so the offset is the same before and after
        // the change.
        int offset = getFlatOffset(position);
        // The group row is rebound so that its arrow flips.
        notifyItemChanged(offset);

        int children = getFeature(position).getDetailCount();
        if (children > 0) {
            // Example: a group at offset 1 with 3 details removes positions 2, 3 and 4.
            notifyItemRangeRemoved(offset + 1, children);
        }
    }

    /**
     * position is a group index. The inserted count must match the getDetailCount that
     * getGroupSize now adds, keeping RecyclerView consistent with getItemCount.
     */
    public final void expandGroup(int position) {
        Timber.d("expandGroup: %d", position);
        // Set first so that getItemCount and toFlatEntry already include the new children when
        // RecyclerView asks for them.
        expandedGroups.put(getFeature(position).id, true);

        int offset = getFlatOffset(position);
        notifyItemChanged(offset);

        int children = getFeature(position).getDetailCount();
        if (children > 0) {
            Timber.d("notifyItemRangeInserted: %d - %d", offset + 1, children);
            // Children go right after the group row. For example, offset 5 with 2 details inserts
            // positions 6 and 7.
            notifyItemRangeInserted(offset + 1, children);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the sum of the group sizes. It is 1 for the empty row, and 0 when the list
        // is empty while a current feature is set.
        int count = 0;
        // Example: three groups with the middle one expanded to 3 details give 1 + 4 + 1 = 6.
        if (getFeatureCount() > 0) {
            int groupCount = getFeatureCount();
            for (int i = 0; i < groupCount; ++i) {
                count += getGroupSize(i);
            }
        }
        else if (isEmptyRowShown()) {
            count = 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before toFlatEntry, which would throw for any position when there are no
        // features.
        if (position == 0 && isEmptyRowShown()) {
            return ROW_EMPTY;
        }

        ExpandableListPosition flatEntry = toFlatEntry(position);
        return getRowTypeForPosition(flatEntry);
    }

    /**
     * type is 1 for a child row and 2 for a group row. Any other value throws.
     */
    public final int getRowTypeForPosition(ExpandableListPosition flatEntry) {
        int kind = flatEntry.type;
        switch (kind) {
            case 1: return getChildViewType(flatEntry.groupPos, flatEntry.childPos);
            case 2: return getRowType(flatEntry.groupPos);
        }
        throw new IllegalArgumentException();
    }

    public int indexOfFeature(int itemId) {
        // Linear scan returning the first matching index, or -1. With duplicate ids only the first
        // is found.
        int groupCount = getFeatureCount();
        for (int i = 0; i < groupCount; ++i) {
            FeatureModel feature = features.get(i);
            if (feature.id == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The flat position of a group row is the sum of the sizes of the groups before it. With sizes
     * 1, 4, 1, group 2 starts at 5.
     */
    public final int getFlatOffset(int position) {
        // Passing the feature count gives the total row count. The cost grows with position,
        // because each group size is worked out again.
        int offset = 0;
        for (int i = 0; i < position; ++i) {
            offset += getGroupSize(i);
        }
        return offset;
    }

    /**
     * The current feature is always the title row, whatever its type. Type 3 becomes a grouping
     * row, and everything else a feature row.
     */
    public final int getRowType(int position) {
        FeatureModel feature = getFeature(position);
        if (feature.id == currentId) {
            return ROW_GROUP_TITLE;
        }
        else if (feature.featureType == 3) {
            return ROW_GROUP_NORMAL;
        }
        else {
            return ROW_GROUP_FEATURE;
        }
    }

    /**
     * With comments, child 0 is the comments row and later children are states. Without comments,
     * every child is a state. Types other than 1 and 2 give -1.
     */
    public final int getChildViewType(int position, int childPosition) {
        FeatureModel feature = getFeature(position);
        if (childPosition >= (feature.hasComments() ? 1:0)) {
            if (1 == feature.featureType) {
                return ROW_PASS_FAIL_STATE;
            }
            else if (2 == feature.featureType) {
                return ROW_NUMERIC_INPUT_STATE;
            }
        }
        else if (feature.hasComments()) {
            return ROW_COMMENTS;
        }
        return -1;
    }

    /**
     * An expanded group spans itself plus getDetailCount rows, for example 3 details give 4 rows.
     * Children map onto comments followed by states, so the count has to include the comments row.
     */
    public final int getGroupSize(int position) {
        int key = getFeature(position).id;
        return (expandedGroups.get(key)) ? (getFeature(position).getDetailCount() + 1) : 1;
    }

    public final boolean isGroupExpanded(int position) {
        // Takes a group index, not a flat position. The flag is read by that group's feature id
        // and is false when absent.
        int key = getFeature(position).id;
        return expandedGroups.get(key);
    }

    // Maps a flat adapter position to a group index and child index; type is 2 for a group row, 1 for a child row.
    public final ExpandableListPosition toFlatEntry(int flatPosition) {
        // With group sizes 1, 3, 1: position 0 is group 0, 1 is group 1, 2 and 3 are its children
        // 0 and 1, and 4 is group 2. Any position at or past the total throws.
        int offset = 0;
        int i, count;
        // Groups are walked in order, and offset grows until flatPosition falls inside a group's
        // span.
        for (i = 0, count = getFeatureCount(); i < count; ++i) {
            int groupSize = getGroupSize(i);
            // The group row sits at the group's first flat position, so equality is tested before
            // the span.
            if (flatPosition == offset) {
                ExpandableListPosition entry = new ExpandableListPosition();
                entry.type = 2;
                entry.groupPos = i;
                entry.childPos = -1;
                entry.flatListPos = -1;
                return entry;
            }
            else if (flatPosition < offset + groupSize) {
                ExpandableListPosition entry = new ExpandableListPosition();
                entry.type = 1;
                entry.groupPos = i;
                // The group row itself is subtracted: a group at offset 1 and position 3 give
                // child 1.
                entry.childPos = flatPosition - offset - 1;
                entry.flatListPos = -1;
                return entry;
            }
            else {
                offset += groupSize;
            }
        }
        throw new IllegalArgumentException("Invalid flat position: " + flatPosition);
    }

    public FeatureModel getFeature(int position) {
        // Positions at or past the end give null, and the callers here dereference the result at
        // once, so they must pass an index below getFeatureCount.
        return (features != null && position < features.size()) ? features.get(position) : null;
    }

    public int getFeatureCount() {
        // Guards against the public features field being set to null.
        return features != null ? features.size() : 0;
    }

    public FeatureModel findFeatureById(int featureId) {
        // Works like indexOfFeature but returns the model, and null when no feature has this id.
        int groupCount = getFeatureCount();
        for (int i = 0; i < groupCount; ++i) {
            FeatureModel featureModel = features.get(i);
            if (featureModel.id == featureId) {
                return featureModel;
            }
        }
        return null;
    }

    /**
     * Both conditions are needed: the last update was empty and no current feature is set.
     */
    public final boolean isEmptyRowShown() {
        return emptyRowShown && currentId == -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // This is kept for scrollToPosition. That method needs this call first and a
        // LinearLayoutManager, or it throws.
        this.recyclerView = recyclerView;
    }

    /**
     * position is a flat adapter position, and a group's position can be found with
     * getFlatOffset(indexOfFeature(id)). The row is placed at the top edge, at offset 0.
     */
    public void scrollToPosition(int position) {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    public final void onItemClick(View view) {
        // The view is passed on as it is. Its item_type and item_id tags, set during bind,
        // identify which feature or state it belongs to.
        if (viewClickListener != null)
            viewClickListener.onViewClicked(view);
    }


    /**
     * Holder for a pass/fail state row. ButterKnife fills the annotated fields, and a layout
     * missing one of these ids fails here.
     */
    public static class StateViewHolder extends HistoryItemViewHolder {
        @BindView(Id.check_box) public ImageView checkBox;
        @BindView(Id.image_layout) public ViewGroup imageLayout;
        @BindView(Id.image_view) public ImageView imageView;
        @BindView(Id.item_name) public TextView itemName;
        @BindView(Id.text_icon) public ImageView textIcon;
        public StateViewHolder(View view) {
            super(view);
            // Fields are bound in the constructor, before createItemViewHolder attaches listeners
            // to them.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for a numeric input row with its check mark.
     */
    public static class InputViewHolder extends HistoryItemViewHolder {
        @BindView(Id.check_box) public ImageView checkBox;
        @BindView(Id.numeric_input) public TextView numericInput;
        public InputViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for the comments row, whose line count bindCommentsViewHolder controls.
     */
    public static class CommentsViewHolder extends HistoryItemViewHolder {
        @BindView(Id.text_view) public TextView textView;
        public CommentsViewHolder(View view) {
            super(view);
            // Comments holders receive no listeners from the adapter, only their text view.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for the title row of the current feature, with back text and optional comments.
     */
    public static class HistoryViewHolder extends GroupingItemViewHolder {
        @BindView(Id.comments_layout) public ViewGroup commentsLayout;
        @BindView(Id.comments_text) public TextView commentsText;
        @BindView(Id.item_name) public TextView itemName;
        @BindView(Id.left_arrow) public ImageView leftArrow;

        public HistoryViewHolder(View view) {
            super(view);
            // leftArrow must be bound here, because createGroupViewHolder wires its listener
            // straight after construction.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for a type 3 grouping row.
     */
    public static class GroupingViewHolder extends GroupingItemViewHolder {
        @BindView(Id.item_name) public TextView itemName;
        @BindView(Id.right_arrow) public ImageView rightArrow;

        public GroupingViewHolder(View view) {
            super(view);
            // rightArrow must be bound before createGroupViewHolder attaches the grouping click
            // listener to it.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for a feature row. Its arrow shows whether the group is expanded.
     */
    public static class FeatureViewHolder extends GroupingItemViewHolder {
        @BindView(Id.image_layout) public ViewGroup imageLayout;
        @BindView(Id.image_view) public ImageView imageView;
        @BindView(Id.item_name) public TextView itemName;
        @BindView(Id.right_arrow) public ImageView rightArrow;
        @BindView(Id.text_icon) public ImageView textIcon;

        public FeatureViewHolder(View view) {
            super(view);
            // rightArrow is bound but not wired in createGroupViewHolder, where only imageLayout
            // gets a listener.
            ButterKnife.bind(this, view);
        }
    }
}
