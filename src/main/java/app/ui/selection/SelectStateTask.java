/*
 * Selection task whose background work is one call that selects the given state on the key
 * selector.
 */
package app.ui.selection;

import app.keyselect.KeySelector;

/** Selects a state. */
public class SelectStateTask extends SelectionTask {

    public final int stateId;

    public SelectStateTask(int stateId) {
        this.stateId = stateId;
    }

    @Override
    protected void run(KeySelector selector) {
        selector.selectState(stateId);
    }
}
