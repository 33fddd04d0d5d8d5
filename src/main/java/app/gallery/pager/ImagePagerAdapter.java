package app.gallery.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.Id;
import app.resources.Layout;
import app.keys.mobile.main.common.data.ImageSource;
import app.keys.mobile.main.common.pager.PagerListener;
import app.gallery.loader.ImageLoader;

import b.y.a.a_2;

import com.belbeza.lucid.mobile.core.model.Image;

import d.c.a.i_2;
import d.c.a.n.p.b.g_2;
import d.c.a.n.p.b.j;
import d.c.a.r.c_2;

/**
 * Adapter used to populate images in the image pager.
 */
public class ImagePagerAdapter extends a_2 {

  public final LayoutInflater inflater;
  public final i_2 requestManager;

  public final c_2 options;

  public ImageSource<Image> source;
  public PagerListener listener;

  public ImagePagerAdapter(Context context, i_2 requestManager) {
    this.requestManager = requestManager;
    this.inflater = LayoutInflater.from(context);

    options = new c_2()
        .r(j.b, new g_2());
  }

  @Override public int c() {
    return source != null ? source.getCount() : 0;
  }

  /**
   * Pages are matched by identity because d returns the inflated view itself as the page object.
   */
  @Override public boolean e(View view, Object object) {
    return view == object;
  }

  /**
   * Inflates a page, attaches a click listener for this position, starts its image load and adds
   * it to the container.
   */
  @Override public Object d(ViewGroup container, final int position) {
    View itemView = inflater.inflate(Layout.image_pager_image_fragment, container, false);
    itemView.setTag(new PagerViewHolder(itemView));

    final PagerViewHolder holder = (PagerViewHolder) itemView.getTag();
    holder.imageView.setOnClickListener(
        new PageClickListener(this, position));

    // A null image clears the view, so the page shows no picture.
    final Image image = source.getImage(position);
    if (image != null) {
      ImageLoader.load(requestManager, holder.imageView,
          image.getFilename(), image.getSize(), options);
    } else {
      ImageLoader.clear(requestManager, holder.imageView);
    }

    container.addView(itemView);
    return itemView;
  }

  @Override public void a(ViewGroup container, int position, Object object) {
    // Removes the view that d added and returned as the page object.
    container.removeView((ViewGroup) object);
  }

  /**
   * Holds references to image pager views.
   */
  public static class PagerViewHolder {
    public ImageView imageView;

    public PagerViewHolder(View itemView) {
      imageView = itemView.findViewById(Id.image_view);
    }
  }
}
