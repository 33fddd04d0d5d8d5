/*
 * Gives the app's drawable resource ids short names in app.resources, each constant holding the
 * same int as its R.drawable field, so callers reach drawables without importing the generated R
 * class. The values are ids, not images: Android calls that take a resource id, such as
 * ImageView.setImageResource or ContextCompat.getDrawable, turn them into drawables.
 */
package app.resources;

import com.belbeza.lucid.mobile.app.R;

/**
 * Drawable resources of the app.
 */
public final class AppResourceIds {

    /**
     * Every constant is named exactly as its drawable resource. Adding a drawable here means
     * adding the resource and a line that uses the same name on both sides; a name with no
     * matching resource stops the build at the R reference.
     */
    public static final int drawer_shadow                           = R.drawable.drawer_shadow;
    public static final int entity_list_divider                     = R.drawable.entity_list_divider;
    public static final int feature_list_divider                    = R.drawable.feature_list_divider;
    public static final int ic_broken_image_white_24dp              = R.drawable.ic_broken_image_white_24dp;
    public static final int ic_checkmark_checked                    = R.drawable.ic_checkmark_checked;
    public static final int ic_checkmark_unchecked                  = R.drawable.ic_checkmark_unchecked;
    public static final int ic_circle_down                          = R.drawable.ic_circle_down;
    public static final int ic_circle_up                            = R.drawable.ic_circle_up;
    public static final int ic_close_black_24dp                     = R.drawable.ic_close_black_24dp;
    public static final int ic_cloud_download_black_24dp            = R.drawable.ic_cloud_download_black_24dp;
    public static final int ic_file_download_white_24dp             = R.drawable.ic_file_download_white_24dp;
    public static final int ic_filter_list_black_24dp               = R.drawable.ic_filter_list_black_24dp;
    public static final int ic_find_best2                           = R.drawable.ic_find_best2;
    public static final int ic_glossary                             = R.drawable.ic_glossary;
    public static final int ic_help_outline_black_24dp              = R.drawable.ic_help_outline_black_24dp;
    public static final int ic_history_black_24dp                   = R.drawable.ic_history_black_24dp;
    public static final int ic_home_black_24dp                      = R.drawable.ic_home_black_24dp;
    public static final int ic_image_white_24dp                     = R.drawable.ic_image_white_24dp;
    public static final int ic_info_outline_black_24dp              = R.drawable.ic_info_outline_black_24dp;
    public static final int ic_list_black_24dp                      = R.drawable.ic_list_black_24dp;
    public static final int ic_refresh_black_24dp                   = R.drawable.ic_refresh_black_24dp;
    public static final int ic_report_black_24dp                    = R.drawable.ic_report_black_24dp;
    public static final int ic_settings_black_24dp                  = R.drawable.ic_settings_black_24dp;
    public static final int ic_stop_white_24dp                      = R.drawable.ic_stop_white_24dp;
    /**
     * This class only names the two splash drawables; the screen that reads them decides which one
     * it uses.
     */
    public static final int splash_phone                            = R.drawable.splash_phone;
    public static final int splash_tablet                           = R.drawable.splash_tablet;
}
