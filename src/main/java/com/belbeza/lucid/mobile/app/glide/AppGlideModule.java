/*
 * Sets up Glide at startup so GlideUrl images are fetched through an OkHttp client with its own
 * timeouts, and UrlModel values load as input streams. registerComponents builds the client and
 * swaps in its loader before adding the UrlModel factory.
 */
package com.belbeza.lucid.mobile.app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.keys.core.mobile.platform.image.UrlModel;
import com.keys.core.mobile.platform.image.UrlModelLoader;

import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Glide runtime module
 */
public class AppGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // Durations are 30, 30 and 15 seconds. The builder converts each to milliseconds and
        // rejects out-of-range values.
        httpBuilder.readTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        httpBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        // Replace removes Glide's default GlideUrl loaders, so each GlideUrl fetch uses this
        // client and its timeouts.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(httpBuilder.build()));

        registry.append(UrlModel.class, InputStream.class, new UrlModelLoader.Factory());
    }
}
