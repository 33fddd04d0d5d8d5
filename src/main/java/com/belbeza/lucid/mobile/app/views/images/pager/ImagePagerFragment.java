package com.belbeza.lucid.mobile.app.views.images.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;
import app.gallery2.GalleryImageSource;
import app.gallery2.GalleryListener;
import app.gallery.model.GalleryImage;
import app.gallery.pager.ImagePagerAdapter;

import app.util.AppUtils;

import com.bumptech.glide.Glide;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 *    Create a pager for a swipeable through a list of images.
 */
public class ImagePagerFragment extends Fragment
                                implements GalleryImageSource, GalleryListener {
    //view binding
    @BindView(Id.view_pager) public ViewPager mViewPager;
    /**
     * Shows the "current of total" text that PageListener keeps updated.
     */
    @BindView(Id.text_view) public TextView  mTextView;

    //data
    public ArrayList<GalleryImage> images;

    //presentation values
    public ImagePagerAdapter adapter;
    /**
     * Created in onCreateView. onResume calls it directly.
     */
    public PageListener       pageListener;

    /*
     * INITIALIZERS
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //handle arguments
        Bundle args = getArguments();
        // With no arguments, images stays null until the restore step supplies an empty list.
        if (args != null) images = args.getParcelableArrayList("_images");
    }

    /**
     * Restore the image list from saved state, defaulting to an empty list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved list takes precedence over the arguments. A missing key yields null, which the
        // next check replaces.
        if(savedInstanceState != null) {
            images = savedInstanceState.getParcelableArrayList("_images");
        }

        if(images == null) {
            images  = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //inflate the view and bind properties
        View view = inflater.inflate(Layout.image_pager_fragment, container, false);
        ButterKnife.bind(this, view);

        //set-up the view
        adapter = new ImagePagerAdapter(getActivity(), Glide.with(this));
        adapter.source = this;
        adapter.listener = this;
        // Created before registration so that the same instance also serves onResume.
        pageListener = new PageListener();
        mViewPager.setAdapter(adapter);
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(pageListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ViewPager reports only page changes, not the page already showing, so the position text
        // is set here for the current item.
        pageListener.onPageSelected(mViewPager.getCurrentItem());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("_images", images);
    }

    /**
     * Create an instance of this fragment with the provided image list.
     *
     * @param imageList The list of images associated with this images.
     *
     * @return  A new instance of this fragment, with data bundle.
     */
    public static ImagePagerFragment newInstance(List<GalleryImage> imageList) {
        Bundle args = new Bundle();
        // Copied into the ArrayList the bundle needs. A null imageList throws
        // NullPointerException.
        args.putParcelableArrayList("_images", new ArrayList<>(imageList));
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * IMAGE SOURCE SUPPORT
     */

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public GalleryImage getItem(int position) {
        // Positions past the end, or a null list, give null.
        return images != null && position < images.size() ? images.get(position) : null;
    }

    @Override
    public void onImageSelected(int position) {
        //start the pager that contains this image
        AppUtils.startImageGallery(getActivity(), images, -1, position);
    }

    /*
     * PAGER LISTENER SUPPORT
     */

    /**
     * Update the position text as pages are selected.
     */
    public class PageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(final int position) {
            //update the position text
            String text = String.format(
                    ImagePagerFragment.this.getResources().getString(StringResources.pager_position),
                    position + 1, images.size());
            mTextView.setText(text);
        }
    }
}
