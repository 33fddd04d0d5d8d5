/*
 * Counts the files under a folder and sums their byte lengths on a background thread.
 * doInBackground walks the tree through computeSize and stores the total in result. notifyResult
 * then passes the success flag and result to listener, on completion and on cancellation alike.
 */
package app.cache.task;

import timber.log.Timber;

import android.os.AsyncTask;

import app.util.AppUtils;

import com.keys.mobile.core.lib.callback.TaskCallback;

import java.io.File;
import java.io.IOException;

public class FolderSizeTask extends AsyncTask<Void,Void,Boolean>
{
    public final File folder;
    public final Object lock = new Object();

    public TaskCallback listener;

    /**
     * Stays null when folder is null or missing, even though the task then reports true, and also
     * when the walk fails.
     */
    public FolderSize result;

    public static class FolderSize
    {
        public final int fileCount;
        public final long totalBytes;

        public FolderSize(int fileCount, long totalBytes)
        {
            this.fileCount = fileCount;
            this.totalBytes = totalBytes;
        }
    }

    /**
     * Recurses into each subdirectory and adds its totals; entries that are neither file nor
     * directory are skipped. Example: a 10-byte file plus a subfolder holding a 5-byte file gives
     * fileCount 2 and totalBytes 15.
     */
    public final FolderSize computeSize(File folder) throws IOException
    {
        int fileCount = 0;
        long totalBytes = 0;

        for (File child : AppUtils.listFilesOrThrow(folder))
        {
            if (child.isDirectory())
            {
                FolderSize sub = computeSize(child);
                fileCount += sub.fileCount;
                totalBytes += sub.totalBytes;
            }
            else if (child.isFile())
            {
                fileCount++;
                totalBytes += child.length();
            }
        }

        return new FolderSize(fileCount, totalBytes);
    }

    public final void notifyResult(Boolean success)
    {
        Timber.d("onResult: %b", success);

        synchronized (this.lock)
        {
        }

        // Called for failure and cancellation too, so the listener must accept a null result.
        TaskCallback listener = this.listener;
        if (null != listener)
            listener.onResult(success, this.result);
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
            if ((null != this.folder) && (this.folder.exists()))
            {
                this.result = computeSize(this.folder);
            }
            return Boolean.TRUE;
        }
        catch (Exception e)
        {
            // Any exception from the walk, at any depth, makes the task report false.
            Timber.e(e, "Exception: %s", e.getMessage());
        }

        return Boolean.FALSE;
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

    public FolderSizeTask(File folder)
    {
        this.folder = folder;
    }
}
