/*
 * Empty interface; FeatureListPresenter implements it without gaining any members.
 */
package app.features.presenter;

public interface FeatureListEvents {

}
