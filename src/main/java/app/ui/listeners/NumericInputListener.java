/*
 * Declares one callback that passes the text typed for a numeric feature, keyed by feature id.
 */
package app.ui.listeners;

/** Receives the text typed for a numeric feature (empty: unselect the feature). */
public interface NumericInputListener {
    void onNumericInput(int featureId, String input);
}
