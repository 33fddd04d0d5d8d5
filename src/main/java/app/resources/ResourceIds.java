/*
 * Holds the ids of the application's array resources under stable names, each copying the R.array
 * entry of the same name; callers load the arrays themselves from Resources.
 */
package app.resources;

import com.belbeza.lucid.mobile.app.R;

/**
 * Array resource ids.
 */

public final class ResourceIds {


    public static final int conjunctions                    = R.array.conjunctions;
    public static final int div_colors                      = R.array.div_colors;
    /**
     * ResourceConfig.getExpansionPathPrefixes loads this id as a string array.
     */
    public static final int expansion_path_prefixes         = R.array.expansion_path_prefixes;
    public static final int italic_separators               = R.array.italic_separators;
    public static final int italic_terminators              = R.array.italic_terminators;
    public static final int preference_matching_type_values = R.array.preference_matching_type_values;
    public static final int preference_matching_types       = R.array.preference_matching_types;
    public static final int search_skip_words               = R.array.search_skip_words;
}
