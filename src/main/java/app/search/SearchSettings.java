package app.search;

import app.util.t;

import app.resources.KeysApplication;

/**
 * Lazy singleton without state. Every check reads the feature setting live through t.y, with
 * nothing cached.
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
        return t.y(KeysApplication.getAppContext(), featureId);
    }
}
