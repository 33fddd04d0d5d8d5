/*
 * Draws a divider drawable under RecyclerView rows, inset from the list's padding by fixed left
 * and right offsets. onDraw walks the attached children and skips the first or last adapter
 * position according to the two public flags. For each other row it places the drawable just below
 * the child's bottom margin, at the drawable's intrinsic height.
 */
package app.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeza.lucid.mobile.app.R;
import androidx.core.content.ContextCompat;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public final Drawable divider;
    public final int      leftOffset;
    public final int      rightOffset;

    public boolean        showFirstDivider = true;
    public boolean        showLastDivider  = false;

    public DividerItemDecoration(Context context, int leftOffset, int rightOffset) {

        // Loaded once; the same drawable is re-bounded and drawn for every row.
        divider = ContextCompat.getDrawable(context, R.drawable.simple_line_divider);

        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int dividerLeft = parent.getPaddingLeft() + leftOffset;
        // Example: width 400, right padding 16 and rightOffset 8 give a right edge of 376.
        int dividerRight = (parent.getWidth() - parent.getPaddingRight()) - rightOffset;

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int position = parent.getChildAdapterPosition(child);

            // skip first item drawing?
            if (!showFirstDivider && position == 0)
                continue;
            // skip last item drawing?
            if (!showLastDivider) {
                // With 5 items, position 4 gives 5 >= 5, so the final row gets no divider.
                boolean isLast = position + 1 >= parent.getAdapter().getItemCount();

                if (isLast)
                    continue;
            }

            // The top sits below the child's bottom margin, so the divider lies in the gap rather
            // than over the row.
            int dividerTop = child.getBottom() + params.bottomMargin;
            int dividerBottom = dividerTop + divider.getIntrinsicHeight();

            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }
    }
}
