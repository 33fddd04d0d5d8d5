/*
 * Zip combiner that stores a state list on a FeatureModel and returns that same model.
 */
package app.feature.presenter;

import app.feature.model.FeatureModel;

import io.reactivex.functions.BiFunction;

import java.util.List;

/**
 * Sets the feature states on a FeatureModel.
 */
public final class FeatureStatesSetter implements BiFunction {

    public static final FeatureStatesSetter INSTANCE = new FeatureStatesSetter();

    @Override
    public final Object apply(Object model, Object states) {
        FeatureModel featureModel = (FeatureModel) model;
        featureModel.states = (List) states;
        return featureModel;
    }

    private FeatureStatesSetter() { super(); }
}
