/*
 * Receives the result of a folder size computation and, when saved images exist and no download
 * service is running, shows a confirmation dialog with the file count and size in megabytes.
 * Otherwise it shows a download-running message or a not-found error. A failed result shows
 * nothing at all.
 */
package app.settings.downloads.actions;

import timber.log.Timber;

import android.os.Bundle;

import app.cache.task.FolderSizeTask;
import com.keys.mobile.core.lib.callback.TaskCallback;
import app.resources.StringResources;
import app.ui.dialog.ConfirmDialogFragment;

import app.util.AppUtils;

import com.belbeza.lucid.mobile.app.service.DownloadService;
import com.belbeza.lucid.mobile.app.views.settings.downloads.DownloadsActivity;

/**
 * Task callback that processes the folder size and asks for confirmation.
 */
public class DeleteSavedImagesAction implements TaskCallback {

    public final DownloadsActivity activity;

    public DeleteSavedImagesAction(final DownloadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final boolean success, final Object... params) {

        if (success) {

            // The first parameter must be a FolderSize: another type throws ClassCastException,
            // and an empty params array throws ArrayIndexOutOfBoundsException.
            FolderSizeTask.FolderSize folderSize = (FolderSizeTask.FolderSize) params[0];

            // A null size or a count of zero files falls through to the not-found error dialog
            // below.
            if (folderSize != null && folderSize.fileCount > 0) {
                // Converts bytes to megabytes with a 1024 * 1024 divisor, so 5,242,880 bytes gives
                // 5.0. The float casts keep the fractional part.
                float sizeMegabytes = (float) folderSize.totalBytes / (float) (1024 * 1024);

                Timber.d("deleteSavedImages: %d", folderSize.fileCount);

                // Images can't be deleted while a download is running
                if (AppUtils.isServiceRunning(this.activity, DownloadService.class)) {
                    this.activity.showDownloadRunningMessage();
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("_title", activity.getString(StringResources.settings_downloads_delete_saved_images_name));
                bundle.putString("_message", activity.getString(StringResources.confirm_delete_saved_images,
                        Integer.valueOf(folderSize.fileCount), Float.valueOf(sizeMegabytes)));
                bundle.putString("_message_2", activity.getString(StringResources.confirm_delete_saved_images_2));
                bundle.putString("_positive_text", activity.getString(StringResources.button_ok));
                bundle.putString("_negative_text", activity.getString(StringResources.button_cancel));
                bundle.putBoolean("_cancelable", true);
                // Request code 1002 tags this confirmation, and the tag confirm_dialog names the
                // dialog in the fragment manager.
                bundle.putInt("_request_code", 1002);
                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                dialog.setArguments(bundle);
                dialog.show(this.activity.getSupportFragmentManager(), "confirm_dialog");
                return;
            }

            // Reached only when the size result succeeded but found no files.
            DownloadsActivity.showErrorDialogFor(this.activity,
                    activity.getString(StringResources.settings_downloads_delete_saved_images_name),
                    activity.getString(StringResources.delete_saved_images_local_images_not_found));
        }
    }
}
