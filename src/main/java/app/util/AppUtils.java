package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.TypedArrayUtils;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.PathParser;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.ui.ImageGalleryActivity;
import com.belbeza.lucid.mobile.app.views.feedback.FeedbackActivity;
import com.belbeza.lucid.mobile.app.views.settings.downloads.DownloadsActivity;
import com.belbeza.lucid.mobile.core.model.Image;
import com.belbeza.lucid.mobile.core.model.State;

import app.resources.KeysApplication;
import com.belbeza.lucid.mobile.app.R;
import app.resources.ResourceConfig;
import app.keys.mobile.base.logic.expansion.ExpansionFileSet;
import app.content.EntityHelper;
import app.content.HtmlDetector;
import app.keys.mobile.base.logic.support.AppPreferences;
import app.keys.mobile.base.logic.support.StartActivityRunnable;
import app.keys.mobile.base.logic.tasks.NavigationTask;
import app.gallery.model.GalleryImage;
import app.navigation.SearchNavigator;
import app.navigation.StartupNavigator;
import app.keyselect.KeySelector;
import app.keyselect.model.Key;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * Utility class for Common Application Methods and Getters
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class AppUtils {

	public static File[] listFilesOrThrow(File file) throws IOException {
		Timber.d("listFiles: %s", file);
		if (!file.exists()) {
			throw new IllegalArgumentException("Directory does not exist: " +
					file);
		} else if (!file.isDirectory()) {
			throw new IllegalArgumentException("File is not a directory: " +
					file);
		} else {
			File[] temp = file.listFiles();
			// listFiles returns null on an I/O error even for an existing directory.
			if (temp == null) {
				throw new IOException("Unable to list files in directory: " +
						file);
			} else {
				return temp;
			}
		}
	}

	/**
	 * Calculates twice the action bar height
	 *
	 * @param context - the screen context
	 * @return twice the action bar height, or 0 if the attribute is not set
	 */
	@SuppressWarnings("deprecation")
	public static int getActionBarHeight(Context context) {
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
			// Converted with the system display metrics, not the context's. The result is 0 when
			// the attribute is absent.
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, Resources.getSystem().getDisplayMetrics());
		}

		return actionBarHeight * 2;
	}

	public static boolean isAssetUrl(String url) {
		return url != null && url.startsWith("file:///android_asset/");
	}

	/**
	 * Returns the asset path of an asset url, without any query or fragment
	 *
	 * @param url the url
	 * @return the asset path, or the url itself if it is not an asset url
	 */
	public static String getAssetPath(String url) {
		return isAssetUrl(url) ? url.substring(22).split("[?#]")[0] : url;
	}

	public static void startSearch(Context context, String name) {
		Timber.d("search: " + name);
		Key key = KeysApplication.getInstance().findKeyByName(name);
		// Unknown names are logged and ignored.
		if (key == null) {
			Timber.w("null key for name: " + name);
			//noinspection UnnecessaryReturnStatement
			return;
		} else {
			NavigationTask nav = new NavigationTask(context);
			nav.listener = new SearchNavigator(context);
			nav.execute(key);
		}
	}

	public static boolean isNotEmpty(Collection<?> items) {
		return !isNullOrEmpty(items);
	}


	public static int getPlaceholderColor(Context context) {
		final int textColor = getThemeColor(context, android.R.attr.textColorPrimary);
		// The base follows the text's tone: dark text gives black, light text gives white. Both
		// are opaque, so 0.3 leaves alpha 77.
		final int baseColor = isDarkColor(textColor) ? Color.BLACK : Color.WHITE;
		return adjustAlpha(baseColor, 0.3f);
	}

	/**
	 * Checks if a collection is null or empty
	 *
	 * @param items - the collection to test
	 * @return true if collection is null or empty
	 */
	public static boolean isNullOrEmpty(Collection<?> items) {
		return items == null || items.isEmpty();
	}

	public static boolean isAnalyticsEnabled() {
		return getBooleanFromContext(KeysApplication.getAppContext(), R.bool.analytics_enabled);
	}

	/**
	 * Creates a text color state list for checkboxes and radios
	 *
	 * @param context   - the context
	 * @param baseColor - the base color in rgb, or 0 to use the primary text color
	 * @return state list
	 */
	public static ColorStateList createCheckableTint(Context context, int baseColor) {
		final int colorPrimary = AppUtils.getThemeColor(context, android.R.attr.textColorPrimary);
		// Because 0 selects the theme text color, fully transparent black can never be requested
		// as a tint.
		final int tint = (baseColor != 0) ? baseColor : colorPrimary;
		// An opaque tint gets alpha round(255 × 0.4) = 102 for the disabled state.
		final int normalColor = adjustAlpha(tint, 0.4f);

		// Disabled comes first because a ColorStateList uses the first matching state set; the
		// empty set then matches everything else.
		final int[][] states = new int[][]{
				new int[]{-android.R.attr.state_enabled},
				new int[]{}
		};

		final int[] colors = new int[]{
				normalColor, // For disabled state
				tint  // For any other state
		};
		return new ColorStateList(states, colors);
	}

	/**
	 * Tint a CheckBox.
	 *
	 * @param view      the CheckBox to tint
	 * @param csl       the CheckBox tint selector
	 */
	public static void tintCheckBox(CheckBox view, ColorStateList csl) {
		// Below API 22 the button drawable is wrapped and tinted directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			view.setButtonTintList(csl);
		} else {
			Drawable drawable = DrawableCompat.wrap(
					ContextCompat.getDrawable(view.getContext(), R.drawable.abc_btn_check_material));
			drawable.setTintList(csl);
			view.setButtonDrawable(drawable);
		}
	}

	/**
	 * Tint a CheckBox with a checked color.
	 *
	 * @param box   the CheckBox to tint
	 * @param color the color of the enabled checked state
	 */
	public static void tintCheckBox(CheckBox box, int color) {
		int disabledColor = getPlaceholderColor(box.getContext());
		// This state order gives unchecked enabled boxes the theme control color, checked enabled
		// boxes the given color, and both disabled states the placeholder color.
		tintCheckBox(box, new ColorStateList(new int[][]{
				{android.R.attr.state_enabled, -android.R.attr.state_checked},
				{android.R.attr.state_enabled, android.R.attr.state_checked},
				{-android.R.attr.state_enabled, -android.R.attr.state_checked},
				{-android.R.attr.state_enabled, android.R.attr.state_checked}},
				new int[]{getThemeColor(box.getContext(), R.attr.colorControlNormal), color, disabledColor, disabledColor}));
	}

	/**
	 * Tint a RadioButton.
	 *
	 * @param view      the RadioButton to tint
	 * @param csl       the RadioButton tint selector
	 */
	public static void tintRadioButton(RadioButton view, ColorStateList csl) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			view.setButtonTintList(csl);
		} else {
			Drawable drawable = DrawableCompat.wrap(
					ContextCompat.getDrawable(view.getContext(), R.drawable.abc_btn_radio_material));
			drawable.setTintList(csl);
			view.setButtonDrawable(drawable);
		}
	}

	/**
	 * Method that converts DP to PX
	 *
	 * @param context - the current context
	 * @param dp      - the DP value to convert
	 * @return the float of the converted value based on dp metrics
	 */
	public static float dpToPx(Context context, int dp) {
		Resources r = context.getResources();
		// 16 dp at density 2.0 gives 32.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	/**
	 * Method that calculates the distance between two points
	 *
	 * @param x1 - The x axis of starting point
	 * @param y1 - The y axis of starting point
	 * @param x2 - The x axis of ending point
	 * @param y2 - The y axis of ending point
	 * @return the distance of measured points
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		float deltaX = x2 - x1;
		float deltaY = y2 - y1;
		// (0, 0) to (3, 4) gives 5.
		return (float) Math.hypot(deltaX, deltaY);
	}

	/**
	 * Method that interpolates between two values. If a value of 1 is passed as the fraction, the endpoint is returned.
	 *
	 * @param startValue - value to begin interpolation
	 * @param endValue   - value to end interpolation
	 * @param fraction   - value to interpolate between points
	 * @return the interpolated value as a float
	 */
	public static float lerp(float startValue, float endValue, float fraction) {
		// Not clamped: from 0 to 100, 0.25 gives 25 and 1.5 gives 150.
		return (fraction * endValue) + ((1f - fraction) * startValue);
	}

	/**
	 * Retrieves the index of the extension separator of the given filename
	 *
	 * @param filename the filename of the extension to extract
	 * @return the index of the last dot, or -1 if there is no extension at all
	 */
	public static int getExtensionIndex(String filename) {
		if (filename == null) {
			return -1;
		}
		int lastDotIndex = filename.lastIndexOf('.');
		int lastSeparatorIndex = getLastSeparatorIndex(filename);
		// A dot before the last separator belongs to a directory, not the file: "dir.v2/readme"
		// gives -1, while "docs/a.txt" gives 6.
		return (lastSeparatorIndex > lastDotIndex ? -1 : lastDotIndex);
	}

	/**
	 * Returns the extension of the given filename, without the dot
	 *
	 * @param filename the filename
	 * @return the extension, or null if there is none
	 */
	public static String getFileExtension(String filename) {
		int index = getExtensionIndex(filename);
		return index < 0 ? null : filename.substring(index + 1);
	}

	/**
	 * Returns the index of the last directory separator character, Unix or Windows.
	 *
	 * @param filename the filename to search
	 * @return the index of the last separator character, or -1 if none exists
	 */
	public static int getLastSeparatorIndex(String filename) {
		// filename must be non-null here; getExtensionIndex checks this before calling.
		int lastUnixPos = filename.lastIndexOf('/');
		int lastWindowsPos = filename.lastIndexOf('\\');
		return Math.max(lastUnixPos, lastWindowsPos);
	}

	/**
	 * Gets a color from an attribute using a context
	 *
	 * @param context      - the context
	 * @param attrId       - the attribute id
	 * @param defaultColor - a default color if the attribute is not defined
	 * @return the color
	 */
	public static int getColorFromAttr(Context context, int attrId, int defaultColor) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attrId});
		// The value is read before finally recycles the array, so the return value is unaffected.
		try {
			return typedArray.getColor(0, defaultColor);
		} finally {
			typedArray.recycle();
		}
	}

	/**
	 * Gets a drawable from an attribute using a context
	 *
	 * @param context - the context
	 * @param attrId  - the attribute id
	 * @return the drawable
	 */
	public static Drawable getThemeDrawable(Context context, int attrId) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attrId});
		try {
			return typedArray.getDrawable(0);
		} finally {
			typedArray.recycle();
		}
	}

	/**
	 * Get a TypedValue from a theme attribute
	 *
	 * @param context the context
	 * @param attr    the attribute id
	 * @return the TypedValue if present in the theme, otherwise null
	 */
	public static TypedValue getThemeTypedValue(Context context, int attr) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(attr, value, true)) {
			return value;
		}
		return null;
	}

	/**
	 * Gets a ColorStateList from an attribute using a context.
	 * <p>
	 * A plain color value is turned into a checkable tint, see {@link #createCheckableTint(Context, int)}.
	 *
	 * @param context      - the context
	 * @param attrId       - the attribute id
	 * @param defaultValue - a default ColorStateList if the attribute is not defined
	 * @return the ColorStateList
	 */
	public static ColorStateList resolveColorStateList(Context context, int attrId, ColorStateList defaultValue) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attrId});
		ColorStateList returnValue;
		try {
			final TypedValue value = typedArray.peekValue(0);
			// Returning inside try still recycles the array through finally.
			if (value == null) return defaultValue;
			// A plain color becomes an enabled/disabled pair rather than a single-state list.
			if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
				return createCheckableTint(context, value.data);
			}
			returnValue = typedArray.getColorStateList(0);
		} finally {
			typedArray.recycle();
		}
		// A null list from the array falls back to defaultValue.
		return returnValue != null ? returnValue : defaultValue;
	}

	/**
	 * Gets a ColorStateList from a tint typed array, preferring a color resource.
	 *
	 * @param context - the context
	 * @param typedArray - the typed array
	 * @param index      - the attribute index
	 * @return the ColorStateList or null if not found
	 */
	public static ColorStateList getThemedColorStateList(Context context, TintTypedArray typedArray, int index) {
		// The array is loaded by resource id first. When the id is 0 or nothing loads, the array's
		// own value is used.
		if (typedArray.getWrappedTypeArray().hasValue(index)) {
			int id = typedArray.getWrappedTypeArray().getResourceId(index, 0);
			if (id != 0) {
				ColorStateList csl = AppCompatResources.getColorStateList(context, id);
				if (csl != null) {
					return csl;
				}
			}
		}
		return typedArray.getColorStateList(index);
	}

	/**
	 * Gets a ColorStateList from a typed array, preferring a color resource.
	 *
	 * @param context    the context
	 * @param typedArray the typed array
	 * @param index      the attribute index
	 * @return the ColorStateList or null if not found
	 */
	public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
		if (typedArray.hasValue(index)) {
			int resourceId = typedArray.getResourceId(index, 0);
			if (resourceId != 0) {
				ColorStateList csl = AppCompatResources.getColorStateList(context, resourceId);
				if (csl != null) {
					return csl;
				}
			}
		}
		return typedArray.getColorStateList(index);
	}

	/**
	 * Gets a Drawable from a typed array, preferring a drawable resource.
	 *
	 * @param context    the context
	 * @param typedArray the typed array
	 * @param index      the attribute index
	 * @return the Drawable or null if not found
	 */
	public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
		if (typedArray.hasValue(index)) {
			int resourceId = typedArray.getResourceId(index, 0);
			if (resourceId != 0) {
				Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
				if (drawable != null) {
					return drawable;
				}
			}
		}
		return typedArray.getDrawable(index);
	}

	/**
	 * Get a theme color value
	 *
	 * @param context the context
	 * @param attr    the attribute id
	 * @return the color
	 */
	public static int getThemeColor(Context context, int attr) {
		return getColorFromAttr(context, attr, Color.TRANSPARENT);
	}

	/**
	 * Get a theme boolean value
	 *
	 * @param context    the context
	 * @param attr       the attribute id
	 * @param defaultVal the default value
	 * @return the boolean
	 */
	public static boolean getThemeBoolean(Context context, int attr, boolean defaultVal) {
		final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attr});
		try {
			return typedArray.getBoolean(0, defaultVal);
		} finally {
			typedArray.recycle();
		}
	}

	/**
	 * Resolves a value from the theme or resources as a boolean. We assume that the theme value is a either boolean-compatible value.
	 *
	 * @param context    Context to get the theme and resources from
	 * @param attr       Theme attribute id to get the value for
	 * @param defaultVal Default value boolean if there's no theme attribute for the given attr
	 * @return The theme value if present, otherwise the default value.
	 */
	public static boolean resolveBoolean(Context context, int attr, boolean defaultVal) {
		final TypedValue typedValue = getThemeTypedValue(context, attr);
		// Only a value typed as boolean counts; int or reference values yield defaultVal.
		// getThemeBoolean reads through a TypedArray instead.
		if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
			return typedValue.data != 0;
		} else {
			return defaultVal;
		}
	}

	/**
	 * Get a theme value, or return the defaultValue if the attribute is not set
	 *
	 * @param context      the context
	 * @param attr         the attribute id
	 * @param defaultValue the default value
	 * @return the theme value or default value
	 */
	public static int getThemeDataOrDefault(Context context, int attr, int defaultValue) {
		TypedValue typedValue = getThemeTypedValue(context, attr);
		if (typedValue != null) {
			// data is returned whatever the value's type, so a reference or dimension yields its
			// raw data.
			return typedValue.data;
		}
		return defaultValue;
	}

	/**
	 * Get a theme value using the provided view
	 *
	 * @param view the view
	 * @param attr the attribute id
	 * @return the theme value
	 */
	public static int getThemeDataForView(View view, int attr) {
		// getCanonicalName is null for anonymous and local classes, so the error message then
		// names "null".
		return getThemeDataOrThrow(view.getContext(), attr, view.getClass().getCanonicalName());
	}

	/**
	 * Retrieves the theme data, throwing if the attribute is not set in the theme
	 *
	 * @param context  the context
	 * @param attr     the theme attribute
	 * @param viewName the name of the view requiring the attribute
	 * @return the theme data
	 */
	public static int getThemeDataOrThrow(Context context, int attr, String viewName) {
		TypedValue value = getThemeTypedValue(context, attr);
		if (value == null) {
			// A missing attribute is a hard failure; the message names the view and the
			// attribute's resource name.
			throw new IllegalArgumentException(
					String.format(
							"%1$s requires a value for "
									+ "the %2$s attribute to be set in your app theme. You can either set the attribute in your "
									+ "theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
							viewName,
							context.getResources().getResourceName(attr)));
		}
		return value.data;
	}

	/**
	 * Adjust alpha of color
	 *
	 * @param color the ARGB color
	 * @param alpha alpha to apply
	 * @return the updated ARGB color
	 */
	public static int adjustAlpha(int color, float alpha) {
		// Scales the existing alpha rather than replacing it. Opaque black with 0.3 gets round(255
		// × 0.3) = 77, and a color already at alpha 0 stays at 0.
		return Color.argb(Math.round(Color.alpha(color) * alpha),
				Color.red(color),
				Color.green(color),
				Color.blue(color));
	}

	/**
	 * Composites an overlay color with the given alpha over a background color
	 *
	 * @param backgroundColor the background color
	 * @param overlayColor    the overlay color
	 * @param overlayAlpha    the alpha factor applied to the overlay
	 * @return the composite color
	 */
	public static int layerColor(int backgroundColor, int overlayColor, float overlayAlpha) {
		// The overlay's alpha is scaled before compositing: 255 with 0.5 becomes round(127.5) =
		// 128.
		return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * overlayAlpha)), backgroundColor);
	}

	/**
	 * Checks whether a color is dark, based on its perceived luminance
	 *
	 * @param color the color
	 * @return true if the color is dark
	 */
	public static boolean isDarkColor(int color) {
		// Weighted brightness is scaled to 0..1 and inverted, and alpha is ignored. Pure blue
		// gives 1 - 0.114 = 0.886, which is dark; grey 128 gives about 0.498, which is light.
		double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return darkness >= 0.5;
	}

	/**
	 * Get a string resource by name
	 *
	 * @param stringName the string resource name
	 * @return the string
	 */
	public static String getResourceStringByName(String stringName) {
		String returnValue;
		int stringResource = getStringResourceId(stringName);
		// A missing name yields the not_found string and a warning.
		if (stringResource == 0) {
			Log.w("ResourceUtils", "string not found: " + stringName);
			returnValue = getStringResource(R.string.not_found);
		} else {
			returnValue = getStringResource(stringResource);
		}
		return returnValue;
	}

	/**
	 * Get a format string resource by name
	 *
	 * @param stringName the string resource name
	 * @param formatArgs the format arguments
	 * @return the formatted string
	 */
	public static String getFormattedStringByName(String stringName, Object... formatArgs) {
		String returnValue;
		int stringResource = getStringResourceId(stringName);
		if (stringResource == 0) {
			Log.w("ResourceUtils", "string not found: " + stringName);
			returnValue = getStringResource(R.string.not_found);
		} else {
			returnValue = getFormattedString(stringResource, formatArgs);
		}
		return returnValue;
	}

	/**
	 * Get a string from a context
	 *
	 * @param context the context
	 * @param resId   the resource id
	 * @return the string
	 */
	public static String getStringFromContext(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * Get a string
	 *
	 * @param resId the resource id
	 * @return the string
	 */
	public static String getStringResource(int resId) {
		return KeysApplication.getAppContext().getString(resId);
	}

	/**
	 * Get a format string
	 *
	 * @param resId      the resource id
	 * @param formatArgs the format arguments
	 * @return the formatted string
	 */
	public static String getFormattedString(int resId, Object... formatArgs) {
		return KeysApplication.getAppContext().getString(resId, formatArgs);
	}

	/**
	 * Get color from resource
	 *
	 * @param resId the resource id
	 * @return the color
	 */
	public static int getColorFromRes(int resId) {
		return ContextCompat.getColor(KeysApplication.getAppContext(), resId);
	}

	public static boolean getBooleanResource(int resId) {
		return KeysApplication.getAppContext().getResources().getBoolean(resId);
	}

	public static boolean getBooleanFromContext(Context context, int resId) {
		return context.getResources().getBoolean(resId);
	}

	public static int getIntegerResource(int resId) {
		return KeysApplication.getAppContext().getResources().getInteger(resId);
	}

	public static int getDimensionPixelSize(int resId) {
		return KeysApplication.getAppContext().getResources().getDimensionPixelSize(resId);
	}

	public static int getIdentifierByName(String name, String defType) {
		String packageName = KeysApplication.getAppContext().getPackageName();
		// getIdentifier returns 0 when no resource matches.
		return KeysApplication.getAppContext().getResources().getIdentifier(name, defType, packageName);
	}

	public static int getStringResourceId(String name) {
		int id = 0;

		// With key resources enabled, the current key's "<key name>_prefix" string is looked up
		// and its value is put in front of name. For a key named "plants" whose plants_prefix
		// string is "pl_", "title" is tried as "pl_title" first.
		if (ResourceConfig.getBoolean(R.bool.use_key_resources)) {
			String keyPrefix = "";
			// look for key-based string resource
			int keyId = (KeysApplication.getInstance().getCurrentKey() != null) ? getIdentifierByName(KeysApplication.getInstance().getCurrentKey().name.concat("_prefix"), "string") : 0;
			if (keyId != 0)
				keyPrefix = getStringResource(keyId);

			if (app.input.util.AppUtils.isNotEmpty(keyPrefix))
				id = getIdentifierByName(keyPrefix.concat(name), "string");
		}

		// Falls back to the plain name when there is no current key, no prefix string, an empty
		// prefix, or no prefixed resource; 0 means nothing was found.
		if (id == 0) {
			id = getIdentifierByName(name, "string");
		}

		return id;
	}

	/**
	 * Starts an activity after a short delay on the main thread
	 *
	 * @param intent the activity to start
	 */
	public static void startActivityDelayed(Context context, Intent intent) {
		// Posts to the main looper, so any thread may call this; the activity starts about 100 ms
		// later.
		new Handler(Looper.getMainLooper())
				.postDelayed(new StartActivityRunnable(context, intent), 100);
	}

	public static CornerTreatment createCornerTreatment(int shapeType) {
		// Any value other than 1 gives the same model as 0.
		switch (shapeType) {
			case 0:
				return new RoundedCornerTreatment();
			case 1:
				return new CutCornerTreatment();
			default:
				return new RoundedCornerTreatment();
		}
	}

	/**
	 * <p>
	 * Builds a remote URL path from a resource name
	 * </p>
	 * <p>
	 * Composes the URL path resource name,
	 * adding any remote path name prefix to the name
	 * </p>
	 * @param resourceName the resource name to apply the prefix
	 * @return the resource name with any remote prefix applied or the original name
	 */
	public static String buildRemoteUrl(String resourceName) {
		String url = ResourceConfig.getString(R.string.remote_path_prefix);
		// An empty prefix leaves only the trimmed name. Prefix "files" with name " a.png " gives
		// "files/a.png".
		if (app.input.util.AppUtils.isNotEmpty(url)){
			if (!url.endsWith("/")){
				url += "/";
			}
		}
		url += resourceName.trim();
		return url;
	}

	public static void setHtmlText(TextView textView, String htmlString) {
		Spanned spanned;

		if (HtmlDetector.containsHtml(htmlString)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				spanned = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT);
			} else {
				spanned = Html.fromHtml(htmlString);
			}
			textView.setText(spanned);
		} else {
			textView.setText(htmlString);
		}
	}

	public static String toStringOrEmpty(Object o) {
		return (o != null) ? o.toString() : "";
	}

	public static DatabaseHelper getHelper() {
		return KeysApplication.getInstance().getDatabase();
	}

	/**
	 * Removes a preference setting
	 *
	 * @param preferenceName the preference name
	 */
	public static void removeSettingPreference(String preferenceName) {
		// Keys carry the "settings_" prefix, and commit writes synchronously.
		String name = "settings_" + preferenceName;
		AppPreferences preferences = AppPreferences.getInstance();
		SharedPreferences.Editor editor = preferences.preferences.edit();
		editor.remove(name);
		editor.commit();
	}

	/**
	 * Checks if a specific service is running
	 *
	 * @param context     - the context
	 * @param serviceClass - the service class
	 * @return whether the service is running
	 */
	public static boolean isServiceRunning(final Context context, final Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// Matched by fully qualified class name.
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static String getDataDirectory() {
		Key key = KeysApplication.getInstance().getCurrentKey();
		// Requires a current key; an empty path falls back to the key's name.
		String dataDirectory = key.path;
		if (app.input.util.AppUtils.isEmpty(dataDirectory)){
			dataDirectory = key.name;
		}
		return dataDirectory;
	}

	public static String getDataPath(String resource) {
		String path;
		if (ResourceConfig.isSharedImages())
			path = "shared";
		else
			path = getDataDirectory();
		if (!path.endsWith("/"))
			path += "/";
		path += resource.trim();
		return path;
	}

	public static String getImagePath(String filename) {
		String path;
		// The root path takes precedence over the shared path. Results are "images/a.jpg",
		// "shared/images/a.jpg" or "<data dir>/images/a.jpg"; an empty filename gives the
		// directory with a trailing slash.
		if (ResourceConfig.useRootPath())
			path = "";
		else if (ResourceConfig.isSharedImages())
			path = "shared";
		else
			path = getDataDirectory();
		if (app.input.util.AppUtils.isNotEmpty(path) && !path.endsWith("/"))
			path += "/";
		path += "images";
		if (app.input.util.AppUtils.isEmpty(filename))
			return path + "/";
		String trimmed = filename.trim();
		// A filename that already starts with a slash gets none added.
		if (trimmed.charAt(0) != '/')
			path += "/";
		path += trimmed;
		return path;
	}

	public static String getThumbnailPath(int id) {
		String path = "";
		try {
			State state = AppUtils.getDatabaseInstance().getStateDao().getState(id);
			// Empty when the state has no thumbnail or the query fails.
			if (state.getHasThumbnail())
				path = state.getThumbnailPath();
		} catch (SQLException ignored) {
		}
		return path;
	}

	public static String getThumbsPath(String resource) {
		String path;
		if (ResourceConfig.isSharedImages())
			path = "shared";
		else
			path = getDataDirectory();
		// resource is not trimmed and must be non-empty.
		path += "/thumbs";
		if (resource.charAt(0) != '/')
			path += "/";
		path += resource;
		return path;
	}

	public static String getFactSheetPath(int id) {
		String path = "";
		try {
			State state = AppUtils.getDatabaseInstance().getStateDao().getState(id);
			if (state.getHasFactSheet())
				path = state.getFactSheetPath();
		} catch (SQLException ignored) {
		}
		return path;
	}

	public static int getFeatureIdForState(int stateId) {
		try {
			return getDatabaseInstance().getStateDao().getFeatureId(stateId);
		} catch (SQLException e) {
			// -1 when the query fails.
			return -1;
		}
	}

	public static boolean stateHasImages(int stateId) {
		try {
			return getDatabaseInstance().getStateDao().getState(stateId).getHasImages();
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Checks whether an item has a fact sheet
	 *
	 * @param itemType 1 for a feature, 2 for a state, 3 for an entity
	 * @param itemId   the item id
	 * @return true if the item has a fact sheet
	 */
	public static boolean hasFactSheet(byte itemType, int itemId) {
		if (itemType == 1) {
			try {
				return getDatabaseHelper().getFeatureDao().getFeature(itemId).getHasFactSheet();
			} catch (SQLException e) {
				return false;
			}
		}
		// Unknown item types and database errors both give false.
		if (itemType != 2) {
			if (itemType == 3) {
				try {
					return getDatabaseHelper().getEntityDao().getEntity(itemId).getHasFactSheet();
				} catch (SQLException ignored) {
				}
			}
		} else {
			try {
				return getDatabaseHelper().getStateDao().getState(itemId).getHasFactSheet();
			} catch (SQLException ignored) {
			}
		}
		return false;
	}

	/**
	 * Opens the image gallery for a feature (1), state (2) or entity (3)
	 */
	public static void showGalleryForItem(Context context, byte itemTypeId, int itemId) {
		ArrayList<Image> listDetails = new ArrayList<>();
		int galleryMode = -1;

		// Any other type id leaves the list empty, so no gallery opens and only a log entry is
		// written.
		switch (itemTypeId) {
			case 1:
				listDetails.addAll(EntityHelper.getFeatureImages(itemId));
				galleryMode = context.getResources().getInteger(R.integer.feature_image_gallery_mode);
				break;
			case 2:
				listDetails.addAll(EntityHelper.getStateImages(itemId));
				galleryMode = context.getResources().getInteger(R.integer.state_image_gallery_mode);
				break;
			case 3:
				listDetails.addAll(EntityHelper.getEntityImages(itemId));
				galleryMode = context.getResources().getInteger(R.integer.entity_image_gallery_mode);
				break;
		}

		int initialPosition = 0;

		if (isNullOrEmpty(listDetails)) {
			Timber.w("no images found for item %d:%d", itemTypeId, itemId);
		} else {
			startImageGallery(context, toGalleryImages(listDetails), galleryMode, initialPosition);
		}

	}

	public static ArrayList<GalleryImage> toGalleryImages(List<Image> images) {
		ArrayList<GalleryImage> galleryImages = new ArrayList<>();
		for (Image image : images) {
			String path = getImagePath(image.getFilename());
			String caption;
			if (app.input.util.AppUtils.isNotEmpty(image.getCaption())) {
				caption = image.getCaption().trim();
			} else {
				caption = "";
			}
			if (ResourceConfig.getBoolean(R.bool.clean_image_captions)) {
				// Unwrapping runs before capitalize so the text's first letter, not '<', is
				// capitalized. "<p>small leaf.</p>" ends up as "Small leaf".
				if (isWrappedInParagraph(caption)) {
					caption = extractParagraphText(caption);
				}
				caption = capitalize(caption);
			}
			// One trailing period is removed whether or not cleaning is enabled.
			if (caption.endsWith(".")) {
				caption = caption.substring(0, caption.length() - 1);
			}
			GalleryImage galleryImage = new GalleryImage(path);
			galleryImage.caption = caption;
			galleryImage.size = image.getSize();
			galleryImages.add(galleryImage);
		}
		return galleryImages;
	}

	public static void startImageGallery(Context context, ArrayList<GalleryImage> images, int galleryMode, int index) {
		Intent intent = new Intent(context, ImageGalleryActivity.class);
		intent.putParcelableArrayListExtra("_gallery_images", images);
		intent.putExtra("_gallery_mode", galleryMode);
		intent.putExtra("_gallery_index", index);
		context.startActivity(intent);
	}

	public static String extractParagraphText(String html) {
		if (html != null) {
			String fullString = html.trim();
			Element first = Jsoup.parse(fullString).select("p").first();
			return first.text();
		}
		return html;
	}

	public static boolean isWrappedInParagraph(String text) {
		boolean wrapped = false;
		if (text != null) {
			// The check is case-insensitive on trimmed text, so "<P>x</P>" counts.
			String lower = text.toLowerCase().trim();
			if (lower.startsWith("<p>") && lower.endsWith("</p>")) {
				wrapped = true;
			}
		}
		return wrapped;
	}

	public static String capitalize(CharSequence text) {
		if (text != null) {
			int length = text.length();
			if (length != 0) {
				StringBuilder builder = new StringBuilder(length);
				// Only the first character is title-cased; null or empty input gives "".
				builder.append(Character.toTitleCase(text.charAt(0)));
				if (length > 1) {
					builder.append(text.subSequence(1, length));
				}
				return builder.toString();
			}
		}
		return "";
	}

	/**
	 * Hide the soft keyboard from a view
	 *
	 * @param startView the start View
	 */
	public static void hideSoftKeyboard(View startView) {

		InputMethodManager inputMethodManager = (InputMethodManager) startView.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(startView.getWindowToken(), 0);
		}
	}

	public static void startKeyByName(Context context, String name) {
		Timber.d("startKeyWithName: %s", name);
		Key key = KeysApplication.getInstance().findKeyByName(name);
		// Unknown names are logged and ignored.
		if (key == null) {
			Timber.w("null key for name: %s", name);
			//noinspection UnnecessaryReturnStatement
			return;
		} else {
			Timber.d("startKey: %s", key);
			NavigationTask nav = new NavigationTask(context);
			nav.listener = new StartupNavigator(context);
			nav.execute(key);
		}
	}

	/**
	 * Handles urls of the form "action:name"
	 *
	 * @param context the context
	 * @param url     the url
	 * @return true if the url was an action url
	 */
	public static boolean handleActionUrl(Context context, String url) {
		Timber.d("handleActionUrl, url: " + url);
		// url must be non-null.
		if (url.startsWith("action:")) {
			// 7 is the length of "action:"; the 9 and 7 below are the lengths of "startKey:" and
			// "search:". "action:startKey:plants" starts the key named "plants".
			String actionName = url.substring(7);
			if (actionName.equals("startKey")) {
				startKeyByName(context, "main");
			} else if (actionName.startsWith("startKey:")) {
				startKeyByName(context, actionName.substring(9));
			} else {
				Intent intent;
				if (actionName.equals("downloads")) {
					intent = new Intent(context, DownloadsActivity.class);
				} else if (actionName.equals("feedback")) {
					intent = new Intent(context, FeedbackActivity.class);
				} else {
					if (actionName.equals("search")) {
						startSearch(context, "main");
						return true;
					}
					if (actionName.startsWith("search:")) {
						startSearch(context, actionName.substring(7));
						return true;
					}
					// Unrecognized actions are logged but still reported as handled.
					Timber.w("unrecognized actionName: " + actionName);
					return true;
				}
				// Only activity starts are delayed; key and search starts run at once.
				startActivityDelayed(context, intent);
			}
			return true;
		}
		return false;
	}

	public static Animator createRevealAnimator(CircularRevealWidget view, float x, float y, float endRadius) {
		final Animator animator =
				ObjectAnimator.ofObject(
						view,
						CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
						CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
						new CircularRevealWidget.RevealInfo[]{new CircularRevealWidget.RevealInfo(x, y, endRadius)});

		final CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
		// The reveal info is read after the object animator is built and before the circular
		// reveal, whose start radius comes from it.
		if (revealInfo == null) {
			throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
		}

		final float startRadius = revealInfo.radius;
		final Animator revealCircularAnimator =
				ViewAnimationUtils.createCircularReveal((View) view, (int) x, (int) y, startRadius, endRadius);

		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animator, revealCircularAnimator);
		return animatorSet;
	}

	public static void playAnimatorsTogether(AnimatorSet set, List<Animator> animators) {
		int animatorsCount = animators.size();
		long maxDuration = 0;
		for (int i = 0; i < animatorsCount; i++) {
			Animator animator = animators.get(i);
			long duration = animator.getStartDelay() + animator.getDuration();
			maxDuration = Math.max(maxDuration, duration);
		}

		// an empty animator spanning the longest child
		Animator dummyAnimator = ValueAnimator.ofInt(0, 0);
		// The placeholder lasts until the latest child ends, start delay included. Children with
		// delay 100 and duration 200, and with delay 0 and duration 250, give 300.
		dummyAnimator.setDuration(maxDuration);
		// Inserted into the caller's list, which must be mutable and grows by one.
		animators.add(0, dummyAnimator);

		set.playTogether(animators);
	}

	// Copies only the type and the new fraction, not the value or the interpolator. Any type other
	// than float or int becomes an object keyframe.
	public static Keyframe copyKeyframe(Keyframe keyframe, float fraction) {
		if (keyframe.getType() == float.class) {
			return Keyframe.ofFloat(fraction);
		} else if (keyframe.getType() == int.class) {
			return Keyframe.ofInt(fraction);
		} else {
			return Keyframe.ofObject(fraction);
		}
	}

	/**
	 * Checks whether a TypedValue type is one of the color types
	 */
	public static boolean isColorType(int type) {
		return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
	}

	// Attribute sets read by the animator inflation below, in the index order its calls use
	// (for example "duration" at 1 and "valueType" at 7 of STYLEABLE_ANIMATOR).
	private static final int[] STYLEABLE_ANIMATOR = {android.R.attr.interpolator, android.R.attr.duration,
			android.R.attr.startOffset, android.R.attr.repeatCount, android.R.attr.repeatMode,
			android.R.attr.valueFrom, android.R.attr.valueTo, android.R.attr.valueType};
	private static final int[] STYLEABLE_ANIMATOR_SET = {android.R.attr.ordering};
	private static final int[] STYLEABLE_PROPERTY_VALUES_HOLDER = {android.R.attr.valueFrom, android.R.attr.valueTo,
			android.R.attr.valueType, android.R.attr.propertyName};
	private static final int[] STYLEABLE_KEYFRAME = {android.R.attr.value, android.R.attr.interpolator,
			android.R.attr.valueType, android.R.attr.fraction};
	private static final int[] STYLEABLE_PROPERTY_ANIMATOR = {android.R.attr.propertyName, android.R.attr.pathData,
			android.R.attr.propertyXName, android.R.attr.propertyYName};

	/**
	 * Morphs between two compatible path data node arrays.
	 */
	private static class PathDataEvaluator implements TypeEvaluator<PathParser.PathDataNode[]> {
		private PathParser.PathDataNode[] nodes;

		@Override
		public PathParser.PathDataNode[] evaluate(float fraction, PathParser.PathDataNode[] startNodes,
				PathParser.PathDataNode[] endNodes) {
			if (nodes == null || !PathParser.canMorph(nodes, startNodes)) {
				nodes = PathParser.deepCopyNodes(startNodes);
			}
			PathParser.interpolatePathDataNodes(nodes, startNodes, endNodes, fraction);
			return nodes;
		}
	}

	public static Animator createAnimatorFromXml(Context context, Resources res, Resources.Theme theme, XmlPullParser parser,
			AttributeSet attrs, AnimatorSet parent, int sequenceOrdering, float pixelSize)
			throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		Animator anim = null;
		ArrayList<Animator> childAnims = null;
		while (true) {
			int type = parser.next();
			boolean gotValues = false;
			// Stops at an END_TAG at or above the starting depth, or at END_DOCUMENT. Only then
			// are the collected children attached to parent: together when sequenceOrdering is 0,
			// one after another otherwise.
			if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth || type == XmlPullParser.END_DOCUMENT) {
				if (parent != null && childAnims != null) {
					Animator[] animsArray = new Animator[childAnims.size()];
					int index = 0;
					for (Animator child : childAnims) {
						animsArray[index] = child;
						index++;
					}
					if (sequenceOrdering == 0) {
						parent.playTogether(animsArray);
					} else {
						parent.playSequentially(animsArray);
					}
				}
				return anim;
			}
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("objectAnimator")) {
				ObjectAnimator objectAnimator = new ObjectAnimator();
				loadAnimator(context, res, theme, attrs, objectAnimator, pixelSize, parser);
				anim = objectAnimator;
			} else if (name.equals("animator")) {
				anim = loadAnimator(context, res, theme, attrs, null, pixelSize, parser);
			} else if (name.equals("set")) {
				AnimatorSet animatorSet = new AnimatorSet();
				TypedArray setAttrs = TypedArrayUtils.obtainAttributes(res, theme, attrs, STYLEABLE_ANIMATOR_SET);
				// The recursive call consumes the nested set's children up to its own end tag. The
				// set's ordering attribute defaults to 0, so its children play together.
				createAnimatorFromXml(context, res, theme, parser, attrs, animatorSet,
						TypedArrayUtils.getNamedInt(setAttrs, parser, "ordering", 0, 0), pixelSize);
				setAttrs.recycle();
				anim = animatorSet;
			} else if (name.equals("propertyValuesHolder")) {
				AttributeSet holderAttrs = Xml.asAttributeSet(parser);
				ArrayList<PropertyValuesHolder> valuesList = null;
				while (true) {
					int eventType = parser.getEventType();
					if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
						break;
					}
					if (eventType != XmlPullParser.START_TAG) {
						parser.next();
						continue;
					}
					if (parser.getName().equals("propertyValuesHolder")) {
						TypedArray holderArray = TypedArrayUtils.obtainAttributes(res, theme, holderAttrs, STYLEABLE_PROPERTY_VALUES_HOLDER);
						String propertyName = TypedArrayUtils.getNamedString(holderArray, parser, "propertyName", 3);
						int valueType = TypedArrayUtils.getNamedInt(holderArray, parser, "valueType", 2, 4);
						ArrayList<Keyframe> keyframes = null;
						int keyframeValueType = valueType;
						while (true) {
							int next = parser.next();
							if (next == XmlPullParser.END_TAG || next == XmlPullParser.END_DOCUMENT) {
								break;
							}
							if (parser.getName().equals("keyframe")) {
								// value type 4 means: infer it from the first keyframe value
								if (keyframeValueType == 4) {
									// Only the first keyframe decides the inferred type. After it,
									// keyframeValueType is 0 or 3 for the rest of this holder.
									TypedArray keyframeAttrs = TypedArrayUtils.obtainAttributes(res, theme, Xml.asAttributeSet(parser),
											STYLEABLE_KEYFRAME);
									TypedValue keyframeValue;
									if (!TypedArrayUtils.hasAttribute(parser, "value")) {
										keyframeValue = null;
									} else {
										keyframeValue = keyframeAttrs.peekValue(0);
									}
									if (keyframeValue != null && isColorType(keyframeValue.type)) {
										keyframeValueType = 3;
									} else {
										keyframeValueType = 0;
									}
									keyframeAttrs.recycle();
								}
								TypedArray keyframeAttrs = TypedArrayUtils.obtainAttributes(res, theme, Xml.asAttributeSet(parser),
										STYLEABLE_KEYFRAME);
								// A keyframe without a fraction reads as -1, which the fix-up
								// after the loop treats as not yet placed.
								float fraction = TypedArrayUtils.getNamedFloat(keyframeAttrs, parser, "fraction", 3, -1.0F);
								TypedValue keyframeValue;
								if (!TypedArrayUtils.hasAttribute(parser, "value")) {
									keyframeValue = null;
								} else {
									keyframeValue = keyframeAttrs.peekValue(0);
								}
								boolean hasValue = keyframeValue != null;
								int keyframeType;
								if (keyframeValueType == 4) {
									if (hasValue && isColorType(keyframeValue.type)) {
										keyframeType = 3;
									} else {
										keyframeType = 0;
									}
								} else {
									keyframeType = keyframeValueType;
								}
								Keyframe keyframe;
								// Keyframes without a value are created empty. A keyframe with a
								// value and a type other than 0, 1 or 3 gives no keyframe, and it
								// is not added below.
								if (hasValue) {
									if (keyframeType == 0) {
										keyframe = Keyframe.ofFloat(fraction,
												TypedArrayUtils.getNamedFloat(keyframeAttrs, parser, "value", 0, 0.0F));
									} else if (keyframeType == 1 || keyframeType == 3) {
										keyframe = Keyframe.ofInt(fraction,
												TypedArrayUtils.getNamedInt(keyframeAttrs, parser, "value", 0, 0));
									} else {
										keyframe = null;
									}
								} else if (keyframeType == 0) {
									keyframe = Keyframe.ofFloat(fraction);
								} else {
									keyframe = Keyframe.ofInt(fraction);
								}
								int interpolatorId;
								if (!TypedArrayUtils.hasAttribute(parser, "interpolator")) {
									interpolatorId = 0;
								} else {
									interpolatorId = keyframeAttrs.getResourceId(1, 0);
								}
								if (interpolatorId > 0) {
									keyframe.setInterpolator(AnimationUtils.loadInterpolator(context, interpolatorId));
								}
								keyframeAttrs.recycle();
								if (keyframe != null) {
									if (keyframes == null) {
										keyframes = new ArrayList<>();
									}
									keyframes.add(keyframe);
								}
								parser.next();
							}
						}
						PropertyValuesHolder holder = null;
						int count;
						if (keyframes != null && (count = keyframes.size()) > 0) {
							// make sure the keyframes start at 0 and end at 1
							Keyframe firstKeyframe = keyframes.get(0);
							Keyframe lastKeyframe = keyframes.get(count - 1);
							// A negative fraction marks a keyframe written without one. A last
							// keyframe with no fraction simply becomes 1, while one that ends
							// early gets a copy at 1 appended. With fractions [0.2, 0.6], this
							// step and the next give [0, 0.2, 0.6, 1].
							float endFraction = lastKeyframe.getFraction();
							if (endFraction < 1.0F) {
								if (endFraction < 0.0F) {
									lastKeyframe.setFraction(1.0F);
								} else {
									keyframes.add(keyframes.size(), copyKeyframe(lastKeyframe, 1.0F));
									count++;
								}
							}
							// Checked after the end, so the copy at 0 goes to the front. count
							// tracks both inserts because keyframeArray is sized from it.
							float startFraction = firstKeyframe.getFraction();
							if (startFraction != 0.0F) {
								if (startFraction < 0.0F) {
									firstKeyframe.setFraction(0.0F);
								} else {
									keyframes.add(0, copyKeyframe(firstKeyframe, 0.0F));
									count++;
								}
							}
							Keyframe[] keyframeArray = new Keyframe[count];
							keyframes.toArray(keyframeArray);
							// spread keyframes without a fraction evenly between their neighbours
							for (int index = 0; index < count; index++) {
								Keyframe keyframe = keyframeArray[index];
								if (keyframe.getFraction() < 0.0F) {
									if (index == 0) {
										keyframe.setFraction(0.0F);
									} else if (index == count - 1) {
										keyframe.setFraction(1.0F);
									} else {
										// A run of consecutive keyframes without a fraction ends
										// at endIndex, and the run shares the gap between its two
										// placed neighbours evenly.
										int endIndex = index;
										for (int j = index + 1; j < count - 1 && !(keyframeArray[j].getFraction() >= 0.0F); j++) {
											endIndex = j;
										}
										// Fractions [0, -1, -1, 1] give a gap of (1 - 0) / (2 - 1
										// + 2) = 1/3, so the run becomes about 0.333 and 0.667.
										float gap = (keyframeArray[endIndex + 1].getFraction()
												- keyframeArray[index - 1].getFraction()) / (endIndex - index + 2);
										for (int j = index; j <= endIndex; j++) {
											// Each fraction is built from the one set just before
											// it, so the run is filled left to right.
											keyframeArray[j].setFraction(keyframeArray[j - 1].getFraction() + gap);
										}
									}
								}
							}
							holder = PropertyValuesHolder.ofKeyframe(propertyName, keyframeArray);
							// Keyframes of type 3 get the same evaluator that getValuesHolder sets
							// for type 3.
							if (keyframeValueType == 3) {
								holder.setEvaluator(ArgbEvaluator.getInstance());
							}
						}
						// Falls back to the holder's valueFrom and valueTo attributes when no
						// keyframe child produced a keyframe.
						if (holder == null) {
							holder = getValuesHolder(holderArray, valueType, 0, 1, propertyName);
						}
						if (holder != null) {
							if (valuesList == null) {
								valuesList = new ArrayList<>();
							}
							valuesList.add(holder);
						}
						holderArray.recycle();
					}
					parser.next();
				}
				PropertyValuesHolder[] values;
				if (valuesList != null) {
					int size = valuesList.size();
					values = new PropertyValuesHolder[size];
					for (int index = 0; index < size; index++) {
						values[index] = valuesList.get(index);
					}
				} else {
					values = null;
				}
				// Values apply only when anim is a ValueAnimator. A holder block before any
				// animator, or right after a set, is parsed and then discarded.
				if (values != null && anim instanceof ValueAnimator) {
					((ValueAnimator) anim).setValues(values);
				}
				// A propertyValuesHolder block adds values to the animator read just before it and
				// is not a child itself, so gotValues keeps it out of childAnims.
				gotValues = true;
			} else {
				// Any other tag name aborts inflation.
				throw new RuntimeException("Unknown animator name: " + parser.getName());
			}
			// Children are collected only when there is a parent; the top-level call returns the
			// last animator parsed.
			if (parent != null && !gotValues) {
				if (childAnims == null) {
					childAnims = new ArrayList<>();
				}
				childAnims.add(anim);
			}
		}
	}

	public static ValueAnimator loadAnimator(Context context, Resources res, Resources.Theme theme, AttributeSet attrs,
			ValueAnimator anim, float pathErrorScale, XmlPullParser parser) {
		TypedArray arrayAnimator = TypedArrayUtils.obtainAttributes(res, theme, attrs, STYLEABLE_ANIMATOR);
		TypedArray arrayObjectAnimator = TypedArrayUtils.obtainAttributes(res, theme, attrs, STYLEABLE_PROPERTY_ANIMATOR);
		if (anim == null) {
			anim = new ValueAnimator();
		}
		// Defaults when the attributes are absent: duration 300 ms, no start offset, no repeat,
		// repeatMode RESTART.
		long duration = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "duration", 1, 300);
		int interpolatorId = 0;
		long startDelay = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "startOffset", 2, 0);
		int valueType = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "valueType", 7, 4);
		// A values holder is built only when both valueFrom and valueTo are present; otherwise the
		// animator keeps the values it already has.
		if (TypedArrayUtils.hasAttribute(parser, "valueFrom") && TypedArrayUtils.hasAttribute(parser, "valueTo")) {
			// value type 4 means: infer it from the values
			if (valueType == 4) {
				TypedValue valueFrom = arrayAnimator.peekValue(5);
				boolean hasFrom = valueFrom != null;
				int fromType = hasFrom ? valueFrom.type : 0;
				TypedValue valueTo = arrayAnimator.peekValue(6);
				boolean hasTo = valueTo != null;
				int toType = hasTo ? valueTo.type : 0;
				if (hasFrom && isColorType(fromType) || hasTo && isColorType(toType)) {
					valueType = 3;
				} else {
					valueType = 0;
				}
			}
			PropertyValuesHolder holder = getValuesHolder(arrayAnimator, valueType, 5, 6, "");
			if (holder != null) {
				anim.setValues(holder);
			}
		}
		anim.setDuration(duration);
		anim.setStartDelay(startDelay);
		anim.setRepeatCount(TypedArrayUtils.getNamedInt(arrayAnimator, parser, "repeatCount", 3, 0));
		anim.setRepeatMode(TypedArrayUtils.getNamedInt(arrayAnimator, parser, "repeatMode", 4, ValueAnimator.RESTART));
		if (arrayObjectAnimator != null) {
			ObjectAnimator objectAnimator = (ObjectAnimator) anim;
			String pathData = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "pathData", 1);
			if (pathData != null) {
				String propertyXName = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyXName", 2);
				String propertyYName = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyYName", 3);
				// Path data needs at least one of the two property names. A missing name simply
				// gets no holder below.
				if (propertyXName == null && propertyYName == null) {
					throw new InflateException(arrayObjectAnimator.getPositionDescription()
							+ " propertyXName or propertyYName is needed for PathData");
				}
				Path path = PathParser.createPathFromPathData(pathData);
				float error = 0.5F * pathErrorScale;
				PathMeasure measureForTotalLength = new PathMeasure(path, false);
				// contourLengths holds the running start distance of every contour, beginning with
				// 0, so a distance along the whole path can be turned into a distance within one
				// contour. Two contours of length 10 and 6 give [0, 10, 16].
				ArrayList<Float> contourLengths = new ArrayList<>();
				contourLengths.add(0.0F);
				float totalLength = 0.0F;
				do {
					totalLength += measureForTotalLength.getLength();
					contourLengths.add(totalLength);
				} while (measureForTotalLength.nextContour());
				// sample the path into x and y values
				PathMeasure pathMeasure = new PathMeasure(path, false);
				// Samples at most 100 points, one per half unit of length scaled by
				// pathErrorScale, and always at least 1. A path of total length 20 with
				// pathErrorScale 1 has error 0.5, so it gets min(100, 40 + 1) = 41 points spaced
				// 20 / 40 = 0.5 apart.
				int numPoints = Math.min(100, (int) (totalLength / error) + 1);
				float[] valuesX = new float[numPoints];
				float[] valuesY = new float[numPoints];
				float[] position = new float[2];
				float step = totalLength / (numPoints - 1);
				int contourIndex = 0;
				float currentDistance = 0.0F;
				for (int index = 0; index < numPoints; index++) {
					// getPosTan takes a distance from the start of the current contour, which is
					// why that contour's running start is subtracted.
					pathMeasure.getPosTan(currentDistance - contourLengths.get(contourIndex), position, null);
					valuesX[index] = position[0];
					valuesY[index] = position[1];
					currentDistance += step;
					// Moves to the next contour once the running distance passes its start, at
					// most one contour per sample.
					if (contourIndex + 1 < contourLengths.size() && currentDistance > contourLengths.get(contourIndex + 1)) {
						pathMeasure.nextContour();
						contourIndex++;
					}
				}
				PropertyValuesHolder holderX = null;
				PropertyValuesHolder holderY = null;
				if (propertyXName != null) {
					holderX = PropertyValuesHolder.ofFloat(propertyXName, valuesX);
				}
				if (propertyYName != null) {
					holderY = PropertyValuesHolder.ofFloat(propertyYName, valuesY);
				}
				if (holderX == null) {
					objectAnimator.setValues(holderY);
				} else if (holderY == null) {
					objectAnimator.setValues(holderX);
				} else {
					objectAnimator.setValues(holderX, holderY);
				}
			} else {
				objectAnimator.setPropertyName(TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyName", 0));
			}
		}
		// The interpolator is read only when the attribute is present, and a resource id of 0
		// keeps the animator's default.
		if (TypedArrayUtils.hasAttribute(parser, "interpolator")) {
			interpolatorId = arrayAnimator.getResourceId(0, 0);
		}
		if (interpolatorId > 0) {
			anim.setInterpolator(AnimationUtils.loadInterpolator(context, interpolatorId));
		}
		arrayAnimator.recycle();
		if (arrayObjectAnimator != null) {
			arrayObjectAnimator.recycle();
		}
		return anim;
	}

	// valueType 0 gives floats, 2 path data, 3 ints with a shared evaluator, and any other value
	// plain ints; 4 is first resolved to 3 or 0. For ints, null is returned when neither end is
	// present; for floats, a missing valueTo reads as 0.
	public static PropertyValuesHolder getValuesHolder(TypedArray styledAttributes, int valueType, int valueFromId,
			int valueToId, String propertyName) {
		TypedValue valueFrom = styledAttributes.peekValue(valueFromId);
		boolean hasFrom = valueFrom != null;
		int fromType = hasFrom ? valueFrom.type : 0;
		TypedValue valueTo = styledAttributes.peekValue(valueToId);
		boolean hasTo = valueTo != null;
		int toType = hasTo ? valueTo.type : 0;
		// value type 4 means: infer it from the values
		if (valueType == 4) {
			// One color end is enough to treat the pair as colors.
			if (hasFrom && isColorType(fromType) || hasTo && isColorType(toType)) {
				valueType = 3;
			} else {
				valueType = 0;
			}
		}
		boolean getFloats = valueType == 0;
		PropertyValuesHolder returnValue = null;
		if (valueType == 2) {
			// path data values
			String fromString = styledAttributes.getString(valueFromId);
			// If both strings parse, they must be morph-compatible or inflation fails with both
			// strings in the message. If only one parses, the holder has that single value.
			String toString = styledAttributes.getString(valueToId);
			PathParser.PathDataNode[] nodesFrom = PathParser.createNodesFromPathData(fromString);
			PathParser.PathDataNode[] nodesTo = PathParser.createNodesFromPathData(toString);
			if (nodesFrom != null || nodesTo != null) {
				if (nodesFrom != null) {
					PathDataEvaluator evaluator = new PathDataEvaluator();
					if (nodesTo != null) {
						if (!PathParser.canMorph(nodesFrom, nodesTo)) {
							throw new InflateException(" Can't morph from " + fromString + " to " + toString);
						}
						returnValue = PropertyValuesHolder.ofObject(propertyName, evaluator, nodesFrom, nodesTo);
					} else {
						returnValue = PropertyValuesHolder.ofObject(propertyName, evaluator, new Object[]{nodesFrom});
					}
				} else if (nodesTo != null) {
					returnValue = PropertyValuesHolder.ofObject(propertyName, new PathDataEvaluator(), new Object[]{nodesTo});
				}
			}
		} else {
			ArgbEvaluator evaluator;
			if (valueType == 3) {
				evaluator = ArgbEvaluator.getInstance();
			} else {
				evaluator = null;
			}
			if (getFloats) {
				if (hasFrom) {
					float fromValue;
					// Dimensions are read converted to pixels; any other type is read as a raw
					// float.
					if (fromType == TypedValue.TYPE_DIMENSION) {
						fromValue = styledAttributes.getDimension(valueFromId, 0.0F);
					} else {
						fromValue = styledAttributes.getFloat(valueFromId, 0.0F);
					}
					returnValue = hasTo
							? PropertyValuesHolder.ofFloat(propertyName, fromValue,
							toType == TypedValue.TYPE_DIMENSION ? styledAttributes.getDimension(valueToId, 0.0F)
									: styledAttributes.getFloat(valueToId, 0.0F))
							: PropertyValuesHolder.ofFloat(propertyName, fromValue);
				} else {
					returnValue = PropertyValuesHolder.ofFloat(propertyName,
							toType == TypedValue.TYPE_DIMENSION ? styledAttributes.getDimension(valueToId, 0.0F)
									: styledAttributes.getFloat(valueToId, 0.0F));
				}
			} else if (hasFrom) {
				int fromValue;
				if (fromType == TypedValue.TYPE_DIMENSION) {
					// The cast truncates dimensions to whole pixels, so 10.7 px becomes 10.
					fromValue = (int) styledAttributes.getDimension(valueFromId, 0.0F);
				} else if (isColorType(fromType)) {
					fromValue = styledAttributes.getColor(valueFromId, 0);
				} else {
					fromValue = styledAttributes.getInt(valueFromId, 0);
				}
				returnValue = hasTo
						? PropertyValuesHolder.ofInt(propertyName, fromValue,
						toType == TypedValue.TYPE_DIMENSION ? (int) styledAttributes.getDimension(valueToId, 0.0F)
								: isColorType(toType) ? styledAttributes.getColor(valueToId, 0)
								: styledAttributes.getInt(valueToId, 0))
						: PropertyValuesHolder.ofInt(propertyName, fromValue);
			} else if (hasTo) {
				returnValue = PropertyValuesHolder.ofInt(propertyName,
						toType == TypedValue.TYPE_DIMENSION ? (int) styledAttributes.getDimension(valueToId, 0.0F)
								: isColorType(toType) ? styledAttributes.getColor(valueToId, 0)
								: styledAttributes.getInt(valueToId, 0));
			}
			// Only type 3 gets an evaluator; floats and plain ints use the default.
			if (returnValue != null && evaluator != null) {
				returnValue.setEvaluator(evaluator);
			}
		}
		return returnValue;
	}

	/**
	 * @param fragmentManager the fragment manager
	 * @param fragment        the fragment to add
	 * @param containerViewId the container view id
	 */
	public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerViewId) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(containerViewId, fragment);
		transaction.commit();
	}

	public static void syncShadowParentOffset(View view, MaterialShapeDrawable shapeDrawable) {
		final boolean shadowEnabled = shapeDrawable.isElevationOverlayEnabled();
		if (shadowEnabled) {
			float offset = 0f;

			ViewParent parent = view.getParent();
			// Sums one value from every ancestor that is a View and stops at the first parent that
			// is not.
			while (parent instanceof View) {
				offset += ViewCompat.getElevation((View) parent);

				parent = parent.getParent();
			}
			if (shapeDrawable.getParentAbsoluteElevation() != offset) {
				shapeDrawable.setParentAbsoluteElevation(offset);
			}
		}
	}

	public static void setShapeInterpolation(View view, float interpolation) {
		Drawable shapeDrawable = view.getBackground();
		if (shapeDrawable instanceof MaterialShapeDrawable) {
			MaterialShapeDrawable drawable = (MaterialShapeDrawable) shapeDrawable;
			// Other backgrounds are left alone, and the state is updated only when the value
			// changes.
			if (drawable.getInterpolation() != interpolation) {
				drawable.setInterpolation(interpolation);
			}
		}
	}

	public static void tintEditText(EditText editText, int baseColor) {
		final int color = baseColor;
		Context context = editText.getContext();
		int[][] states = new int[3][];
		int[] colors = new int[3];
		int i = 0;
		states[i] = new int[]{-android.R.attr.state_enabled};
		colors[i] = getThemeColor(context, R.attr.colorControlNormal);
		i++;
		// Disabled and neither-pressed-nor-focused use the control color. The empty set comes last
		// and catches pressed or focused, which get color.
		states[i] = new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};
		colors[i] = getThemeColor(context, R.attr.colorControlNormal);
		i++;
		states[i] = new int[]{};
		colors[i] = color;
		ColorStateList csl = new ColorStateList(states, colors);

		if (editText instanceof AppCompatEditText) {
			((AppCompatEditText) editText).setSupportBackgroundTintList(csl);
		} else {
			editText.setBackgroundTintList(csl);
		}
		// Set the cursor tint
		try {
			// The cursor is tinted through private fields read by reflection. Any failure is only
			// logged, and the background tint set above stays in place.
			Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			int mCursorDrawableResValue = mCursorDrawableRes.getInt(editText);

			Field mEditor = TextView.class.getDeclaredField("mEditor");
			mEditor.setAccessible(true);
			Object editor = mEditor.get(editText);

			Field mCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
			mCursorDrawable.setAccessible(true);
			Drawable[] drawables = new Drawable[2];
			drawables[0] = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableResValue);
			drawables[1] = editText.getContext().getDrawable(mCursorDrawableResValue);
			drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			mCursorDrawable.set(editor, drawables);
		} catch (NoSuchFieldException ex) {
			Log.d("MDTintHelper", "Device issue with cursor tinting: " + ex.getMessage());
			ex.printStackTrace();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	/**
	 * Looks up the main and patch expansion files in the obb directory
	 *
	 * @param context      the context
	 * @param mainVersion  the main file version, or 0 for none
	 * @param patchVersion the patch file version, or 0 for none
	 * @return the found files, or null if none exist
	 */
	public static ExpansionFileSet findObbFiles(Context context, int mainVersion, int patchVersion) throws IOException {
		Vector<String> paths = new Vector<>(2);
		File obbDir = context.getObbDir();
		if (obbDir.exists()) {
			// A version of 0 or less skips that file, and nothing is checked unless the obb
			// directory exists.
			if (mainVersion > 0) {
				String path = obbDir + File.separator + getObbFileName(context, true, mainVersion);
				if (new File(path).isFile()) {
					paths.add(path);
				}
			}
			if (patchVersion > 0) {
				String path = obbDir + File.separator + getObbFileName(context, false, patchVersion);
				if (new File(path).isFile()) {
					paths.add(path);
				}
			}
		}
		int size = paths.size();
		String[] pathArray = new String[size];
		paths.toArray(pathArray);
		if (size == 0) {
			return null;
		}
		// The first path found goes to the constructor and a second becomes patchPath. When only
		// the patch file exists, its path is the first.
		ExpansionFileSet files = new ExpansionFileSet(pathArray[0]);
		if (size > 1) {
			files.patchPath = pathArray[1];
			files.addFile(files.patchPath);
		}
		return files;
	}

	public static File getDownloadsFile(Context context, String filename) {
		return new File(getDownloadsDirectory(context), filename);
	}

	public static File getDownloadsDirectory(Context context) {
		// getExternalFilesDir returns null when shared storage is unavailable. getDownloadsFile
		// then gets a File for filename alone.
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	public static File getDownloadFile(Context application, String filename) {
		// This is an internal private directory, separate from getDownloadsDirectory.
		return new File(application.getDir(Environment.DIRECTORY_DOWNLOADS, Context.MODE_PRIVATE), filename);
	}

	/**
	 * Build an obb filename
	 *
	 * @param version The version of the OBB
	 * @param isMainFile - when true provides the file name for the main OBB, otherwise for the patch OBB
	 * @return The file name
	 */
	public static String getObbFileName(Context context, boolean isMainFile, int version) {
		// Version 12 of the main file gives "main.12.<package name>.obb".
		return (isMainFile ? "main." : "patch.") + version + "." +
				context.getPackageName() + ".obb";
	}

	public static String getTextUrlPath(String resource) {
		String path;
		// Always uses the key's data directory, whatever the shared or root path settings.
		path = getDataDirectory();
		path += "/text";
		if (app.input.util.AppUtils.isEmpty(resource))
			return path + "/";
		String trimmed = resource.trim();
		if (trimmed.charAt(0) != '/')
			path += "/";
		path += trimmed;
		return path;
	}


	public static String getAssetUrl(String assetPath) {
		return "file:///android_asset/" + assetPath;
	}

	public static boolean isAssetPathValid(String assetPath) {
		boolean returnValue = true;
		Timber.v("isAssetPathValid: %s", assetPath);
		InputStream assetStream;
		try {
			// Valid means the asset can be opened; the stream is closed right away.
			assetStream = KeysApplication.getAppContext().getAssets().open(assetPath);
		} catch (IOException e) {
			return false;
		}
		if (assetStream == null) {
			returnValue = false;
		}
		if (assetStream != null) {
			try {
				assetStream.close();
			} catch (IOException ignored) {
				// Swallow exception attempting to close
			}
		}
		return returnValue;
	}

	public static void cleanDirectory(File directory) throws IOException {
		Timber.d("cleanDirectory: %s", directory);
		File[] files = listFilesOrThrow(directory);
		if (files.length == 0) {
			Timber.d("directory is empty...");
		}
		// Keeps deleting after a failure, and rethrows only the last exception once every entry
		// has been tried.
		IOException exception = null;
		for (File file : files) {
			try {
				deleteFile(file);
			} catch (IOException e) {
				exception = e;
			}
		}
		if (exception != null) {
			throw exception;
		}
	}

	public static void deleteFile(File file) throws IOException {
		Timber.d("deleteFile: %s", file);
		if (file.isDirectory()) {
			Timber.d("deleteDirectory: %s", file);
			if (!file.exists()) {
				throw new IllegalArgumentException("Directory does not exist: " + file);
			}
			// Directories are emptied recursively through cleanDirectory before the directory
			// itself is deleted.
			cleanDirectory(file);
			if (!file.delete()) {
				throw new IOException("Unable to delete directory: " + file);
			}
		} else {
			// Existence is recorded before delete so a failure can tell a missing file from one
			// that could not be removed.
			boolean exists = file.exists();
			if (!file.delete()) {
				if (!exists) {
					throw new FileNotFoundException("File does not exist: " + file);
				}
				throw new IOException("Unable to delete file: " + file);
			}
		}
	}

	public static void applyInsetPadding(View view, ViewUtils.OnApplyWindowInsetsListener onWindowInsets) {
		ViewUtils.doOnApplyWindowInsets(view, onWindowInsets);
	}

	public static int getGroupIdForFeature(int featureId) {
		int groupId = -1;
		try {
			// Stays -1 when the query fails.
			groupId = getDatabaseInstance().getFeatureDao().getGroupId(featureId);
		} catch (SQLException ignored) {
		}
		return groupId;
	}

	public static DatabaseHelper getDatabaseInstance() {
		return KeysApplication.getInstance().getDatabase();
	}

	public static boolean isLayoutRtl(View view) {
		return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
	}

	public static boolean isMediaStoreUri(Uri uri) {
		return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
	}

	public static boolean isThumbnailSize(int width, int height) {
		// Integer.MIN_VALUE never counts as a thumbnail size. The bounds are inclusive, so 512 ×
		// 384 qualifies and 513 × 1 does not.
		return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
	}

	public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
		// Any value not listed returns defaultMode.
		switch (value) {
			case 3:
				return PorterDuff.Mode.SRC_OVER;
			case 5:
				return PorterDuff.Mode.SRC_IN;
			case 9:
				return PorterDuff.Mode.SRC_ATOP;
			case 14:
				return PorterDuff.Mode.MULTIPLY;
			case 15:
				return PorterDuff.Mode.SCREEN;
			case 16:
				return PorterDuff.Mode.ADD;
			default:
				return defaultMode;
		}
	}

	public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
		if (tint != null && tintMode != null) {
			// Uses the color for the drawable's current state, or 0 if no state matches.
			int color = tint.getColorForState(drawable.getState(), 0);
			return new PorterDuffColorFilter(color, tintMode);
		}
		return null;
	}

	public static void setRippleColor(Drawable drawable, int color) {
		if (drawable instanceof RippleDrawable) {
			((RippleDrawable) drawable).setColor(ColorStateList.valueOf(color));
		}
	}

	public static void setVisible(View view, boolean visible) {
		// Visibility is set only when it changes, and hiding uses GONE.
		if (visible && view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		} else if (!visible && view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}

	public static int getImageOrientation(List<ImageHeaderParser> parsers, InputStream is, ArrayPool arrayPool)
			throws IOException {
		if (is == null) {
			return ImageHeaderParser.UNKNOWN_ORIENTATION;
		}
		// Streams without mark support are wrapped so that mark and reset work.
		if (!is.markSupported()) {
			is = new RecyclableBufferedInputStream(is, arrayPool);
		}
		// Marks up to 5 MiB (5242880 bytes) so every parser reads from the same start. reset runs
		// in finally, so the stream is rewound even when a parser throws.
		is.mark(5242880);
		int size = parsers.size();
		for (int index = 0; index < size; index++) {
			ImageHeaderParser parser = parsers.get(index);
			int orientation;
			try {
				orientation = parser.getOrientation(is, arrayPool);
			} finally {
				is.reset();
			}
			// -1 means this parser could not tell; the first other answer wins.
			if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
				return orientation;
			}
		}
		return ImageHeaderParser.UNKNOWN_ORIENTATION;
	}

	public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> parsers, InputStream is,
			ArrayPool arrayPool) throws IOException {
		if (is == null) {
			return ImageHeaderParser.ImageType.UNKNOWN;
		}
		if (!is.markSupported()) {
			is = new RecyclableBufferedInputStream(is, arrayPool);
		}
		is.mark(5242880);
		int size = parsers.size();
		for (int index = 0; index < size; index++) {
			ImageHeaderParser parser = parsers.get(index);
			ImageHeaderParser.ImageType type;
			try {
				type = parser.getType(is);
			} finally {
				is.reset();
			}
			// Likewise, the first parser that reports a known type wins.
			if (type != ImageHeaderParser.ImageType.UNKNOWN) {
				return type;
			}
		}
		return ImageHeaderParser.ImageType.UNKNOWN;
	}

	// Fixed US English patterns, regardless of the device locale; FULL and LONG time share one
	// pattern, and an unknown style throws. MEDIUM with SHORT gives "MMM d, yyyy h:mm a".
	public static DateFormat getDateTimeFormat(int dateStyle, int timeStyle) {
		StringBuilder format = new StringBuilder();

		switch (dateStyle) {
			case DateFormat.FULL:
				format.append("EEEE, MMMM d, yyyy");
				break;
			case DateFormat.LONG:
				format.append("MMMM d, yyyy");
				break;
			case DateFormat.MEDIUM:
				format.append("MMM d, yyyy");
				break;
			case DateFormat.SHORT:
				format.append("M/d/yy");
				break;
			default:
				throw new IllegalArgumentException("Unknown DateFormat style: " + dateStyle);
		}

		format.append(" ");

		switch (timeStyle) {
			case DateFormat.FULL:
			case DateFormat.LONG:
				format.append("h:mm:ss a z");
				break;
			case DateFormat.MEDIUM:
				format.append("h:mm:ss a");
				break;
			case DateFormat.SHORT:
				format.append("h:mm a");
				break;
			default:
				throw new IllegalArgumentException("Unknown DateFormat style: " + timeStyle);
		}

		return new SimpleDateFormat(format.toString(), Locale.US);
	}

	public static void checkArgument(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException();
		}
	}

	public static void checkArgument(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}

	public static <T> T checkNotNull(T reference, String message) {
		if (reference == null) {
			throw new NullPointerException(message);
		}
		return reference;
	}

	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	public static int getTagInteger(View view, int tagNameId) {
		// Returns -1 for a missing tag or one whose text is not an integer, which looks the same
		// as a stored -1.
		int returnValue = -1;
		Object tagValue = view.getTag(tagNameId);
		if (tagValue != null) {
			String strValue = tagValue.toString();
			try {
				returnValue = Integer.valueOf(strValue);
			} catch (NumberFormatException ignored) {
			}
		}
		return returnValue;
	}

	public static byte getTagByte(View view, int tagNameId) {
		byte returnValue = -1;
		Object tagValue = view.getTag(tagNameId);
		if (tagValue != null) {
			String strValue = tagValue.toString();
			try {
				// Values outside -128..127, such as "200", also give -1.
				returnValue = Byte.valueOf(strValue);
			} catch (NumberFormatException ignored) {
			}
		}
		return returnValue;
	}

	public static boolean isFeatureSelected(int featureId) {
		return getKeySelector().selectedFeatureSet.get(featureId);
	}

	public static boolean isStateSelected(int stateId) {
		return getKeySelector().selectedStateSet.get(stateId);
	}

	/**
	 * Get the count of set bits in BitSet
	 *
	 * @param set the BitSet
	 * @return count of set bits
	 */
	public static final int countSetBits(BitSet set) {
		int count = 0;
		// i moves past the current bit before the next search, so each set bit is counted once; an
		// empty set gives 0.
		for (int i = set.nextSetBit(0); i >= 0; i++, i = set.nextSetBit(i)) {
			count++;
		}
		return count;
	}

	/**
	 * Get the set BitSet bits as a Set of Integers
	 *
	 * @param set the BitSet
	 * @return the Set of Integers representing set bits
	 */
	public static final Set<Integer> bitSetToSet(BitSet set) {
		Set<Integer> setBits = new HashSet<Integer>();
		for (int i = set.nextSetBit(0); i >= 0; i++, i = set.nextSetBit(i)) {
			setBits.add(i);
		}
		return setBits;
	}

	/**
	 * Get the set BitSet bits as a List of Integers
	 *
	 * @param set the BitSet
	 * @return the List of Integers representing set bits
	 */
	public static final List<Integer> bitSetToList(BitSet set) {
		// size() is the allotted bit capacity, not the number of set bits, so it only pre-sizes
		// the list.
		List<Integer> listBits = new ArrayList<Integer>(set.size());
		for (int i = set.nextSetBit(0); i >= 0; i++, i = set.nextSetBit(i)) {
			listBits.add(i);
		}
		return listBits;
	}

	public static DatabaseHelper getDatabaseHelper() {
		return KeysApplication.getInstance().getDatabase();
	}

	public static KeySelector getKeySelector() {
		return KeysApplication.getInstance().getKeySelector();
	}
}
