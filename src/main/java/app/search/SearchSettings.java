package app.search;

import app.util.AppUtils;

import app.resources.IntegerRes;
import app.resources.KeysApplication;

/**
 * Lazy singleton without state. Every check reads the feature setting live through
 * AppUtils.getBooleanFromContext, with nothing cached.
 */
public class SearchSettings {
    public static SearchSettings instance;

    public static SearchSettings getInstance() {
        if (instance == null) {
            instance = new SearchSettings();
        }
        return instance;
    }

    public final boolean isEnabled(int featureId) {
        return AppUtils.getBooleanFromContext(KeysApplication.getAppContext(), featureId);
    }

    /**
     * Maximum number of words the suggestion provider offers.
     */
    public final int getSuggestionLimit() {
        return KeysApplication.getAppContext().getResources().getInteger(IntegerRes.search_suggestion_limit);
    }
}
