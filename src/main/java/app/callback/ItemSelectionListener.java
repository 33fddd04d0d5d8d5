/*
 * Callback that receives a selected result item together with its index.
 */
package app.callback;

import app.callback.item.ResultItem;

public interface ItemSelectionListener {
    void onItemSelected(int index, ResultItem item);
}
