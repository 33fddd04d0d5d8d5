/*
 * Holds compile-time int constants, one per named integer setting, grouped by blank lines rather
 * than ordered by value. Each value is unique within the class, and they span 2131361792 to
 * 2131361831. Because they are static final primitives set from literals, Java inlines them into
 * the code that uses them, so changing a value only takes effect once that code is recompiled.
 */
package app.resources;

/**
 * Only static constants are declared, so an instance carries no state of its own.
 */
public final class IntegerRes {
	
	/**
	 * Declaration order does not follow numeric order: 2131361798 here is followed by 2131361801,
	 * and the lowest value appears further down.
	 */
	public static final int default_view_index									= 2131361798;
	public static final int entity_grid_number_columns							= 2131361801;
	public static final int entity_image_gallery_mode							= 2131361802;
	public static final int feature_image_gallery_mode							= 2131361804;
	public static final int feature_list_comments_max_lines						= 2131361805;
	
	/**
	 * Code that depends on these values should look them up by name, not by position, because gaps
	 * and reordering between groups are common in this list.
	 */
	public static final int hint_dismiss_threshold								= 2131361807;	
	public static final int history_max_name_length								= 2131361808;
	public static final int image_grid_number_columns							= 2131361809;
	public static final int image_grid_number_rows								= 2131361810;
	
	public static final int search_min_word_length								= 2131361826;
	public static final int search_suggestion_limit								= 2131361827;
	public static final int state_image_gallery_mode							= 2131361829;
	
	public static final int task_progress_dialog_delay							= 2131361831;
	
	/**
	 * These two hold the lowest values in the class (2131361792 and 2131361793), even though they
	 * are declared after higher ones.
	 */
	public static final int abc_config_activityDefaultDur						= 2131361792;
	public static final int abc_config_activityShortDur							= 2131361793;
	
	public static final int app_bar_elevation_anim_duration						= 2131361794;
	public static final int bottom_sheet_slide_duration							= 2131361795;
	public static final int cancel_button_image_alpha							= 2131361796;
	
	public static final int config_tooltipAnimTime								= 2131361797;
	public static final int design_snackbar_text_max_lines						= 2131361799;
	public static final int design_tab_indicator_anim_duration_ms				= 2131361800;
	
	/**
	 * 2131361803 falls between entity_grid_number_columns and entity_image_gallery_mode
	 * numerically, although it is declared in a separate group.
	 */
	public static final int entity_pager_mode									= 2131361803;
	
	public static final int hide_password_duration								= 2131361806;
	public static final int matching_type_default								= 2131361812;
	
	/**
	 * From here to mtrl_tab_indicator_anim_duration_ms the values run consecutively, from
	 * 2131361813 to 2131361822.
	 */
	public static final int mtrl_badge_max_character_count						= 2131361813;	
	public static final int mtrl_btn_anim_delay_ms								= 2131361814;
	public static final int mtrl_btn_anim_duration_ms							= 2131361815;
	
	public static final int mtrl_calendar_header_orientation					= 2131361816;
	public static final int mtrl_calendar_selection_text_lines					= 2131361817;
	public static final int mtrl_calendar_year_selector_span						= 2131361818;
	
	public static final int mtrl_card_anim_delay_ms								= 2131361819;
	public static final int mtrl_card_anim_duration_ms							= 2131361820;
	
	public static final int mtrl_chip_anim_duration								= 2131361821;
	public static final int mtrl_tab_indicator_anim_duration_ms					= 2131361822;
	
	/**
	 * The three network constants take consecutive values 2131361823 to 2131361825, right below
	 * search_min_word_length at 2131361826.
	 */
	public static final int network_connect_timeout								= 2131361823;
	public static final int network_read_timeout								= 2131361824;
	public static final int network_write_timeout								= 2131361825;
	
	public static final int show_password_duration								= 2131361828;	
	public static final int status_bar_notification_info_maxnum					= 2131361830;
	
}
