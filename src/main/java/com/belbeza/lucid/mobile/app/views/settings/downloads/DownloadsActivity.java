/*
 * Runs the download settings screen, which lists three rows: start or cancel image downloads, a
 * cellular-use toggle and deletion of saved images. A row click goes through onViewClicked. For
 * downloads it first makes sure an images folder exists and is writable, asking for storage
 * permission if not. Then onStorageReady builds the queue in a background task, confirmDownload
 * checks queue state, the running service and free space, and the answer in a
 * ConfirmDialogFragment returns through onDialogResult by request code. The DownloadQueue
 * singleton carries the built queue from the task to the dialog handlers and the service start.
 */
package com.belbeza.lucid.mobile.app.views.settings.downloads;

import timber.log.Timber;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.belbeza.lucid.mobile.app.service.DownloadService;
import com.belbeza.lucid.mobile.app.views.settings.adapter.SettingsAdapter;

import app.resources.FeatureIds;
import app.resources.Id;
import app.resources.KeysApplication;
import app.resources.Layout;
import app.resources.StringResources;
import com.keys.mobile.core.lib.callback.ActivityCallback;
import app.ui.listeners.ActivityCallbacks;
import app.ui.listener.DialogResultListener;
import app.ui.dialog.ConfirmDialogFragment;
import app.ui.dialog.ProgressDialogFragment;
import com.keys.core.mobile.platform.download.model.ImageDownload;
import com.keys.core.mobile.platform.download.queue.DownloadQueue;
import app.keys.mobile.base.logic.support.AppPreferences;
import app.snackbar.SnackbarHelper;
import app.ui.base2.BaseActivity;
import app.ui.base2.BaseView;
import app.settings.downloads.actions.DeleteSavedImagesAction;
import app.settings.downloads.actions.DeleteSavedImagesErrorAction;
import app.settings.downloads.actions.StoragePermissionClickListener;
import app.settings.downloads.model.SettingsItem;
import app.cache.task.DownloadQueueTask;
import app.cache.task.FolderSizeTask;
import app.cache.task.ImageCacheClearTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadsActivity extends BaseActivity implements BaseView, DialogResultListener, ActivityCallbacks
{
	//  request codes
	private static final int REQUEST_STORAGE_PERMISSION = 2001;

	/**
	 * Request codes sent to ConfirmDialogFragment as "_request_code" and matched again in
	 * onDialogResult to tell which question was answered.
	 */
	private static final int CONFIRM_CANCEL_DOWNLOADS = 1001;
	private static final int CONFIRM_DELETE_DOWNLOADS = 1002;
	private static final int CONFIRM_DOWNLOAD = 1003;
	private static final int RETRY_DOWNLOAD = 1004;

	//  keys
	private static final String DOWNLOAD_IMAGES = "downloads_download_images";
	/**
	 * Each key serves as the row key in the adapter, the SharedPreferences key and part of the
	 * resource names looked up in createSettingsItem.
	 */
	private static final String DOWNLOAD_USING_CELLULAR = "downloads_download_using_cellular";
	private static final String DELETE_SAVED_IMAGES = "downloads_delete_saved_images";

	public SettingsAdapter adapter;

	public String title;

	/**
	 * Root of the list screen, also used as the anchor for the permission rationale snackbar.
	 */
	@BindView(Id.container) public ViewGroup mContainer;
	@BindView(Id.toolbar) public Toolbar mToolbar;
	@BindView(Id.recycler_view) public RecyclerView mRecyclerView;

	/**
	 * Set either by the folder writability check in onViewClicked or by the outcome of the
	 * permission request.
	 */
	public boolean storageGranted = false;

	/**
	 * Static entry point that forwards to the activity's own error dialog.
	 */
	public static void showErrorDialogFor(DownloadsActivity activity, String title, String message){
		activity.showErrorDialog(title, message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layout.activity_downloads);
		ButterKnife.bind(this);

		//  build the recycler view
		adapter = new SettingsAdapter(this);
		// Row and toggle clicks in the adapter come back to onViewClicked.
		adapter.listener = this;	//  set view click listener

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRecyclerView.setAdapter(adapter);

		//  create our toolbar
		setSupportActionBar(mToolbar);

		ActionBar actionBar = getSupportActionBar();

		if(null != actionBar){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		// A blank or absent "_title" extra falls back to the default downloads title.
		title = getIntent().getStringExtra("_title");
		if(app.input.util.AppUtils.isBlank(title)){
			title = getString(StringResources.title_downloads);
		}
		setTitle(title);
	}

	@Override
	public void onResume() {
		super.onResume();

		List<SettingsItem> items = new ArrayList<>();

		SettingsItem item;

		// Read again on every resume, so the toggle row shows the stored value even after it was
		// changed elsewhere.
		boolean useCellular = AppPreferences.getInstance().preferences.getBoolean(DOWNLOAD_USING_CELLULAR, false);

		items.add(createSettingsItem(DOWNLOAD_IMAGES));

		item = createSettingsItem(DOWNLOAD_USING_CELLULAR);
		// Overrides the default action type set by createSettingsItem.
		item.viewType = SettingsAdapter.TYPE_TOGGLE;
		// The adapter shows the toggle from an int value: 1 for on, 0 for off.
		item.value = useCellular? 1: 0;
		items.add(item);

		items.add(createSettingsItem(DELETE_SAVED_IMAGES));

		// The list is rebuilt on every resume; clearing first keeps the three rows from being
		// added again each time.
		adapter.items.clear();
		adapter.items.addAll(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == REQUEST_STORAGE_PERMISSION) {
			boolean granted = false;

			// An empty result array, as Android gives for an interrupted request, leaves granted
			// false; otherwise a single non-granted entry is enough to deny.
			if(grantResults.length >= 1) {
				boolean denied = false;
				for(int grantResult: grantResults) {
					if(grantResult != PackageManager.PERMISSION_GRANTED) {
						denied = true;
						break;
					}
				}
				granted = !denied;
			}

			storageGranted = granted;

			if (!granted) {
				showErrorDialog(getString(StringResources.permissions_error), getString(StringResources.write_permission_justification));
			} else {
				// On grant the images folder is created if it is missing, before the queue is
				// built.
				File downloads = new File(AppUtils.getDownloadsDirectory(this), "images");
				if (downloads.exists()) {
					downloads.isDirectory();
				} else {
					downloads.mkdirs();
				}

				onStorageReady();
			}
		}

		// The superclass still receives every request code, including this one.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onViewClicked(View view) {
		Timber.d("onViewClicked...");

		// Two click sources: tapping a whole row (container) or flipping a switch (toggle); the
		// row key comes from the view's key tag in both cases.
		if(view.getId() == Id.container) {
			//  container
			final String key = AppUtils.toStringOrEmpty(view.getTag(Id.key));

			if(key.equalsIgnoreCase(DOWNLOAD_IMAGES)) {
				Timber.d("downloadImages...");

				// While the service is running, a tap offers to cancel instead of starting a
				// second run.
				boolean serviceRunning = AppUtils.isServiceRunning(this, DownloadService.class);

				if(serviceRunning) {
					confirmCancelDownloads();
				} else {
					//  confirm start
					if(usesExternalStorage()) {
						File downloads = new File(AppUtils.getDownloadsDirectory(this), "images");

						if (downloads.exists()) {
							// An existing folder counts only if it is a writable directory; a
							// missing one counts only if mkdirs succeeds.
							storageGranted = downloads.isDirectory() && downloads.canWrite();
						} else {
							storageGranted = downloads.mkdirs();
						}

						if(!storageGranted) {
							Timber.d("requestStorageWritePermission....");

							// When Android says a rationale is due, an indefinite snackbar
							// explains it and its OK button hands off to
							// StoragePermissionClickListener; onStorageReady is not reached on
							// this path.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// Explain why the permission is needed before asking again.
								Snackbar snackbar = SnackbarHelper.make(
										mContainer,
										getString(StringResources.write_permission_justification),
										Snackbar.LENGTH_INDEFINITE);

								String buttonText = getString(StringResources.button_ok);
								View.OnClickListener listener = new StoragePermissionClickListener(this);

								snackbar.setAction(buttonText, listener);

								snackbar.show();
								return;
							} else {
								// The answer arrives in onRequestPermissionsResult, which calls
								// onStorageReady only on grant.
								ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
							}

							return;
						}
					} else {
						// Internal storage needs no permission; the private folder only has to
						// exist as a directory or be creatable.
						File downloads = new File(getDir(Environment.DIRECTORY_DOWNLOADS, Context.MODE_PRIVATE), "images");
						boolean created = downloads.exists() ? downloads.isDirectory() : downloads.mkdirs();

						if(!created){
							showErrorDialog(getString(StringResources.storage_error), getString(StringResources.unable_to_create_storage_directory));
							return;
						}
					}

					onStorageReady();
				}
			} else if(key.equalsIgnoreCase(DELETE_SAVED_IMAGES)){
				//  confirm delete
				Timber.d("countLocalImages...");

				// The size of the saved images is measured in the background, and
				// DeleteSavedImagesAction receives the result.
				FolderSizeTask task = new FolderSizeTask(getDownloadsFolder());
				task.listener = new DeleteSavedImagesAction(this);
				task.execute();
			} else if(key.equalsIgnoreCase(DOWNLOAD_USING_CELLULAR)){
				//  toggle use of cellular networks
				boolean currentEnabled = AppPreferences.getInstance().preferences.getBoolean(key, false);
				// Flips the stored value, for example stored false becomes true and the row value
				// becomes 1.
				boolean intendedEnabled = !currentEnabled;
				SettingsItem item = adapter.findItemByKey(key);
				item.value = intendedEnabled? 1: 0;

				SharedPreferences.Editor editor = AppPreferences.getInstance().preferences.edit();
				editor.putBoolean(key, intendedEnabled);
				// commit writes synchronously, so the next read of the preference sees the new
				// value.
				editor.commit();

				// Only the tapped row is redrawn, using the position stored in the view's tag.
				int position = AppUtils.getTagInteger(view, Id.position);
				adapter.notifyItemChanged(position);
			}
		} else if(view.getId() == Id.toggle){
			//  toggle
			String key = AppUtils.toStringOrEmpty(view.getTag(Id.key));

			SwitchCompat toggle = (SwitchCompat)view;
			boolean enabled = toggle.isChecked();

			// A switch writes its checked state directly rather than flipping the stored value.
			AppPreferences.getInstance().setBoolean(key, enabled);
		}
	}

	@Override
	public boolean onSupportNavigateUp(){
		onBackPressed();
		return true;
	}

	@Override
	public void onDialogResult(int _requestCode, int _resultCode, Serializable _data) {
		if (CONFIRM_CANCEL_DOWNLOADS == _requestCode) {
			if(RESULT_OK == _resultCode) {
				Timber.d("onCancelDownloads...");

				Intent intent = new Intent();
				// Stopping a run is done by broadcast, not by stopping the service directly.
				intent.setAction("lucidmobile.service.download.action.CANCEL");
				sendBroadcast(intent);
			}
		} else if (CONFIRM_DELETE_DOWNLOADS == _requestCode) {
			if(RESULT_OK == _resultCode) {
				Timber.d("onDeleteConfirmed...");

				ImageCacheClearTask task = new ImageCacheClearTask(getDownloadsFolder());
				task.listener = new DeleteSavedImagesErrorAction(this);
				task.execute();
			}
			//  else, do nothing
		} else if (CONFIRM_DOWNLOAD == _requestCode) {
			if(RESULT_OK == _resultCode) {
				Timber.d("onDownloadConfirmed...");

				DownloadQueue queue = DownloadQueue.getInstance();

				// The service is started only when the queue filled by onStorageReady has entries.
				if (!queue.hasQueuedDownloads()) {
					Timber.w("no downloads queued?");
				} else {
					Intent intent = new Intent(this, DownloadService.class);
					intent.setAction("lucidmobile.service.download.action.DOWNLOAD");
					// Passes the app's package name to the service in the standard package-name
					// extra.
					intent.putExtra(Intent.EXTRA_PACKAGE_NAME, getApplicationContext().getPackageName());
					startService(intent);
				}
			}
		} else if (RETRY_DOWNLOAD == _requestCode){
			if(RESULT_OK == _resultCode){
				// Retry runs every check in confirmDownload again, free space included, so freeing
				// storage and retrying can succeed.
				confirmDownload();
			}
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, then builds the download list for the images folder
	 * in a background task. On result it closes the dialog, stores the list in the DownloadQueue
	 * singleton and asks for confirmation; confirmDownload reads that singleton, so the set call
	 * has to come first.
	 */
	public void onStorageReady(){
		Timber.d("onStorageReady...");

		String message = getString(StringResources.settings_preparing_downloads);
		Timber.d("showProgressDialog: %s", message);

		Bundle extras = new Bundle();
		extras.putString("_title", getString(StringResources.dialog_please_wait));
		extras.putString("_message", message);
		extras.putBoolean("_cancelable", false);
		ProgressDialogFragment dialog = new ProgressDialogFragment();
		dialog.setArguments(extras);
		dialog.show(getSupportFragmentManager(), "progress_dialog");

		DownloadQueueTask task = new DownloadQueueTask(getDownloadsFolder(), -1);
		task.listener = new ActivityCallback<ImageDownload>(){
			@Override
			public void onResult(List<ImageDownload> _images){
				closeProgressDialog();
				DownloadQueue.getInstance().set(_images);
				confirmDownload();
			}
		};
		task.execute();
	}

	/**
	 * Its positive answer comes back as CONFIRM_CANCEL_DOWNLOADS and sends the cancel broadcast.
	 */
	public void confirmCancelDownloads(){
		Timber.d("onCancelDownloads...");

		Bundle extras = new Bundle();
		extras.putString("_title", getString(StringResources.status_downloading));
		extras.putString("_message", getString(StringResources.confirm_cancel_downloads));
		extras.putString("_message_2", getString(StringResources.confirm_cancel_downloads_2));
		extras.putString("_positive_text", getString(StringResources.button_stop));
		extras.putString("_negative_text", getString(StringResources.button_cancel));
		extras.putBoolean("_cancelable", true);
		extras.putInt("_request_code", CONFIRM_CANCEL_DOWNLOADS);
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		dialog.setArguments(extras);
		dialog.show(getSupportFragmentManager(), "confirm_dialog");
	}

	/**
	 * Checks run in a fixed order, and the first match ends the method: finished queue, empty
	 * queue, service already running, too little space. Only then does the start confirmation
	 * appear, whose OK comes back as CONFIRM_DOWNLOAD.
	 */
	public void confirmDownload() {
		Timber.d("confirmDownload...");

		DownloadQueue queue = DownloadQueue.getInstance();

		if(queue.complete) {
			String title = getString(StringResources.status_downloads_complete);
			String message = getString(StringResources.download_images_complete_message);
			showErrorDialog(title, message);
			return;
		}

		if(!queue.hasQueuedDownloads()) {
			Timber.w("downloads not processed?");
			return;
		}

		//  check if downloading is already in progress
		boolean serviceRunning = AppUtils.isServiceRunning(this, DownloadService.class);

		if(serviceRunning) {
			showErrorDialog(getString(StringResources.status_downloading), getString(StringResources.download_images_in_progress_message));
			return;
		}

		//  check if sufficient space exists
		long downloadSize = queue.totalSize;

		File downloads;

		if(usesExternalStorage()){
			// Measures free space on the same volume the images will be written to, chosen by the
			// storage flag.
			downloads = AppUtils.getDownloadsFile(this, "images");
		} else {
			downloads = AppUtils.getDownloadFile(this, "images");
		}

		StatFs stat = new StatFs(downloads.getPath());
		// Free bytes are block size times available blocks, for example 4096 × 262144 = 1073741824
		// bytes, which is 1048576 KB and 1024 MB.
		long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
		// Integer division drops any partial kilobyte.
		long storageFree = bytesAvailable / 1024L;

		Timber.d("available space (kb): %d", storageFree);

		float bytesPerMb = 1024F * 1024F;
		float totalSizeMb = ((float)downloadSize) / bytesPerMb;
		float storageFreeMb = (float)storageFree / 1024F;
		Timber.d("total size: %.2f mb", totalSizeMb);
		Timber.d("available space: %.2f mb", storageFreeMb);

		// Only 90% of free space is counted: with 1024 MB free the limit is 921.6 MB, so 900 MB
		// proceeds and 950 MB brings up the retry dialog.
		if(totalSizeMb > storageFreeMb * .9) {
			//  insufficient space, show dialog.
			String message = getString(StringResources.download_images_insufficient_storage_message);
			String message2 = getString(StringResources.download_images_download_size, totalSizeMb)
					+ "\n" + getString(StringResources.download_images_available_space, storageFreeMb);

			Bundle extras = new Bundle();
			extras.putString("_title", getString(StringResources.title_image_download));
			extras.putString("_message", message);
			extras.putString("_message_2", message2);
			extras.putString("_positive_text", getString(StringResources.button_retry));
			extras.putString("_negative_text", getString(StringResources.button_cancel));
			extras.putBoolean("_cancelable", true);
			extras.putInt("_request_code", RETRY_DOWNLOAD);
			ConfirmDialogFragment dialog = new ConfirmDialogFragment();
			dialog.setArguments(extras);
			dialog.show(getSupportFragmentManager(), "confirm_dialog");

			return;
		}

		//  confirm
		int imageCount = queue.items.size();
		String message = getString(StringResources.download_images_confirm_message, imageCount);
		String message2 = getString(StringResources.download_images_download_size, totalSizeMb)
				+ "\n" + getString(StringResources.download_images_available_space, storageFreeMb);

		Bundle extras = new Bundle();
		extras.putString("_title", getString(StringResources.title_image_download));
		extras.putString("_message", message);
		extras.putString("_message_2", message2);
		extras.putString("_positive_text", getString(StringResources.button_ok));
		extras.putString("_negative_text", getString(StringResources.button_cancel));
		extras.putBoolean("_cancelable", true);
		extras.putInt("_request_code", CONFIRM_DOWNLOAD);
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		dialog.setArguments(extras);
		dialog.show(getSupportFragmentManager(), "confirm_dialog");
	}

	/**
	 * Rows default to action type, and their text is looked up by resource name, so key
	 * "downloads_delete_saved_images" reads "settings_downloads_delete_saved_images_name" and
	 * "settings_downloads_delete_saved_images_hint".
	 */
	public final SettingsItem createSettingsItem(String key) {
		SettingsItem item = new SettingsItem(key);
		item.viewType = SettingsAdapter.TYPE_ACTION;
		item.name = AppUtils.getResourceStringByName("settings_" + key + "_name");
		item.hint = AppUtils.getResourceStringByName("settings_" + key + "_hint");
		return item;
	}

	/**
	 * Chooses the same volume as confirmDownload via the storage flag, but resolves it with the
	 * application context instead of the activity.
	 */
	public final File getDownloadsFolder() {
		File folder;
		if(usesExternalStorage()) {
			folder = AppUtils.getDownloadsFile(KeysApplication.getAppContext(), "images");
		} else {
			folder = AppUtils.getDownloadFile(KeysApplication.getAppContext(), "images");
		}

		return folder;
	}

	public void showDownloadRunningMessage() {
		showErrorDialog(getString(StringResources.status_downloading), getString(StringResources.download_images_in_progress_message));
	}

	public void closeProgressDialog() {
		// Found by the "progress_dialog" tag used in onStorageReady; dismissAllowingStateLoss
		// keeps dismissal working after the activity state has been saved.
		androidx.fragment.app.Fragment dialog = getSupportFragmentManager().findFragmentByTag("progress_dialog");
		if (dialog instanceof ProgressDialogFragment) {
			((ProgressDialogFragment) dialog).dismissAllowingStateLoss();
		}
	}

	public final boolean usesExternalStorage() {
		// A boolean resource decides, for every path choice on this screen, between external
		// storage with a permission check and private internal storage.
		return getResources().getBoolean(FeatureIds.download_external_storage);
	}
}
