/*
 * Aliases the app's R.color ids under their resource names. Each value is an id, so turn it into
 * an ARGB colour with ContextCompat.getColor before passing it to calls such as setTextColor;
 * those calls would otherwise read the id itself as a colour.
 */
package app.resources;

import com.belbeza.lucid.mobile.app.R;

/**
 * Colour resources of the app.
 */
public final class ResColor {

    public static final int content_background_color                = R.color.content_background_color;
    public static final int grey_100                                = R.color.grey_100;
    public static final int grey_400                                = R.color.grey_400;
    public static final int main_background_color                   = R.color.main_background_color;
    public static final int main_text_color                         = R.color.main_text_color;
    public static final int secondary_text_color                    = R.color.secondary_text_color;
    public static final int textColorPrimary                        = R.color.textColorPrimary;
    public static final int transparent                             = R.color.transparent;
}
