package app.features.adapter.callback;

/**
 * Row clicks of the holders. Holders cast it to FeaturesAdapter, so any other implementer fails that cast on
 * click.
 */
public interface GroupingClickCallback {

    void onGroupClicked(int position, android.view.View view);

}
