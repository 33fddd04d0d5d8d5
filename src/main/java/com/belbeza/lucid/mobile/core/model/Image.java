/*
 * Read-only accessors only; nothing here loads or changes an image.
 */
package com.belbeza.lucid.mobile.core.model;

/**
 * An image file of the key, with its caption and expected size in bytes.
 */
public interface Image {

    String getCaption();

    String getFilename();

    int getSize();

}
