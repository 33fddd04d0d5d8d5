/*
 * Gathers the application's boolean resource ids under one class so that behaviour switches can be
 * looked up by a stable Java name. Each constant holds the id of the R.bool entry with the same
 * name, not the boolean itself. The true or false value lives in the resource files and is read at
 * run time by passing the id to ResourceConfig.getBoolean, which asks the application context's
 * Resources. ResourceConfig wraps many of these ids in named getters, and KeysApplication reads
 * the reporting and share switches. Renaming a constant therefore means renaming its R.bool entry
 * and those callers together.
 */
package app.resources;

import com.belbeza.lucid.mobile.app.R;

/**
 * Definition of application behaviour settings
 *
 *
 *
 */
public final class FeatureIds {

    /**
     * has_welcome_page and has_intro_page are read through ResourceConfig.hasWelcomePage and
     * hasIntroPage. intro_start_key and has_splash_screen have no getter there, so callers pass
     * them straight to ResourceConfig.getBoolean.
     */
    public static final int has_welcome_page                = R.bool.has_welcome_page;
    public static final int has_intro_page                  = R.bool.has_intro_page;
    public static final int intro_start_key                 = R.bool.intro_start_key;
    public static final int has_splash_screen               = R.bool.has_splash_screen;

    /**
     * has_remote_images, use_custom_search and use_shared_images each have a ResourceConfig
     * getter: hasRemoteImages, isCustomSearch and isSharedImages. has_disclaimer has no getter.
     */
    public static final int has_remote_images               = R.bool.has_remote_images;
    public static final int has_disclaimer                  = R.bool.has_disclaimer;
    public static final int use_custom_search               = R.bool.use_custom_search;
    public static final int use_shared_images               = R.bool.use_shared_images;

    public static final int main_pager                      = R.bool.main_pager;
    /**
     * image_grid is exposed as ResourceConfig.isImageGrid. The other two ids here have no named
     * getter and are read through getBoolean.
     */
    public static final int image_grid                      = R.bool.image_grid;
    public static final int image_grid_aspect_fit           = R.bool.image_grid_aspect_fit;

    public static final int report_list_from_nav_drawer     = R.bool.report_list_from_nav_drawer;
    public static final int reporting_toolbar_enabled       = R.bool.reporting_toolbar_enabled;
    public static final int reporting_menu_enabled          = R.bool.reporting_menu_enabled;

    public static final int entity_webview                  = R.bool.entity_webview;
    public static final int entity_show_title               = R.bool.entity_show_title;
    public static final int entity_list_indent_children     = R.bool.entity_list_indent_children;
    public static final int entity_thumb_align_right        = R.bool.entity_thumb_align_right;
    public static final int entity_thumb_aspect_fit         = R.bool.entity_thumb_aspect_fit;
    /**
     * These three back ResourceConfig.isEntityNameAsTitle, isItalicisedNames and
     * isItalicisedOtherNames.
     */
    public static final int entity_name_as_title            = R.bool.entity_name_as_title;
    public static final int italicise_names                 = R.bool.italicise_names;
    public static final int italicise_other_names           = R.bool.italicise_other_names;
    public static final int italics_ignore_brackets         = R.bool.italics_ignore_brackets;
    public static final int italics_ignore_quotes           = R.bool.italics_ignore_quotes;


    public static final int entity_image_gallery            = R.bool.entity_image_gallery;
    /**
     * entity_pager is exposed as ResourceConfig.isEntityPager, while entity_image_gallery has no
     * getter.
     */
    public static final int entity_pager                    = R.bool.entity_pager;

    /**
     * The identifier spelling must match the R.bool entry exactly, because the constant is bound
     * to that generated field.
     */
    public static final int feature_list_hightlight_best    = R.bool.feature_list_hightlight_best;

    public static final int feature_list_comments_expandable = R.bool.feature_list_comments_expandable;

    public static final int feature_title_from_group        = R.bool.feature_title_from_group;
    public static final int color_entity_groups             = R.bool.color_entity_groups;

    public static final int feature_show_title              = R.bool.feature_show_title;
    public static final int feature_thumb_aspect_fit        = R.bool.feature_thumb_aspect_fit;
    public static final int feature_image_gallery           = R.bool.feature_image_gallery;
    public static final int feature_webview                 = R.bool.feature_webview;
    public static final int feature_pager                   = R.bool.feature_pager;

    public static final int state_show_title                = R.bool.state_show_title;
    public static final int state_image_gallery             = R.bool.state_image_gallery;
    public static final int state_webview                   = R.bool.state_webview;

    public static final int search_content                  = R.bool.search_content;
    public static final int search_search_remaining_items   = R.bool.search_search_remaining_items;
    public static final int search_search_as_substring      = R.bool.search_search_as_substring;
    public static final int search_highlight_results        = R.bool.search_highlight_results;
    public static final int search_match_all_words          = R.bool.search_match_all_words;
    public static final int search_sort_result_count        = R.bool.search_sort_result_count;

    /**
     * The first four webview switches back ResourceConfig.isWebviewZoom, isWebviewJavascript,
     * isWebviewHwAccel and isWebviewExternalUrlsSystemViewer. webview_enable_gallery has no getter
     * and is read through getBoolean.
     */
    public static final int webview_enable_zoom             = R.bool.webview_enable_zoom;
    public static final int webview_enable_javascript       = R.bool.webview_enable_javascript;
    public static final int webview_enable_hw_accel         = R.bool.webview_enable_hw_accel;
    public static final int webview_external_urls_system_viewer         = R.bool.webview_external_urls_system_viewer;
    public static final int webview_enable_gallery          = R.bool.webview_enable_gallery;

    public static final int entity_text_icons               = R.bool.entity_text_icons;
    public static final int feature_text_icons              = R.bool.feature_text_icons;
    public static final int state_text_icons                = R.bool.state_text_icons;

    public static final int image_pager                     = R.bool.image_pager;

    public static final int debug_expansion_paths           = R.bool.debug_expansion_paths;
    public static final int download_external_storage       = R.bool.download_external_storage;
    /**
     * has_expansion_file and use_root_path back ResourceConfig.hasExpansionFile and useRootPath.
     */
    public static final int has_expansion_file              = R.bool.has_expansion_file;
    public static final int use_root_path                   = R.bool.use_root_path;

    public static final int state_thumb_aspect_fit          = R.bool.state_thumb_aspect_fit;

    public static final int state_pager                     = R.bool.state_pager;
    public static final int image_pager_captions            = R.bool.image_pager_captions;

    public static final int show_warning_message            = R.bool.show_warning_message;
    public static final int show_discarded_message          = R.bool.show_discarded_message;
    public static final int show_differences_message        = R.bool.show_differences_message;
    public static final int show_find_best_message          = R.bool.show_find_best_message;
    public static final int show_other_names                = R.bool.show_other_names;

    /**
     * KeyState starts allowMisints and retainUncerts as true. KeysApplication.setKey then
     * overwrites them from the selected Key, not from these ids.
     */
    public static final int retain_uncerts_default          = R.bool.retain_uncerts_default;
    public static final int allow_misint_default            = R.bool.allow_misint_default;

    public static final int clean_image_captions            = R.bool.clean_image_captions;

    public static final int use_key_resources               = R.bool.use_key_resources;

    public static final int use_title_as_image_caption      = R.bool.use_title_as_image_caption;

    public static final int entity_fast_scroll              = R.bool.entity_fast_scroll;

    public static final int thumbnails_open_factsheets      = R.bool.thumbnails_open_factsheets;

    public static final int use_external_apk                = R.bool.use_external_apk;

    public static final int can_hide_welcome_message        = R.bool.can_hide_welcome_message;

    public static final int display_key_title_in_status_bar = R.bool.display_key_title_in_status_bar;

    public static final int history_confirm_remove_old_sessions = R.bool.history_confirm_remove_old_sessions;
    public static final int history_remove_old_sessions         = R.bool.history_remove_old_sessions;
    public static final int confirm_unselect_dependents         = R.bool.confirm_unselect_dependents;

    public static final int analytics_enabled               = R.bool.analytics_enabled;

    /**
     * enable_subsets and enable_history back ResourceConfig.isSubsetsEnabled and isHistoryEnabled.
     */
    public static final int enable_subsets                  = R.bool.enable_subsets;
    public static final int enable_history                  = R.bool.enable_history;
    public static final int enable_differences              = R.bool.enable_differences;
    public static final int enable_best                     = R.bool.enable_best;

    public static final int enable_terms                    = R.bool.enable_terms;
    public static final int enable_glossary                 = R.bool.enable_glossary;
    public static final int enable_tutorial                 = R.bool.enable_tutorial;
    public static final int enable_howto                    = R.bool.enable_howto;
    public static final int enable_about                    = R.bool.enable_about;
    public static final int enable_home                     = R.bool.enable_home;
    /**
     * Reporting is on only when this flag is true and the current key's reportingEnabled is also
     * true, as KeysApplication.isReportingEnabled combines them.
     */
    public static final int enable_reporting                = R.bool.enable_reporting;

    public static final int enable_downloads                = R.bool.enable_downloads;
    public static final int enable_settings                 = R.bool.enable_settings;

    /**
     * KeysApplication.isShareFactsheetEnabled returns this flag unchanged, with no per-key
     * condition.
     */
    public static final int enable_share_factsheet          = R.bool.enable_share_factsheet;

    public static final int confirm_key_exit                = R.bool.confirm_key_exit;
    public static final int confirm_key_restart             = R.bool.confirm_key_restart;
}
