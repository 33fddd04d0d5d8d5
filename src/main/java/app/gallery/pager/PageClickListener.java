package app.gallery.pager;

import android.view.View;

import app.keys.mobile.main.common.pager.PagerListener;

import app.util.t;

import com.belbeza.lucid.mobile.app.views.images.pager.ImagePagerFragment;

/**
 * Fired when a page is clicked.
 */
public class PageClickListener implements View.OnClickListener {
  public final ImagePagerAdapter adapter;
  /**
   * Fixed when the listener is made. The pager adapter creates one listener per page.
   */
  public final int position;

  public PageClickListener(ImagePagerAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override public void onClick(View view) {
    final PagerListener listener = adapter.listener;

    if (listener != null) {
      // The cast assumes the listener is an ImagePagerFragment. Any other PagerListener throws
      // ClassCastException here.
      ImagePagerFragment fragment = (ImagePagerFragment) listener;
      i.a.a_2.d_4.a("onPageClicked: %d", new Object[] {position});
      t.O0(fragment.K(), fragment.Z, -1, position);
    }
  }
}
