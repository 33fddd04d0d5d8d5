package app.gallery.loader;

import timber.log.Timber;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.resources.FeatureIds;
import app.resources.KeysApplication;
import app.resources.ResourceConfig;
import app.content.ExpansionFiles;
import com.keys.core.mobile.platform.image.UrlModel;
import app.keys.mobile.main.common.listeners.LoadListener;

import app.util.AppUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/**
 * Helper class for loading remote images.
 */
public class ImageLoader {
  /**
   * Read once, when the class loads. Later configuration changes are not seen here.
   */
  public static boolean remoteImagesEnabled =
      ResourceConfig.hasRemoteImages();

  /**
   * Chosen once, when the class loads. The feature flag picks between two storage roots, each with
   * an images folder.
   */
  public static File imageDir = KeysApplication.getAppContext()
      .getResources().getBoolean(FeatureIds.download_external_storage)
      ? AppUtils.getDownloadsFile(KeysApplication.getAppContext(), "images")
      : AppUtils.getDownloadFile(KeysApplication.getAppContext(), "images");

  /**
   * Checks if a stored file exists and has the expected size.
   * 
   * @param file the file.
   * @param size the size or zero to skip.
   * @return true if file is valid else false.
   */
  public static boolean isValidCache(File file, int size) {
    // check if file exists
    boolean isAvailable = file.exists() && file.isFile();
    // A stored file whose length differs from the expected size counts as missing, so the image is
    // requested remotely instead. Size 0 accepts any length.
    if (isAvailable && size > 0 && file.length() != size) {
      Timber.d("stored image is incorrect size: %s", file);
      return false;
    }

    return isAvailable;
  }

  /**
   * Loads the specified image.
   *
   * @param requestManager the request manager.
   * @param imageView the view to load the image into.
   * @param filename the filename of the image.
   * @param size the size of the image or zero to skip.
   * @param options the options for loading.
   */
  public static void load(RequestManager requestManager, ImageView imageView,
      String filename, int size, RequestOptions options) {
    Timber.d("loadImage: %s", filename);
    RequestBuilder request;
    LoadListener listener;

    // attempt to load from the expansion file, assets, device storage or load remotely
    if (ResourceConfig.hasExpansionFile() && ExpansionFiles.isAssetInExpansion(filename)) {
      request = requestManager.asDrawable().load(new UrlModel(filename));
      request.apply(options.diskCacheStrategy(DiskCacheStrategy.DATA));
      listener = new LoadListener<>();

    } else {
      String path = filename;
      // Only the asset check uses the mapped path. The cache file and the URL below still use the
      // raw filename.
      if (ResourceConfig.hasRemoteImages()) {
        path = AppUtils.getDataPath(filename);
      }

      if (AppUtils.isAssetPathValid(path)) {
        String assetPath = AppUtils.getAssetUrl(path);
        request = requestManager.load(assetPath);
        request.apply(options.diskCacheStrategy(DiskCacheStrategy.DATA));
        listener = new LoadListener<>();

      } else if (remoteImagesEnabled) {
        File cacheFile = new File(imageDir, filename);
        String url = filename;
        boolean isCached = isValidCache(cacheFile, size);

        if (isCached) {
          request = requestManager.asDrawable().load(cacheFile);
          request.apply(options.diskCacheStrategy(DiskCacheStrategy.RESOURCE));
          listener = new LoadListener<>();

        } else {
          url = AppUtils.buildRemoteUrl(url);
          request = requestManager.load(url);
          request.apply(options.diskCacheStrategy(DiskCacheStrategy.RESOURCE));
          listener = new LoadListener<>();
        }

      } else {
        // With no matching asset and no remote images, no request is made and the view keeps its
        // current contents.
        Timber.w("image not found in assets: %s", filename);
        return;
      }
    }

    // load the image into the view
    request.listener(listener);
    request.into(imageView);
  }

  /**
   * Loads an image into a target.
   *
   * @param requestManager the request manager.
   * @param target the target.
   * @param filename the filename of the image.
   * @param size the size of the image or zero to skip.
   * @param options the options for loading.
   */
  public static void loadBitmap(RequestManager requestManager,
      SimpleTarget<Bitmap> target, String filename, int size, RequestOptions options) {

    Timber.d("loadImageAsBitmap: %s", filename);
    RequestBuilder request;
    LoadListener listener;

    // attempt to load from the expansion file, assets, device storage or load remotely
    if (ResourceConfig.hasExpansionFile() && ExpansionFiles.isAssetInExpansion(filename)) {
      request = requestManager.asBitmap();
      request.apply(options.diskCacheStrategy(DiskCacheStrategy.ALL));
      request.load(new UrlModel(filename));
      listener = new LoadListener<>();

    } else {
      String path = filename;
      if (ResourceConfig.hasRemoteImages()) {
        path = AppUtils.getDataPath(filename);
      }

      if (AppUtils.isAssetPathValid(path)) {
        String assetPath = AppUtils.getAssetUrl(path);
        request = requestManager.asBitmap();
        request.apply(options.diskCacheStrategy(DiskCacheStrategy.ALL));
        request.load(assetPath);
        listener = new LoadListener<>();

      } else if (remoteImagesEnabled) {

        File cacheFile = new File(imageDir, filename);
        String url = filename;
        boolean isCached = isValidCache(cacheFile, size);

        if (isCached) {
          request = requestManager.asBitmap();
          request.apply(options.diskCacheStrategy(DiskCacheStrategy.ALL));
          request.load(cacheFile);
          listener = new LoadListener<>();

        } else {
          url = AppUtils.buildRemoteUrl(url);
          request = requestManager.asBitmap();
          // Only this remote branch uses NONE. Every other branch here uses ALL.
          request.apply(options.diskCacheStrategy(DiskCacheStrategy.NONE));
          request.load(url);
          listener = new LoadListener<>();
        }

      } else {
        Timber.w("image not found in assets: %s", filename);
        return;
      }
    }

    // load the image into the target
    request.listener(listener);
    request.into(target);
  }

  /**
   * Loads an image without checking file cache or remote caching.
   *
   * @param requestManager the request manager.
   * @param imageView the view to load the image into.
   * @param filename the filename of the image.
   * @param options the options for loading.
   */
  public static void loadSimple(RequestManager requestManager, ImageView imageView,
      String filename, RequestOptions options) {
    // No remote or cache check is made here. Any name not found in the expansion file is treated
    // as a bundled asset.
    RequestBuilder request;
    LoadListener listener;

    // load from the expansion file or from assets
    if (ResourceConfig.hasExpansionFile() && ExpansionFiles.isAssetInExpansion(filename)) {
      request = requestManager.asDrawable().load(new UrlModel(filename));
      request.apply(options.diskCacheStrategy(DiskCacheStrategy.DATA));
      listener = new LoadListener<>();

    } else {

      String url = AppUtils.getAssetUrl(filename);
      request = requestManager.load(url);
      request.apply(options.diskCacheStrategy(DiskCacheStrategy.DATA));
      listener = new LoadListener<>();
    }

    // load the image into the view
    request.listener(listener);
    request.into(imageView);
  }

  /**
   * Passes the view to the request manager, then empties it so a reused view shows no earlier
   * image.
   */
  public static void clear(RequestManager requestManager, ImageView view) {
    requestManager.clear(view);
    view.setImageDrawable(null);
  }
}
