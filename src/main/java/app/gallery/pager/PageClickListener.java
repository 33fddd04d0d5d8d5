package app.gallery.pager;

import timber.log.Timber;

import android.view.View;

import app.gallery2.GalleryListener;

import app.util.AppUtils;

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
    final GalleryListener listener = adapter.listener;

    if (listener != null) {
      // The cast assumes the listener is an ImagePagerFragment. Any other GalleryListener throws
      // ClassCastException here.
      ImagePagerFragment fragment = (ImagePagerFragment) listener;
      Timber.d("onPageClicked: %d", position);
      AppUtils.startImageGallery(fragment.getActivity(), fragment.images, -1, position);
    }
  }
}
