/*
 * Click listener that asks the system, through the given activity, for the write-external-storage
 * permission.
 */
package app.settings.downloads.actions;

import android.Manifest;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.belbeza.lucid.mobile.app.views.settings.downloads.DownloadsActivity;

/**
 * Listener that requests the storage permission when clicked.
 */
public class StoragePermissionClickListener implements View.OnClickListener {

    public final DownloadsActivity activity;

    public StoragePermissionClickListener(final DownloadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // Request code 2001 comes back with the permission result in the activity's
        // onRequestPermissionsResult, so the activity can match it to this request.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                2001);
    }
}
