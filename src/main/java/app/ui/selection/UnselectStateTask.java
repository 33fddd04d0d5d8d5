/*
 * Selection task whose background work is one call that unselects the given state on the key
 * selector.
 */
package app.ui.selection;

import app.keyselect.KeySelector;

/** Unselects a state. */
public class UnselectStateTask extends SelectionTask {

    public final int stateId;

    public UnselectStateTask(int stateId) {
        this.stateId = stateId;
    }

    @Override
    protected void run(KeySelector selector) {
        selector.unselectState(stateId);
    }
}
