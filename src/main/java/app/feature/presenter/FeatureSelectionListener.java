/*
 * Empty interface with no methods, implemented by FeatureListPresenter.
 */
package app.feature.presenter;

public interface FeatureSelectionListener {
}
