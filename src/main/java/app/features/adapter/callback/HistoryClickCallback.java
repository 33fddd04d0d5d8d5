package app.features.adapter.callback;

/**
 * Row clicks of the holders: the adapter position and the clicked view.
 */
public interface HistoryClickCallback {

    void onChildClicked(int position, android.view.View view);

}
