/*
 * Selection task that selects a numeric feature on the key selector in the background. It uses the
 * input given at construction, or else the input the selector already holds for that feature.
 */
package app.ui.selection;

import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

import app.keyselect.KeySelector;

/** Selects a numeric feature with the parsed input (the input held for it when none is given). */
public class SelectFeatureTask extends SelectionTask {

    public final int featureId;
    public final NumericInputHolder input;

    public SelectFeatureTask(int featureId) {
        this(featureId, null);
    }

    public SelectFeatureTask(int featureId, NumericInputHolder input) {
        this.featureId = featureId;
        this.input = input;
    }

    @Override
    protected void run(KeySelector selector) {
        // Input given at construction wins; the one-argument constructor leaves it null, so the
        // selector's stored input is used.
        NumericInputHolder value = (input != null) ? input : selector.getFeatureInput(featureId);
        if (value == null) {
            // SelectionTask.doInBackground catches this exception, logs it, and the callback then
            // receives false instead of the app crashing.
            throw new IllegalStateException("no input for feature " + featureId);
        }
        selector.selectFeature(featureId, value);
    }
}
