/*
 * RxJava zip function that stores a loaded state list on its FeatureModel and returns that same
 * model. FeatureListPresenter.toFeatureItem passes it as the shared INSTANCE.
 */
package app.features.presenter;

import app.feature.model.FeatureModel;

import io.reactivex.functions.BiFunction;

import java.util.List;

public final class FeatureListCombiner implements BiFunction {
    public static final FeatureListCombiner INSTANCE = new FeatureListCombiner();

    private FeatureListCombiner() {
    }

    @Override
    public final Object apply(Object model, Object states) {
        FeatureModel featureModel = (FeatureModel) model;
        featureModel.states = (List) states;
        return featureModel;
    }
}
