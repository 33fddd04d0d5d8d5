package app.cache.task;

import android.os.AsyncTask;

import app.util.t;

import app.resources.KeysApplication;
import com.keys.mobile.core.lib.callback.TaskCallback;

import d.c.a.c_2;
import d.c.a.t.h_2;

import i.a.a_2;

import java.io.File;
import java.io.IOException;

public class ImageCacheClearTask extends AsyncTask<Void,Void,Boolean>
{
    public final File imageFolder;
    public final Object lock = new Object();

    public TaskCallback listener;

    // When set, the image loader's disk cache is cleared as well
    public boolean clearDatabase = false;

    public final void notifyResult(Boolean success)
    {
        a_2.d_4.a("onResult: %b", success);

        // The empty block waits until any thread holding lock releases it before the listener is
        // called.
        synchronized (this.lock)
        {
        }

        // The field is read once, so the null check and the call use the same listener.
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
            final long maxTime = 2 * 1000L;
            final long startTime = System.currentTimeMillis();

            a_2.d_4.a("deleting image files...");

            // Clean the images folder
            if ((null != this.imageFolder) && (this.imageFolder.exists()))
            {
                a_2.d_4.a("cleaning imageFolder: %s", this.imageFolder);
                t.i(this.imageFolder);
            }

            // Clear the disk cache too?
            if (this.clearDatabase)
                clearCache();

            // Pad the run time up to the minimum
            long elapsed = (System.currentTimeMillis() - startTime);
            // A run shorter than 2000 ms is padded; e.g. 500 ms of work sleeps 1500 ms more.
            if (elapsed < maxTime)
            {
                long millis = (maxTime - elapsed);
                // An interruption only ends the wait early; the task still reports success.
                try { Thread.sleep(millis); } catch (InterruptedException e) {}
            }

            return Boolean.TRUE;
        }
        catch (IOException e)
        {
            // Only an IOException gives FALSE; other exceptions, including the one from
            // clearCache, leave this method uncaught.
            a_2.d_4.d(e, "Exception: %s", e.getMessage());
        }

        return Boolean.FALSE;
    }

    /**
     * Clears the image loader's disk cache; must run on a background thread.
     */
    public final void clearCache()
    {
        a_2.d_4.a("clearing cache...");

        c_2 mgr = c_2.b(KeysApplication.getAppContext());
        if (!h_2.k())
            throw new IllegalArgumentException("You must call this method on a background thread");
        mgr.b_4.f.a().clear();
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        notifyResult(result);
    }

    @Override
    public void onCancelled(Boolean result)
    {
        // A cancelled run always reports failure, whatever doInBackground returned.
        notifyResult(Boolean.FALSE);
    }

    public ImageCacheClearTask(File imageFolder)
    {
        this.imageFolder = imageFolder;
    }
}
