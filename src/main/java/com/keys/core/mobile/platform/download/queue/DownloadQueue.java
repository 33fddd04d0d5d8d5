/*
 * Keeps one process-wide list of images to fetch, which one side fills and another drains. set
 * replaces the contents, sums the known sizes and notes whether anything is left to download.
 * clear resets it to its unbuilt state. The three methods lock on the instance, but the public
 * fields are read directly without that lock.
 */
package com.keys.core.mobile.platform.download.queue;

import com.keys.core.mobile.platform.download.model.ImageDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * The images waiting to be downloaded, shared between the downloads screen that builds the list
 * and the download service that works through it.
 */
public class DownloadQueue {

    private static DownloadQueue instance;

    public static synchronized DownloadQueue getInstance() {
        if (instance == null) {
            instance = new DownloadQueue();
        }
        return instance;
    }

    public final List<ImageDownload> items = new ArrayList<>();

    /** Sum of the known file sizes, in bytes. */
    public long totalSize;

    /** True when a built queue turned out empty: every image is already present. */
    public boolean complete;

    /**
     * The entries are copied into the queue's own list, so later changes to the caller's list do
     * not reach it. A size of 0 or less counts as unknown and adds nothing: sizes 100, -1 and 50
     * give a totalSize of 150.
     */
    public synchronized void set(List<ImageDownload> images) {
        items.clear();
        totalSize = 0;
        for (ImageDownload image : images) {
            items.add(image);
            if (image.fileSize > 0) {
                totalSize += image.fileSize;
            }
        }
        // An empty input still counts as a built queue, so complete becomes true.
        complete = items.isEmpty();
    }

    public synchronized boolean hasQueuedDownloads() {
        return !items.isEmpty();
    }

    /**
     * Unlike set with an empty list, clear leaves complete false, so a cleared queue does not read
     * as finished.
     */
    public synchronized void clear() {
        items.clear();
        totalSize = 0;
        complete = false;
    }
}
