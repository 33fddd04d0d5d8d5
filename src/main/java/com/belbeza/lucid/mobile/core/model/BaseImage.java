/*
 * Holds the caption, filename, position and size shared by image records, each stored by ORMLite
 * in the column its constant names. Accessors read and write the public fields directly, and
 * toString chains BundleUtils helpers into a bracketed summary.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;

import app.util.text.builder.BundleUtils;

/**
 * Base class for Image implementations.
 */
public abstract class BaseImage extends BaseModel implements Image {

    /**
     * These strings are the column names used by the field annotations below, so renaming one
     * changes the mapped column.
     */
    public static final String CAPTION_FIELD = "caption";
    public static final String FILENAME_FIELD = "filename";
    public static final String POSITION_FIELD = "position";
    public static final String SIZE_FIELD = "file_size";

    /** Creates a new instance of BaseImage. */
    public BaseImage() {}

    @DatabaseField(columnName = CAPTION_FIELD)
    public String caption;

    @DatabaseField(columnName = FILENAME_FIELD)
    public String filename;

    @DatabaseField(columnName = POSITION_FIELD)
    public int position;

    /**
     * Starts at -1, so an image whose size was never set or stored reads -1 rather than 0.
     */
    @DatabaseField(columnName = SIZE_FIELD)
    public int size = -1;

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int getSize() {
        return size;
    }

    public void setCaption(final String newCaption) {
        caption = newCaption;
    }

    public void setFilename(final String newFilename) {
        filename = newFilename;
    }

    public void setPosition(final int newPosition) {
        position = newPosition;
    }

    public void setSize(final int newSize) {
        size = newSize;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder("BaseImage[");
        b.append(BundleUtils.startField("id=").append(getId()).toString());
        final StringBuilder captionPart = new StringBuilder().append(",caption=");
        // Each appendField call gets the previous step's builder plus the main builder, and its
        // returned builder feeds the next step.
        final StringBuilder filenamePart = BundleUtils.appendField(captionPart, caption, b, ",filename=");
        final StringBuilder positionPart = BundleUtils.appendField(filenamePart, filename, b, ",position=");
        b.append(positionPart.append(position).toString());

        // Size is appended as a plain number, so an unset one prints as size=-1.
        b.append(",size=").append(size);
        b.append("]");
        return b.toString();
    }

}
