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
import okhttp3.internal.Util;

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
        // Durations are 30, 30 and 15 seconds. Util.checkDuration converts each to milliseconds
        // and rejects out-of-range values.
        httpBuilder.t = Util.checkDuration("timeout", 30L, TimeUnit.SECONDS);
        httpBuilder.u_2 = Util.checkDuration("timeout", 30L, TimeUnit.SECONDS);
        httpBuilder.s = Util.checkDuration("timeout", 15L, TimeUnit.SECONDS);
        // GlideUrl image loads go through this OkHttp client, so the durations above apply to
        // them.
        registry.i(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(new OkHttpClient(httpBuilder)));

        // UrlModel sources use the same loader as in ExpansionModule.
        registry.i(UrlModel.class, InputStream.class, new UrlModelLoader.Factory());
    }
}
