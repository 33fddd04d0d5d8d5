/*
 * Reads the application's configuration from Android resources through the context that
 * KeysApplication publishes. getBoolean and getString resolve an id on each call, and most getters
 * are thin named wrappers around a FeatureIds or StringResources id. The answer therefore follows
 * whatever resource qualifiers are active. defaultView is the exception: it is read once, when the
 * class is initialised.
 */
package app.resources;

/**
 * Definition of application behaviour settings
 *
 *
 *
 */
public final class ResourceConfig {

    public static boolean getBoolean(int resId) {
        return KeysApplication.getAppContext().getResources().getBoolean(resId);
    }

    public static String getString(int resId) {
        return KeysApplication.getAppContext().getResources().getString(resId);
    }

    public static boolean isSubsetsEnabled() {
        return getBoolean(FeatureIds.enable_subsets);
    }

    public static boolean isHistoryEnabled() {
        return getBoolean(FeatureIds.enable_history);
    }

    /**
     * Evaluated at class initialisation, so this class must not be touched before
     * KeysApplication.onCreate has set the instance. Otherwise getInstance throws and class
     * loading fails with ExceptionInInitializerError.
     */
    public static final int defaultView    = KeysApplication.getAppContext().getResources().getInteger(IntegerRes.default_view_index);

    public static boolean hasWelcomePage() {
        return ResourceConfig.getBoolean(FeatureIds.has_welcome_page);
    }

    public static boolean hasIntroPage() {
        return ResourceConfig.getBoolean(FeatureIds.has_intro_page);
    }
    public static String getIntroActionName() {
        return ResourceConfig.getString(StringResources.intro_action_name);
    }

    public static boolean isImageGrid() {
        return ResourceConfig.getBoolean(FeatureIds.image_grid);
    }

    public static boolean isWebviewZoom() {
        return ResourceConfig.getBoolean(FeatureIds.webview_enable_zoom);
    }
    public static boolean isWebviewJavascript() {
        return ResourceConfig.getBoolean(FeatureIds.webview_enable_javascript);
    }
    public static boolean isWebviewHwAccel() {
        return ResourceConfig.getBoolean(FeatureIds.webview_enable_hw_accel);
    }
    public static boolean isWebviewExternalUrlsSystemViewer() {
        return ResourceConfig.getBoolean(FeatureIds.webview_external_urls_system_viewer);
    }

    public static boolean isCustomSearch() {
        return ResourceConfig.getBoolean(FeatureIds.use_custom_search);
    }
    public static boolean useRootPath() {
        return ResourceConfig.getBoolean(FeatureIds.use_root_path);
    }

    public static boolean isSharedImages() {
        return ResourceConfig.getBoolean(FeatureIds.use_shared_images);
    }

    public static boolean isEntityNameAsTitle() {
        return ResourceConfig.getBoolean(FeatureIds.entity_name_as_title);
    }

    public static boolean isItalicisedNames() {
        return ResourceConfig.getBoolean(FeatureIds.italicise_names);
    }

    public static boolean isItalicisedOtherNames() {
        return ResourceConfig.getBoolean(FeatureIds.italicise_other_names);
    }


    public static boolean isEntityPager() {
        return ResourceConfig.getBoolean(FeatureIds.entity_pager);
    }


    public static String getReportingActionName() {
        return ResourceConfig.getString(StringResources.reporting_action_name);
    }

    public static boolean hasExpansionFile() {
        return ResourceConfig.getBoolean(FeatureIds.has_expansion_file);
    }

    public static boolean hasRemoteImages() {
        return ResourceConfig.getBoolean(FeatureIds.has_remote_images);
    }

    /**
     * Returns the whole string array from ResourceIds.expansion_path_prefixes, in the order the
     * resource file lists it.
     */
    public static String[] getExpansionPathPrefixes() {
        return KeysApplication.getAppContext().getResources().getStringArray(ResourceIds.expansion_path_prefixes);
    }

    /**
     * Integer resource fetched anew on every call, rather than cached the way defaultView is.
     */
    public static int getTaskProgressDelay() {
        return KeysApplication.getAppContext().getResources().getInteger(IntegerRes.task_progress_dialog_delay);
    }

}
