package com.belbeza.lucid.mobile.app.views.images.grid;

import timber.log.Timber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;
import app.resources.IntegerRes;
import app.resources.Layout;
import app.gallery2.GalleryImageSource;
import app.gallery2.GalleryListener;
import app.gallery.grid.GridAdapter;
import app.gallery.model.GalleryImage;

import app.util.AppUtils;

import com.bumptech.glide.Glide;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 *    Show a grid of images to thumbnail, where a single tap opens the image browser.
 *
 */
public class ImageGridFragment extends Fragment implements GalleryImageSource, GalleryListener {
    //view binding
    @BindView(Id.recycler_view) public RecyclerView mRecyclerView;

    //data
    public ArrayList<GalleryImage> images;

    //presentation objects
    public GridAdapter adapter;

    /*
     * INITIALIZERS
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no arguments, images stays null here and the restore step supplies an empty list.
        super.onCreate(savedInstanceState);

        //handle arguments
        Bundle args = getArguments();
        if (args != null) images = args.getParcelableArrayList("_images");
    }

    /**
     * Restore the image list from saved state, defaulting to an empty list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved list replaces the one from arguments. A bundle without "_images" yields null,
        // which the next check replaces.
        if (savedInstanceState != null) {
            images = savedInstanceState.getParcelableArrayList("_images");
        }

        if (images == null) {
            images = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //inflate the view and bind properties
        View view = inflater.inflate(Layout.image_grid_fragment, container, false);
        ButterKnife.bind(this, view);

        //initialize view parameters
        int gridColumns = getResources().getInteger(IntegerRes.image_grid_number_columns);
        // Caps shown items at rows times columns; for example, 4 rows of 3 columns shows at most
        // 12.
        int gridLimit = getResources().getInteger(IntegerRes.image_grid_number_rows) * gridColumns;

        //set-up the view, ensure grid uses provided image source
        adapter = new GridAdapter(getActivity(), Glide.with(this));
        // These are set before the adapter is attached, so its first bind already uses this
        // source, listener and limit.
        adapter.source = this;
        adapter.imageListener = this;
        adapter.limit = gridLimit;
        // Uses the same column count as the limit, so the cap fills whole rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), gridColumns));
        mRecyclerView.setAdapter(adapter);

        return view;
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
    public static ImageGridFragment newInstance(List<GalleryImage> imageList) {
        Bundle args = new Bundle();
        // Copied into an ArrayList because the bundle needs one. A null imageList throws
        // NullPointerException.
        args.putParcelableArrayList("_images", new ArrayList<>(imageList));

        ImageGridFragment fragment = new ImageGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * IMAGE SOURCE SUPPORT
     */

    @Override
    public int getCount() {
        // Returns 0 while images is still null.
        return images != null ? images.size() : 0;
    }

    @Override
    public GalleryImage getItem(int position) {
        // Out-of-range positions, negative ones included, return null rather than throwing.
        // onImageSelected relies on this.
        if (position < 0 || position >= getCount()) return null;
        return images.get(position);
    }

    @Override
    public void onImageSelected(int position) {
        //do not handle if image is null
        Timber.d("onImageSelected: %d", position);
        GalleryImage image = getItem(position);
        // Logs the position and does nothing else when there is no image.
        if (image == null) {
            Timber.w("unexpected position or null image: %d", position);
            return;
        }

        //start the pager that contains this image
        AppUtils.startImageGallery(getActivity(), images, -1, position);
    }
}
