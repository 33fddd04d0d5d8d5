package app.features.adapter.callback;

/**
 * Marker type. Holders cast it to FeaturesAdapterNew, so any other implementer fails that cast on
 * click.
 */
public interface GroupingClickCallback {

}
