/*
 * Describes one image in DownloadQueue. The name and size are fixed at construction, and attempts
 * starts at 0; it is the only field that changes as tries are made.
 */
package com.keys.core.mobile.platform.download.model;

/**
 * One image file to download: its name (the path the viewer looks it up under), its expected size
 * in bytes (0 or less when unknown) and the attempts made so far.
 */
public class ImageDownload {

    public final String name;
    public final int fileSize;
    public int attempts;

    public ImageDownload(String name, int fileSize) {
        this.name = name;
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        return name + " (" + fileSize + " bytes)";
    }
}
