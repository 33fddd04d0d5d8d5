/*
 * Serves asset paths that belong to an expansion file set instead of the APK's assets.
 * isAssetInExpansion decides by path prefix. getExpansionInputStream then reads the entry, either
 * from bundled assets under "expansion/" when the debug flag is on, or from an ExpansionFileSet.
 * That set is opened on first use and cached in the shared static expansionFile. The lock makes
 * that first open happen once even when callers run concurrently.
 */
package app.content;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import app.resources.FeatureIds;
import app.resources.KeysApplication;
import app.resources.ResourceConfig;
import app.keys.mobile.base.logic.expansion.ExpansionFileSet;

import app.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings({ "unused", "WeakerAccess" }) // public api
public class ExpansionFiles {

    private static final String TAG = "a";

    public static ExpansionFileSet expansionFile;

    // When no prefixes are configured (null), isAssetInExpansion reports false for every path.
    public static String[] assetPrefixes = ResourceConfig.getExpansionPathPrefixes();

    public static Object lock = new Object();


    // This is a plain prefix test, so a prefix "media/" matches "media/a.jpg" but not
    // "x/media/a.jpg".
    public static boolean isAssetInExpansion(@NonNull String url) {
        Log.v(TAG, "isAssetInExpansionFile, path: " + url);
        if (assetPrefixes != null) {
            for (String prefix : assetPrefixes) {
                if (url.startsWith(prefix)) return true;
            }
        }
        return false;
    }

    public static InputStream getExpansionInputStream(String path) throws IOException {
        Log.v(TAG, "getExpansionInputStream, path: "+path);
        try {
            // debug
            if (ResourceConfig.getBoolean(FeatureIds.debug_expansion_paths)) {
                String p = "expansion/"+path;
                return KeysApplication.getAppContext().getAssets().open(p);
            } else {
                // If opening yields null, the field stays null, so the next call tries to open the
                // set again.
                synchronized (lock) {
                    if (expansionFile == null)
                        expansionFile = openExpansionFile(KeysApplication.getInstance().getApplicationContext());
                }
                // A missing expansion set gives a null stream rather than an exception.
                if (expansionFile == null) {
                    Log.w(TAG, "expansion file not found or not initialised...");
                    return null;
                }
                InputStream is = expansionFile.getInputStream(path);
                if (is == null) Log.e(TAG, "path not found in expansion file: "+path);
                return is;
            }
        } catch (IOException e) {
            Log.e(TAG, "exception: "+e.getMessage(), e);
            // The IOException is logged and then rethrown, so callers still see the failure.
            throw e;
        }
    }

    public static ExpansionFileSet openExpansionFile(Context context) throws IOException {
        try {
            int mainVersion = -1;
            int patchVersion = -1;
            // Both versions are fixed at -1 before being passed to findObbFiles.
            Log.d(TAG, "openExpansionFile, mainVersion: "+mainVersion+", patchVersion: "+patchVersion);
            return AppUtils.findObbFiles(context, mainVersion, patchVersion);
        } catch (IOException e) {
            Log.e(TAG, "Exception opening expansionFile: "+e.getMessage(), e);
            throw e;
        }
    }
}
