package app.features.presenter;

import app.feature.model.FeatureModel;

import e.a.k.b_2;

import java.util.List;

/**
 * Zip combiner that stores the loaded state list on the feature model and returns that same model.
 */
public final class FeatureListCombiner implements b_2 {
    public static final FeatureListCombiner INSTANCE = new FeatureListCombiner();

    private FeatureListCombiner() {
    }

    @Override
    public final Object a(Object obj, Object obj2) {
        FeatureModel featureModel = (FeatureModel) obj;
        featureModel.states = (List) obj2;
        return featureModel;
    }
}
