/*
 * Lets Glide load a UrlModel: Glide builds the loader from Factory. For each model, the loader
 * returns LoadData pairing an ObjectKey on the model, which caches by the model's path, with a new
 * ExpansionFetcher. Glide then calls loadData on the fetcher, which opens the stream from
 * ExpansionFiles and passes it or an error to the callback. Glide later calls cleanup to close
 * whatever stream was opened. Every model is accepted, so a missing image only shows up as a
 * failed load.
 */
package com.keys.core.mobile.platform.image;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.content.ExpansionFiles;

/**
 * Lets Glide read a {@link UrlModel} as a stream from the expansion file (ExpansionFiles).
 */
public class UrlModelLoader implements ModelLoader<UrlModel, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull UrlModel model, int width, int height, @NonNull Options options) {
        // Width, height and options are ignored: any requested size gets the same key and the same
        // full stream.
        return new LoadData<>(new ObjectKey(model), new ExpansionFetcher(model));
    }

    @Override
    public boolean handles(@NonNull UrlModel model) {
        // Returns true without checking the path; a path that is absent from the expansion file
        // fails later, in loadData.
        return true;
    }

    public static class ExpansionFetcher implements DataFetcher<InputStream> {

        public final UrlModel model;
        /**
         * Kept in a field so that cleanup can close the stream that was handed to the callback. It
         * stays null when opening returned null or threw.
         */
        public InputStream stream;

        public ExpansionFetcher(UrlModel model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                // A null result is turned into a FileNotFoundException carrying the path, so the
                // failure names the missing image. An IOException reaches onLoadFailed unchanged.
                stream = ExpansionFiles.getExpansionInputStream(model.path);
                if (stream == null) {
                    callback.onLoadFailed(new FileNotFoundException(model.path));
                } else {
                    callback.onDataReady(stream);
                }
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // Errors on closing are swallowed: the data has already been delivered, and cleanup
            // has no way to report a failure.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * There is nothing to interrupt: the stream opens in a single call inside loadData, and
         * any stream that did open is closed by cleanup.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the bytes come from the device, not from a remote source.
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<UrlModel, InputStream> {

        @NonNull
        @Override
        public ModelLoader<UrlModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UrlModelLoader();
        }

        /**
         * No shared resources to release, since each built loader holds no state.
         */
        @Override
        public void teardown() {
        }
    }
}
