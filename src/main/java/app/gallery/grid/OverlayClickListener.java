package app.gallery.grid;

import android.view.View;

/**
 * Click listener for the overlay which expands the images.
 */
public class OverlayClickListener implements View.OnClickListener {
  public final GridAdapter adapter;

  public OverlayClickListener(GridAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public void onClick(View view) {
    // Images are hidden only when the limit is positive and below the image count. A limit of -1,
    // or one covering every image, leaves nothing to expand.
    final boolean isTruncated = adapter.limit > 0
        && adapter.limit < adapter.getCount();

    if (isTruncated) {
      // show the hidden images
      final int offsetCount = adapter.limit;
      // The limit is cleared before the calls below, so getItemCount() reports the full
      // count.
      adapter.limit = -1;

      // remove the overlay
      adapter.notifyItemChanged(offsetCount - 1);

      // insert the new images
      final int itemCount = adapter.getCount() - offsetCount;
      adapter.notifyItemRangeInserted(offsetCount, itemCount);
    }
  }
}
