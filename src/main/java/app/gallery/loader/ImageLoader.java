package app.gallery.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.resources.FeatureIds;
import app.resources.KeysApplication;
import app.resources.ResourceConfig;
import app.content.ExpansionFiles;
import app.keys.mobile.main.common.images.UrlModel;
import app.keys.mobile.main.common.listeners.LoadListener;

import app.util.t;

import d.c.a.h_2;
import d.c.a.i_2;
import d.c.a.n.n.j;
import d.c.a.r.c_2;
import d.c.a.r.f.f_2;

import java.io.File;

/**
 * Helper class for loading remote images.
 */
public class ImageLoader {
  /**
   * Read once, when the class loads. Later configuration changes are not seen here.
   */
  public static boolean assetsAvailable =
      ResourceConfig.hasRemoteImages();

  /**
   * Chosen once, when the class loads. The feature flag picks between two storage roots, each with
   * an images folder.
   */
  public static File imageDir = KeysApplication.getAppContext()
      .getResources().getBoolean(FeatureIds.download_external_storage)
      ? t.M(KeysApplication.getAppContext(), "images")
      : t.f0(KeysApplication.getAppContext(), "images");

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
      i.a.a_2.d_4.a("stored image is incorrect size: %s", new Object[] {file});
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
  public static void load(i_2 requestManager, ImageView imageView,
      String filename, int size, c_2 options) {
    i.a.a_2.d_4.a("loadImage: %s", new Object[] {filename});
    h_2 request;
    LoadListener listener;

    // attempt to load from the expansion file, assets, device storage or load remotely
    if (ResourceConfig.hasExpansionFile() && ExpansionFiles.isAssetInExpansion(filename)) {
      Object expansionFile = new UrlModel(filename);
      request = requestManager.m();
      request.i = expansionFile;
      request.l = true;
      request.a(options.e(j.c));
      listener = new LoadListener<>();

    } else {
      String path = filename;
      // Only the asset check uses the mapped path. The cache file and the URL below still use the
      // raw filename.
      if (ResourceConfig.hasRemoteImages()) {
        path = t.U(filename);
      }

      if (t.x0(path)) {
        String assetPath = t.w(path);
        request = requestManager.o(assetPath);
        request.a(options.e(j.c));
        listener = new LoadListener<>();

      } else if (assetsAvailable) {
        File cacheFile = new File(imageDir, filename);
        String url = filename;
        boolean isCached = isValidCache(cacheFile, size);

        if (isCached) {
          request = requestManager.m();
          request.i = cacheFile;
          request.l = true;
          request.a(options.e(j.d_4));
          listener = new LoadListener<>();

        } else {
          url = t.Y(url);
          request = requestManager.o(url);
          request.a(options.e(j.d_4));
          listener = new LoadListener<>();
        }

      } else {
        // With no matching asset and no remote images, no request is made and the view keeps its
        // current contents.
        i.a.a_2.d_4.k("image not found in assets: %s", new Object[] {filename});
        return;
      }
    }

    // load the image into the view
    request.j_2 = listener;
    request.e(imageView);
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
  public static void loadBitmap(i_2 requestManager,
      f_2<Bitmap> target, String filename, int size, c_2 options) {

    i.a.a_2.d_4.a("loadImageAsBitmap: %s", new Object[] {filename});
    h_2 request;
    LoadListener listener;

    // attempt to load from the expansion file, assets, device storage or load remotely
    if (ResourceConfig.hasExpansionFile() && ExpansionFiles.isAssetInExpansion(filename)) {
      request = requestManager.l();
      request.a(options.e(j.a));
      request.i = new UrlModel(filename);
      request.l = true;
      listener = new LoadListener<>();

    } else {
      String path = filename;
      if (ResourceConfig.hasRemoteImages()) {
        path = t.U(filename);
      }

      if (t.x0(path)) {
        String assetPath = t.w(path);
        request = requestManager.l();
        request.a(options.e(j.a));
        request.g(assetPath);
        listener = new LoadListener<>();

      } else if (assetsAvailable) {

        File cacheFile = new File(imageDir, filename);
        String url = filename;
        boolean isCached = isValidCache(cacheFile, size);

        if (isCached) {
          request = requestManager.l();
          request.a(options.e(j.a));
          request.i = cacheFile;
          request.l = true;
          listener = new LoadListener<>();

        } else {
          url = t.Y(url);
          request = requestManager.l();
          // Only this remote branch uses j.b. Every other branch here uses j.a.
          request.a(options.e(j.b));
          request.g(url);
          listener = new LoadListener<>();
        }

      } else {
        i.a.a_2.d_4.k("image not found in assets: %s", new Object[] {filename});
        return;
      }
    }

    // load the image into the target
    request.j_2 = listener;
    request.c(target);
  }

  /**
   * Loads an image without checking file cache or remote caching.
   *
   * @param requestManager the request manager.
   * @param imageView the view to load the image into.
   * @param filename the filename of the image.
   * @param options the options for loading.
   */
  public static void loadSimple(i_2 requestManager, ImageView imageView,
      String filename, c_2 options) {
    // No remote or cache check is made here. Any name not found in the expansion file is treated
    // as a bundled asset.
    h_2 request;
    LoadListener listener;

    // load from the expansion file or from assets
    if (ResourceConfig.hasExpansionFile() && ExpansionFiles.isAssetInExpansion(filename)) {
      Object expansionFile = new UrlModel(filename);
      request = requestManager.m();
      request.i = expansionFile;
      request.l = true;
      request.a(options.e(j.c));
      listener = new LoadListener<>();

    } else {

      String url = t.w(filename);
      request = requestManager.o(url);
      request.a(options.e(j.c));
      listener = new LoadListener<>();
    }

    // load the image into the view
    request.j_2 = listener;
    request.e(imageView);
  }

  /**
   * Passes the view to the request manager, then empties it so a reused view shows no earlier
   * image.
   */
  public static void clear(i_2 requestManager, ImageView view) {
    requestManager.n(new i_2.c_2(view));
    view.setImageDrawable(null);
  }
}
