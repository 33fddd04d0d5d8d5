/*
 * Hooks into Glide so it can load UrlModel values as input streams, and leaves every builder
 * option at its default.
 */
package com.belbeza.lucid.mobile.app.expansion;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.keys.core.mobile.platform.image.UrlModel;
import com.keys.core.mobile.platform.image.UrlModelLoader;

import java.io.InputStream;

/**
 * Glide runtime module
 */
public class ExpansionModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Append puts this factory after any loaders already registered for UrlModel, so those are
        // tried first.
        registry.append(UrlModel.class, InputStream.class, new UrlModelLoader.Factory());
    }
}
