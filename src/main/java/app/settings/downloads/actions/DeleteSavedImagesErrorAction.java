package app.settings.downloads.actions;

import com.belbeza.lucid.mobile.app.views.settings.downloads.DownloadsActivity;

import app.listeners.TaskCallback;
import app.resources.StringResources;

import i.a.a_2;

/**
 * Task callback that processes delete result
 */
public class DeleteSavedImagesErrorAction implements TaskCallback {

    public final DownloadsActivity activity;

    public DeleteSavedImagesErrorAction(final DownloadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeleteSavedImagesResult(final boolean success, final Object... params) {

        a_2.d_4.a("onDeleteSavedImages: %b", success);

        if (!success) {
            this.activity.showErrorMessage(activity.getString(StringResources.settings_downloads_delete_saved_images_name),
                    activity.getString(StringResources.delete_saved_images_error_message));
        }
    }
}
