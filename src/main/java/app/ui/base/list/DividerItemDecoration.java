/*
 * Draws a divider drawable along the bottom edge of each attached RecyclerView row, inset from the
 * list's padding by fixed left and right margins. onDraw checks each child's tags and position to
 * decide whether it gets a divider. It shifts rows whose parent_id tag is not -1 right by
 * childIndent. The public drawBeforeFirst and drawAfterLast flags can be changed at any time and
 * are read on every draw.
 */
package app.ui.base.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AppResourceIds;
import app.resources.Id;

import app.util.AppUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public final int leftMargin;
    public final int rightMargin;
    public boolean drawBeforeFirst = true;
    public boolean drawAfterLast = false;
    public final Drawable divider;
    /**
     * Extra left inset in pixels, applied only to rows whose parent_id tag is not -1, so nested
     * rows get a shorter divider.
     */
    public final int childIndent;


    public DividerItemDecoration(final Context context, final int left, final int childIndent, final int right) {
        divider = ContextCompat.getDrawable(context, AppResourceIds.entity_list_divider);
        leftMargin = left;
        this.childIndent = childIndent;
        rightMargin = right;
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        // Both horizontal edges are the same for every row, so they are computed once per draw;
        // e.g. padding 16, leftMargin 8 gives left 24.
        final int left = parent.getPaddingLeft() + leftMargin;
        final int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
            // Rows tagged with data_type 2 never get a divider; rows at adapter position 0 are skipped
            // unless drawBeforeFirst, and the last attached child unless drawAfterLast.
            if (2 != AppUtils.getTagInteger(viewHolder.itemView, Id.data_type)
                && (drawBeforeFirst || viewHolder.getAdapterPosition() != 0)
                && (drawAfterLast || i + 1 != childCount)) {

                // The divider covers the row's last intrinsic-height pixels rather than the gap
                // below it; e.g. a bottom of 200 and a height of 2 give bounds 198 to 200.
                final int top = child.getBottom() - divider.getIntrinsicHeight();
                final int bottom = child.getBottom();
                // A parent_id of -1 marks a top-level row with no indent; any other value adds
                // childIndent.
                final int indent = AppUtils.getTagInteger(viewHolder.itemView, Id.parent_id) == -1 ? 0 : childIndent;
                divider.setBounds(left + indent, top, right, bottom);
                divider.draw(c);

            }
        }
    }

}
