/*
 * Aliases every layout resource id of the app from R.layout under the same names, so
 * setContentView, LayoutInflater.inflate and adapters can use them without importing R. The
 * constants fall into whole screens (activity_*), fragments, and list, grid, spinner and pager
 * item views. Each value is only an id, which Android inflates into views when it is passed to
 * those calls.
 */
package app.resources;

import com.belbeza.lucid.mobile.app.R;

/**
 * Layout resources of the app.
 */
public final class Layout {

    /**
     * Layouts for whole screens, each meant for an Activity's setContentView. A name here must
     * match a file in res/layout, or the build fails on the R reference.
     */
    public static final int activity_content                        = R.layout.activity_content;
    public static final int activity_differences                    = R.layout.activity_differences;
    public static final int activity_differences_list               = R.layout.activity_differences_list;
    public static final int activity_discarded                      = R.layout.activity_discarded;
    public static final int activity_disclaimer                     = R.layout.activity_disclaimer;
    public static final int activity_downloads                      = R.layout.activity_downloads;
    public static final int activity_entity_new                     = R.layout.activity_entity_new;
    public static final int activity_entity_pager                   = R.layout.activity_entity_pager;
    public static final int activity_feature                        = R.layout.activity_feature;
    public static final int activity_feedback                       = R.layout.activity_feedback;
    public static final int activity_init                           = R.layout.activity_init;
    public static final int activity_intro_content                  = R.layout.activity_intro_content;
    public static final int activity_intro_home                     = R.layout.activity_intro_home;
    public static final int activity_main                           = R.layout.activity_main;
    public static final int activity_selections                     = R.layout.activity_selections;
    public static final int activity_settings                       = R.layout.activity_settings;
    public static final int activity_splash_screen                  = R.layout.activity_splash_screen;
    public static final int activity_state                          = R.layout.activity_state;
    public static final int activity_state_pager                    = R.layout.activity_state_pager;
    public static final int activity_subsets_new                    = R.layout.activity_subsets_new;
    public static final int activity_welcome                        = R.layout.activity_welcome;
    /**
     * Row and spinner layouts for the differences list. A spinner uses one layout for the closed
     * item and another for the open dropdown, which is why there are two spinner ids.
     */
    public static final int differences_list_row                    = R.layout.differences_list_row;
    public static final int differences_spinner_dropdown            = R.layout.differences_spinner_dropdown;
    public static final int differences_spinner_item                = R.layout.differences_spinner_item;
    /**
     * Entity screens: the fragment, its grid, and the list rows. Group rows and item rows each
     * come in _left and _right forms, and there is a separate empty-list row, so an adapter that
     * shows several of them needs one view type per layout it inflates.
     */
    public static final int entity_fragment                         = R.layout.entity_fragment;
    public static final int entity_list_empty_row_new               = R.layout.entity_list_empty_row_new;
    public static final int entity_list_grid_view                   = R.layout.entity_list_grid_view;
    public static final int entity_list_group_row_left              = R.layout.entity_list_group_row_left;
    public static final int entity_list_group_row_right             = R.layout.entity_list_group_row_right;
    public static final int entity_list_item_row_left               = R.layout.entity_list_item_row_left;
    public static final int entity_list_item_row_right              = R.layout.entity_list_item_row_right;
    /**
     * Feature screen: the fragment and its list rows, with one layout for each kind of row
     * (comments, empty, feature, grouping, history, input, state).
     */
    public static final int feature_fragment                        = R.layout.feature_fragment;
    public static final int feature_list_comments_row               = R.layout.feature_list_comments_row;
    public static final int feature_list_empty_row                  = R.layout.feature_list_empty_row;
    public static final int feature_list_feature_row_new            = R.layout.feature_list_feature_row_new;
    public static final int feature_list_grouping_row_new           = R.layout.feature_list_grouping_row_new;
    public static final int feature_list_history_row_new            = R.layout.feature_list_history_row_new;
    public static final int feature_list_input_row_new              = R.layout.feature_list_input_row_new;
    public static final int feature_list_state_row_new              = R.layout.feature_list_state_row_new;
    /**
     * Fragment layouts for the discarded entities, the available and selected features, the
     * feedback form and the menu, plus the why-discarded dialog.
     */
    public static final int fragment_entities_discarded             = R.layout.fragment_entities_discarded;
    public static final int fragment_features_available             = R.layout.fragment_features_available;
    public static final int fragment_features_selected              = R.layout.fragment_features_selected;
    public static final int fragment_feedback_form                  = R.layout.fragment_feedback_form;
    public static final int fragment_menu                           = R.layout.fragment_menu;
    public static final int fragment_why_discarded_dialog           = R.layout.fragment_why_discarded_dialog;
    /**
     * Image layouts: the grid fragment with its cell and overlay views, and the pager fragment
     * with one fragment per image page.
     */
    public static final int image_gallery_page                      = R.layout.image_gallery_page;
    public static final int image_grid_fragment                     = R.layout.image_grid_fragment;
    public static final int image_grid_image_overlay                = R.layout.image_grid_image_overlay;
    public static final int image_grid_image_view                   = R.layout.image_grid_image_view;
    public static final int image_pager_fragment                    = R.layout.image_pager_fragment;
    public static final int image_pager_image_fragment              = R.layout.image_pager_image_fragment;
    /**
     * Menu rows come in four kinds (action, button, header, toggle). A list that mixes them must
     * inflate the layout that matches each row's kind, because a recycled view of one kind lacks
     * the widgets of another.
     */
    public static final int menu_list_action_item                   = R.layout.menu_list_action_item;
    public static final int menu_list_button_item                   = R.layout.menu_list_button_item;
    public static final int menu_list_header_item                   = R.layout.menu_list_header_item;
    public static final int menu_list_toggle_item                   = R.layout.menu_list_toggle_item;
    /**
     * Search list parts: a header, one row per result, a row for when nothing matched, and a row
     * that asks for more results.
     */
    public static final int search_list_header                      = R.layout.search_list_header;
    public static final int search_list_no_results                  = R.layout.search_list_no_results;
    public static final int search_list_result_item                 = R.layout.search_list_result_item;
    public static final int search_list_show_more                   = R.layout.search_list_show_more;
    /**
     * Settings rows in three kinds: action, header and toggle.
     */
    public static final int settings_list_action_item               = R.layout.settings_list_action_item;
    public static final int settings_list_header_item               = R.layout.settings_list_header_item;
    public static final int settings_list_toggle_item               = R.layout.settings_list_toggle_item;
    public static final int state_fragment                          = R.layout.state_fragment;
    /**
     * Subset list rows: a header and one row per subset.
     */
    public static final int subsets_list_header_item                = R.layout.subsets_list_header_item;
    public static final int subsets_list_subset_item                = R.layout.subsets_list_subset_item;
    public static final int webview_fragment                        = R.layout.webview_fragment;
}
