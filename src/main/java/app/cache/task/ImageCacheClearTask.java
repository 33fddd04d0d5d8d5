/*
 * Deletes the contents of an image folder on a background thread, and also clears Glide's disk
 * cache when clearDiskCache is set. doInBackground pads its run to at least two seconds. Then
 * onPostExecute, or onCancelled with false, reports through notifyResult to listener.
 */
package app.cache.task;

import timber.log.Timber;

import android.os.AsyncTask;

import app.util.AppUtils;

import app.resources.KeysApplication;
import com.keys.mobile.core.lib.callback.TaskCallback;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

public class ImageCacheClearTask extends AsyncTask<Void,Void,Boolean>
{
    /**
     * May be null or missing, in which case cleaning is skipped without error.
     */
    public final File imageFolder;
    public final Object lock = new Object();

    public TaskCallback listener;

    // When set, the image loader's disk cache is cleared as well
    public boolean clearDiskCache = false;

    public final void notifyResult(Boolean success)
    {
        Timber.d("onResult: %b", success);

        synchronized (this.lock)
        {
        }

        // The listener gets only the flag, on completion and on cancellation alike.
        TaskCallback listener = this.listener;
        if (null != listener)
            listener.onResult(success);
    }

    @Override
    public void onPreExecute()
    {
    }

    @Override
    public Boolean doInBackground(Void... voids)
    {
        try
        {
            // Minimum run time, in milliseconds
            final long minTime = 2 * 1000L;
            final long startTime = System.currentTimeMillis();

            Timber.d("deleting image files...");

            // Clean the images folder
            if ((null != this.imageFolder) && (this.imageFolder.exists()))
            {
                Timber.d("cleaning imageFolder: %s", this.imageFolder);
                AppUtils.cleanDirectory(this.imageFolder);
            }

            // Clear the disk cache too?
            if (this.clearDiskCache)
                clearCache();

            // Pad the run time up to the minimum
            long elapsed = (System.currentTimeMillis() - startTime);
            // Example: if cleaning takes 500 ms, the thread sleeps 1500 ms more; at 2500 ms there
            // is no sleep.
            if (elapsed < minTime)
            {
                long millis = (minTime - elapsed);
                // An interrupt only ends the wait early; the task still reports true.
                try { Thread.sleep(millis); } catch (InterruptedException e) {}
            }

            return Boolean.TRUE;
        }
        catch (IOException e)
        {
            // Only an IOException turns into false; other exceptions are not caught here.
            Timber.e(e, "Exception: %s", e.getMessage());
        }

        return Boolean.FALSE;
    }

    /**
     * Clears the image loader's disk cache; must run on a background thread.
     */
    public final void clearCache()
    {
        Timber.d("clearing cache...");

        Glide.get(KeysApplication.getAppContext()).clearDiskCache();
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        notifyResult(result);
    }

    @Override
    public void onCancelled(Boolean result)
    {
        notifyResult(Boolean.FALSE);
    }

    public ImageCacheClearTask(File imageFolder)
    {
        this.imageFolder = imageFolder;
    }
}
