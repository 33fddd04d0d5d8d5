/*
 * Caches a grid cell's layout container and image view, looked up once per inflated cell so
 * binding and the overlay code can reuse them.
 */
package app.gallery.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;

public class GridViewHolder extends RecyclerView.ViewHolder {
  public ViewGroup imageLayout;
  public ImageView imageView;

  public GridViewHolder(View itemView) {
    super(itemView);

    imageLayout = itemView.findViewById(Id.image_layout);
    imageView = itemView.findViewById(Id.image_view);
  }
}
