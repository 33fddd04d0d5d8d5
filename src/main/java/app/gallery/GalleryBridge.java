/*
 * A JavaScript bridge; WebViewFragment registers it as "gallery". Its open method takes two JSON
 * arrays from the page, one of image sources and one of caption HTML. From them it builds
 * GalleryImage objects with cleaned captions and starts the gallery at the given index.
 */
package app.gallery;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.gallery.model.GalleryImage;
import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryBridge {
    private static final String TAG = "GalleryBridge";

    public Context context;

    public GalleryBridge(Context context) {
        this.context = context;
    }


    @JavascriptInterface
    public void open(String dataSrcArray, String dataSubHtmlArray, int index) {
        Log.d(TAG, "imageGallery, dataSrcArray: "+ dataSrcArray);
        Log.d(TAG, "imageGallery, dataSubHtmlArray: "+ dataSubHtmlArray);
        Log.d(TAG, "imageGallery, index: "+index);

        ArrayList<GalleryImage> galleryImages = new ArrayList<GalleryImage>();
        try {
            JSONArray srcArray = new JSONArray(dataSrcArray);
            JSONArray subHtmlArray = new JSONArray(dataSubHtmlArray);
            // Captions are used only when both arrays have the same length; otherwise every
            // caption is left empty.
            boolean subHtmlOk = (srcArray.length() == subHtmlArray.length());
            if (!subHtmlOk) Log.w(TAG, "srcArray.len != subHtmlArray.len");
            for (int i=0; i < srcArray.length(); i++) {
                // Each source is converted through AppUtils.getAssetPath before it is stored.
                GalleryImage image = new GalleryImage(AppUtils.getAssetPath(srcArray.getString(i)));
                String caption = "";
                if (subHtmlOk && app.input.util.AppUtils.hasText(subHtmlArray.getString(i))) {
                    caption = subHtmlArray.getString(i).trim();
                    Log.v(TAG, "caption: "+caption);
                    // Caption cleanup unwraps a paragraph, capitalises, then drops one trailing
                    // period: if the paragraph text is "small leaf.", the caption becomes "Small
                    // leaf".
                    if (AppUtils.isWrappedInParagraph(caption)) {
                        caption = AppUtils.extractParagraphText(caption);
                        Log.v(TAG, "caption: "+caption);
                    }
                    caption = AppUtils.capitalize(caption);
                    if (caption.endsWith(".")) caption = caption.substring(0, caption.length()-1);
                }
                image.caption = caption;
                galleryImages.add(image);
            }
        } catch (JSONException e) {
        }

        // This runs even after a JSONException, so the images parsed before the error (possibly
        // none) are still shown.
        AppUtils.startImageGallery(this.context, galleryImages, -1, index);
    }
}
