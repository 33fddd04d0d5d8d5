/*
 * Names an image by its path inside the expansion file and is what UrlModelLoader receives. Two
 * models with the same path are equal and hash alike, so Glide treats them as the same cached
 * image, and toString shows just the path.
 */
package com.keys.core.mobile.platform.image;

/**
 * Glide model for an image read from the expansion file: the image's path inside it. The path is
 * also Glide's cache key, hence equals/hashCode on it.
 */
public class UrlModel {

    public final String path;

    public UrlModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UrlModel && path.equals(((UrlModel) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
