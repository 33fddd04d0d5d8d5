package app.features.adapter.callback;

/**
 * Row clicks of the holders. Holders cast it to FeaturesAdapter, so any other implementer fails that cast on
 * click.
 */
public interface HistoryClickCallback {

    void onChildClicked(int position, android.view.View view);

}
