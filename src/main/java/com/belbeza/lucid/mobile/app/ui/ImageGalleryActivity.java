/*
 * Shows a full-screen pager over images passed in the intent, with a "n/m" counter and an HTML
 * caption that a tap on an image fades in and out. The activity is both the adapter's image source
 * and its click listener. Pager positions are not image indices: getRealPosition maps them back,
 * and when there is more than one image the first and last pager pages act as ends that
 * PageChangeListener leaves for the matching inner page once a scroll settles, so the gallery
 * wraps around. The shown index and overlay state survive resumes and recreation through
 * startIndex and the saved instance state.
 */
package com.belbeza.lucid.mobile.app.ui;

import com.google.firebase.analytics.FirebaseAnalytics;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;

import app.resources.KeysApplication;
import com.belbeza.lucid.mobile.app.R;
import app.ui.listeners.ActivityCallbacks;
import app.keys.mobile.core.ui.data.ImageSource;
import app.gallery.view.GalleryPagerAdapter;
import app.gallery.model.GalleryImage;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImageGalleryActivity extends AppCompatActivity
        implements ImageSource<GalleryImage>, ActivityCallbacks {

    /**
     * Tracks the raw pager position and the previous scroll state; the wrap-around jump needs
     * both.
     */
    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        public int selectedPosition;
        public int scrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only a scroll that was settling and has now become idle triggers the jump, so
            // dragging across the ends is not cut short.
            if ((state == ViewPager.SCROLL_STATE_IDLE) && (ViewPager.SCROLL_STATE_SETTLING == this.scrollState)) {
                // Once the pager has settled on an end page, jump to the matching inner page
                int numPages = ImageGalleryActivity.this.imagesAdapter.getCount();
                // Example: with 5 pager pages, lastIndex is 4; settling on page 0 jumps to page 3
                // and settling on page 4 jumps to page 1. The jumps pass false, so they are not
                // animated.
                int lastIndex = numPages - 1;
                if (selectedPosition == 0) {
                    ImageGalleryActivity.this.viewPager.setCurrentItem(lastIndex - 1, false);
                } else if (selectedPosition == lastIndex) {
                    ImageGalleryActivity.this.viewPager.setCurrentItem(1, false);
                }
            }
            // Saved after the check so the next call compares against the state before it.
            this.scrollState = state;
        }

        @Override
        public void onPageSelected(int selectedPosition) {
            // Keeps the raw pager position for the end-page check; showPage gets the image index
            // instead.
            this.selectedPosition = selectedPosition;
            showPage(ImageGalleryActivity.this.imagesAdapter.getRealPosition(selectedPosition));
        }
    }

    public View captionLayout;
    public TextView captionText;
    /**
     * -1 matches no image, so the first showPage always updates the views.
     */
    public int currentPosition = -1;
    public int galleryFlags; // Html flags
    public int galleryMode; // 1 selects the light layout
    public boolean overlaysHidden;
    public GalleryPagerAdapter imagesAdapter;
    public List<GalleryImage> images;
    public View navigationLayout;
    public TextView positionText;
    /**
     * An image index, not a pager position; onResume converts it.
     */
    public int startIndex;
    public ViewPager viewPager;

    /**
     * Only the alpha changes, over 300 ms; the overlays stay laid out while transparent.
     */
    public final void setOverlaysHidden(boolean hide) {
        Log.d("ImageGalleryActivity", "hideOverlays: " + hide);
        this.overlaysHidden = hide;
        float alpha = (hide) ? 0.0f : 1.0f;
        this.navigationLayout.animate().alpha(alpha).setDuration(300);
        this.captionLayout.animate().alpha(alpha).setDuration(300);
    }

    public void showPage(int position) {
        // Repeated selections of the same image, such as after a wrap-around jump, skip the
        // updates and the analytics event.
        if (position != this.currentPosition) {
            this.currentPosition = position;
            // onResume opens at this image again, so a return to the screen keeps it.
            this.startIndex = position;
            int numImages = getCount();
            // One-based for display: image 0 of 3 shows "1/3".
            this.positionText.setText(String.format("%s/%s", position + 1, numImages));

            // Set the caption for the position, using HTML rendering
            String caption = null;
            // getItem is only called when there is at least one image.
            if (numImages > 0) {
                caption = getItem(position).caption;
            }
            if (app.input.util.AppUtils.hasText(caption)) {
                Log.d("ImageGalleryActivity", "caption: " + caption);
                // The flags overload is used above Android N; older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    this.captionText.setText(Html.fromHtml(caption, galleryFlags));
                } else {
                    this.captionText.setText(Html.fromHtml(caption));
                }
                this.captionLayout.setVisibility(View.VISIBLE);
            } else {
                this.captionLayout.setVisibility(View.GONE);
            }
            // Track the viewed image
            if (AppUtils.isAnalyticsEnabled() && numImages > 0) {
                Bundle params = new Bundle();
                params.putString("content_path", getItem(position).filename);
                KeysApplication.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
            }
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Get the mode flag
        this.galleryMode = getIntent().getIntExtra("_gallery_mode", -1);

        // Any mode other than 1, including the default -1, uses the standard layout.
        int layoutResourceId = (this.galleryMode == 1)
                ? R.layout.image_gallery_light
                : R.layout.image_gallery;
        setContentView(layoutResourceId);

        // Compact mode is the flag passed to Html.fromHtml in showPage.
        this.galleryFlags = Html.FROM_HTML_MODE_COMPACT;

        // images is null when the extra is missing; getCount and getItem then treat the gallery as
        // empty.
        this.images = getIntent().getParcelableArrayListExtra("_gallery_images");
        this.startIndex = getIntent().getIntExtra("_gallery_index", 0);

        // Get the UI widgets
        this.viewPager = findViewById(R.id.view_pager);
        this.positionText = findViewById(R.id.position);
        this.captionText = findViewById(R.id.caption);
        this.navigationLayout = findViewById(R.id.navigation_layout);
        this.captionLayout = findViewById(R.id.caption_layout);

        // Assign the pager adapter
        this.imagesAdapter = new GalleryPagerAdapter(this, Glide.with(this));
        // The adapter pulls images from this activity and sends taps to onViewClicked.
        this.imagesAdapter.imageSource = this;
        this.imagesAdapter.clickListener = this;
        this.viewPager.setAdapter(this.imagesAdapter);
        // Keeps up to 3 pages on each side of the current one alive.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.addOnPageChangeListener(new PageChangeListener());

        findViewById(R.id.close_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ImageGalleryActivity", "closeButton.onClick...");
                ImageGalleryActivity.this.finish();
            }
        });

        // Hide the caption initially
        this.captionLayout.setVisibility(View.GONE);

        // Overlays start visible; onRestoreInstanceState may change this before onResume applies
        // it.
        this.overlaysHidden = false;
    }

    @Override
    public void onResume() {
        Log.d("ImageGalleryActivity", "onResume...");
        super.onResume();

        // Initialize the adapter index from the arguments
        // (or, on a later resume, from the image last shown)
        // -1 (no such image) starts at the first image
        if (this.startIndex < 0) {
            this.startIndex = 0;
        }
        // Converts the image index to a pager position: with more than one image, 1 is added to
        // step past the leading end page, so image 2 of 3 becomes pager page 3. With one image,
        // page 0 is used as is.
        if ((this.startIndex >= 0) && (this.startIndex < getCount())) {
            int position = this.startIndex;
            if (this.imagesAdapter.getImageCount() > 1) {
                position++;
            }
            this.viewPager.setCurrentItem(position);
        }
        // For the first image the pager can already be on the target page and report no selection,
        // so page 0 is shown directly to fill the counter and caption.
        if (this.startIndex <= 0) {
            showPage(0);
        }
        // Reapplies the stored overlay state, including one restored from a saved instance.
        setOverlaysHidden(this.overlaysHidden);
    }

    @Override
    public int getCount() {
        return (null != images) ? images.size() : 0;
    }

    @Override
    public GalleryImage getItem(int position) {
        return (null != images) ? images.get(position) : null;
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // A missing key reads as -1, which keeps the index from the intent.
        int index = state.getInt("_gallery_index", -1);
        if (-1 != index) {
            this.startIndex = index;
        }
        this.overlaysHidden = state.getBoolean("_hide_overlays", false);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        int position = this.viewPager.getCurrentItem();
        // Saves the image index rather than the pager position, matching what onResume expects in
        // startIndex.
        state.putInt("_gallery_index", this.imagesAdapter.getRealPosition(position));
        state.putBoolean("_hide_overlays", this.overlaysHidden);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onViewClicked(View view) {
        // Only taps on the image itself toggle the overlays.
        if (view.getId() == R.id.image_view) {
            setOverlaysHidden(!this.overlaysHidden);
        }
    }
}
