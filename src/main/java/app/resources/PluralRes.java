/*
 * Holds int constants for named plural entries, split into two commented groups whose values
 * interleave rather than forming separate ranges.
 */
package app.resources;

public final class PluralRes {
	
	/*---- Keys plurals ----*/
	
	public static final int days_left			= 2131689472;
	public static final int hours_left			= 2131689473;
	public static final int minutes_left		= 2131689474;
	public static final int search_matching_terms							= 2131689476;
	public static final int search_number_results							= 2131689477;
	public static final int seconds_left		= 2131689478;
	
	/*---- Core plurals ----*/
	
	public static final int mtrl_badge_content_description					= 2131689475;
	
}
