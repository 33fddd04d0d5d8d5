package app.features.presenter;

import app.feature.model.FeatureModel;

import io.reactivex.functions.BiFunction;

import java.util.List;

/**
 * Zip combiner that stores the loaded state list on the feature model and returns that same model.
 */
public final class FeatureListCombiner implements BiFunction {
    public static final FeatureListCombiner INSTANCE = new FeatureListCombiner();

    private FeatureListCombiner() {
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        FeatureModel featureModel = (FeatureModel) obj;
        featureModel.states = (List) obj2;
        return featureModel;
    }
}
