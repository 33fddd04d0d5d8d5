/*
 * Glide RequestListener, generic over the resource type, that only logs: failures at warning level
 * with the exception and the model, and successes at verbose level with the model and the data
 * source.
 */
package app.keys.mobile.main.common.listeners;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import timber.log.Timber;

/**
 * Logs the outcome of each image request; returns false so Glide goes on to set the result or
 * the error drawable itself.
 */
public class LoadListener<R> implements RequestListener<R> {

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        Timber.w(e, "image load failed: %s", model);
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
        // dataSource tells whether the image came from a memory cache, a disk cache or a local or
        // remote fetch.
        Timber.v("image loaded: %s from %s", model, dataSource);
        return false;
    }
}
