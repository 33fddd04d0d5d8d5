package app.feature.presenter;

import app.feature.model.FeatureModel;

import e.a.k.b_2;

import java.util.List;

/**
 * Sets the feature states on a FeatureModel.
 */
public final class FeatureStatesSetter implements b_2 {

    public static final FeatureStatesSetter INSTANCE = new FeatureStatesSetter();

    /**
     * Used as the zip combiner in buildFeatureModel: stores the states list on the model and
     * returns that same model instance.
     */
    @Override
    public final Object a(Object model, Object states) {
        FeatureModel featureModel = (FeatureModel) model;
        featureModel.states = (List) states;
        return featureModel;
    }

    private FeatureStatesSetter() { super(); }
}
