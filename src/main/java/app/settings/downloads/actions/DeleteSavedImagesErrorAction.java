/*
 * Receives the outcome of deleting saved images, logs it, and shows an error dialog only when the
 * deletion failed. A successful deletion produces no visible feedback here.
 */
package app.settings.downloads.actions;

import timber.log.Timber;

import com.belbeza.lucid.mobile.app.views.settings.downloads.DownloadsActivity;

import com.keys.mobile.core.lib.callback.TaskCallback;
import app.resources.StringResources;

/**
 * Task callback that processes delete result
 */
public class DeleteSavedImagesErrorAction implements TaskCallback {

    public final DownloadsActivity activity;

    public DeleteSavedImagesErrorAction(final DownloadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final boolean success, final Object... params) {

        Timber.d("onDeleteSavedImages: %b", success);

        // The params are ignored, so only the success flag decides whether the dialog appears.
        if (!success) {
            this.activity.showErrorDialog(activity.getString(StringResources.settings_downloads_delete_saved_images_name),
                    activity.getString(StringResources.delete_saved_images_error_message));
        }
    }
}
