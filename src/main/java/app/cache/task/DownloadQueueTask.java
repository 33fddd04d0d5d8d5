/*
 * Builds, on a background thread, the list of images that still need downloading. It reads each
 * distinct filename and size pair from the entity_image table and skips names that
 * isAssetPathValid accepts or that already exist in imageFolder at the expected size. The rest go
 * into queue, up to maxCount. onPostExecute then hands the queue to listener through notifyResult;
 * cancellation passes false, so the listener is not called.
 */
package app.cache.task;

import timber.log.Timber;

import android.os.AsyncTask;

import app.util.AppUtils;

import com.j256.ormlite.dao.GenericRawResults;
import app.resources.KeysApplication;
import com.keys.mobile.core.lib.callback.ActivityCallback;
import com.keys.core.mobile.platform.download.model.ImageDownload;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadQueueTask extends AsyncTask<Void,Void,Boolean>
{
    public final File imageFolder;
    /**
     * Zero or negative means no cap; otherwise scanning stops once queue holds this many entries.
     */
    public final int maxCount;
    public final Object lock = new Object();

    public ActivityCallback<ImageDownload> listener;

    /**
     * Filled by doInBackground with names resolved through getImagePath, not the raw database
     * names, and passed whole to the listener.
     */
    public List<ImageDownload> queue = new ArrayList<>();

    /**
     * Only a true result reaches the listener; false, which only cancellation produces, is just
     * logged. The empty synchronized block waits until no other thread holds lock before the
     * listener is read.
     */
    public final void notifyResult(Boolean success)
    {
        Timber.d("onResult: %b", success);

        synchronized (this.lock)
        {
        }

        if (success)
        {
            // Copied to a local so the null check and the call use the same reference.
            ActivityCallback<ImageDownload> listener = this.listener;
            if (null != listener)
                listener.onResult(this.queue);
        }
    }

    @Override
    public void onPreExecute()
    {
    }

    @Override
    public Boolean doInBackground(Void... voids)
    {
        List<ImageDownload> images;

        // Retrieve list of unique images
        try
        {
            // Distinct applies to the filename and size pair, so one filename stored with two
            // sizes gives two rows and is checked twice.
            @SuppressWarnings("unchecked")
            GenericRawResults<String[]> rawResult = KeysApplication.getInstance()
                    .getDatabase().getEntityImageDao()
                    .queryRaw("select distinct filename, file_size from entity_image order by _id");

            images = new ArrayList<>();
            // Column 0 is the filename and column 1 the size as text, parsed to an int.
            for (String[] row : rawResult)
                images.add(new ImageDownload(row[0], Integer.valueOf(row[1])));
        }
        catch (SQLException e)
        {
            Timber.e(e, "Exception: %s", e.getMessage());
            // After a query failure the scan runs over an empty list, and the task still reports
            // true with an empty queue.
            images = new ArrayList<>();
        }

        // Iterate over every unique image
        for (ImageDownload image : images)
        {
            // Resolve the stored name
            String filename = AppUtils.getImagePath(image.name);

            // Names accepted by AppUtils.isAssetPathValid need no download
            if (AppUtils.isAssetPathValid(AppUtils.getDataPath(filename)))
            {
                continue;
            }
            else
            {
                File f = new File(this.imageFolder, filename);

                // Does filesystem object exist AND is it a file?
                boolean exists = (f.exists() && f.isFile());

                // A missing path, or one that is a directory, falls through to queuing.
                if (exists)
                {
                    // Compare with the file size from the database, when it gives one
                    if (image.fileSize > 0)
                    {
                        // Wrong size: delete it and download a copy
                        if (f.length() != image.fileSize)
                        {
                            Timber.w("stored image is incorrect size, deleting: %s", filename);
                            try
                            {
                                // A failed delete is only logged; the image is still queued below.
                                AppUtils.deleteFile(f);
                            }
                            catch (IOException e)
                            {
                                Timber.w("Error deleting file: " + e.getMessage(), e);
                            }
                        }
                        else
                        {
                            Timber.v("image found: %s", filename);
                            // This file is good, skip it
                            continue;
                        }
                    }
                    else
                    {
                        // Nothing to compare the size to, so the file is taken as good
                        Timber.v("image found: %s", filename);
                        continue;
                    }
                }

                // Example: with maxCount 3, the third add makes the size 3, which meets the cap,
                // and the loop ends; later images are neither checked nor queued.
                Timber.v("queuing download: %s", filename);

                // Queue a download!
                this.queue.add(new ImageDownload(filename, image.fileSize));

                // Maximum quantity limit reached?
                if ((this.maxCount > 0) && (this.queue.size() >= this.maxCount))
                {
                    Timber.d("reached max download count: %d", this.maxCount);

                    break;
                }
            }
        }

        // Always true, even after a query failure, so the listener is called whenever the task is
        // not cancelled.
        return Boolean.TRUE;
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        notifyResult(result);
    }

    @Override
    public void onCancelled()
    {
        // Both cancel callbacks pass false, so the listener is never told of a cancelled scan.
        notifyResult(Boolean.FALSE);
    }

    @Override
    public void onCancelled(Boolean result)
    {
        notifyResult(Boolean.FALSE);
    }

    public DownloadQueueTask(File imageFolder, int maxCount)
    {
        this.imageFolder = imageFolder;
        this.maxCount = maxCount;
    }
}
