package app.ui.listeners;

/** Receives the text typed for a numeric feature (empty: unselect the feature). */
public interface GroupExpansionListener {
    void onNumericInput(int featureId, String input);
}
