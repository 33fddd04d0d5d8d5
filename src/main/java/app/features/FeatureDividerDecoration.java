/*
 * Draws a horizontal divider drawable at the top edge of each visible GroupingItemViewHolder row
 * in a RecyclerView. The constructor loads the drawable once and fixes the side insets. onDraw
 * runs on every draw pass and reuses that one drawable, moving its bounds row by row.
 * includeFirstItem decides whether adapter position 0 gets a divider too.
 */
package app.features;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.features.adapter.holder.GroupingItemViewHolder;
import app.resources.AppResourceIds;

public class FeatureDividerDecoration extends RecyclerView.ItemDecoration {

    public final Drawable divider;
    public final int leftPadding;
    public final int rightPadding;
    /**
     * When false, the holder at adapter position 0 gets no divider.
     */
    public boolean includeFirstItem;

    public FeatureDividerDecoration(Context context, int leftPadding, int rightPadding) {
        includeFirstItem = false;
        divider = ContextCompat.getDrawable(context, AppResourceIds.feature_list_divider);
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftPadding;
        // Example: width 1080, parent paddings 0, leftPadding 72 and rightPadding 16 give left 72
        // and right 1064.
        int right = parent.getWidth() - parent.getPaddingRight() - rightPadding;
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            // Other holder types never get a divider; position 0 is skipped only while
            // includeFirstItem is false.
            if (holder instanceof GroupingItemViewHolder && (includeFirstItem || holder.getAdapterPosition() != 0)) {
                int top = child.getTop();
                // The divider starts at the row's own top and is as tall as the drawable's
                // intrinsic height, so it lies within the first pixels of the row.
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
