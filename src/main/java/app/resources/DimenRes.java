/*
 * Aliases R.dimen ids; get pixel sizes from them through Resources.getDimensionPixelSize.
 */
package app.resources;

import com.belbeza.lucid.mobile.app.R;

/**
 * Dimension resources of the app.
 */
public final class DimenRes {

    public static final int padding_normal                          = R.dimen.padding_normal;
    public static final int thumb_icon_corner                       = R.dimen.thumb_icon_corner;
}
