/*
 * Holds int constants, one per named menu, with values running consecutively from 2131558400 to
 * 2131558414 in declaration order. Because they are static final literals, callers get the values
 * inlined at compile time.
 */
package app.resources;

public final class MenuRes {
	
	public static final int custom_search_menu							= 2131558400;
	public static final int entities_menu								= 2131558401;
	public static final int entities_remaining_menu						= 2131558402;
	public static final int entity_menu									= 2131558403;
	public static final int entity_menu_reporting						= 2131558404;
	public static final int feature_menu								= 2131558405;
	public static final int feature_numeric_menu						= 2131558406;
	public static final int feature_state_menu							= 2131558407;
	
	/**
	 * Declaration order matches numeric order throughout, so this group continues at 2131558408
	 * directly after feature_state_menu.
	 */
	public static final int features_available_menu						= 2131558408;
	public static final int features_chosen_menu						= 2131558409;
	public static final int history_menu								= 2131558410;
	public static final int main_bottom_navigation						= 2131558411;
	public static final int main_menu									= 2131558412;
	
	public static final int share_menu									= 2131558413;
	public static final int subsets_menu								= 2131558414;
	
}
