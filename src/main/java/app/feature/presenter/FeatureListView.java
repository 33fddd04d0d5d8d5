/*
 * Operations the feature list presenter calls on its view: showing one model or a whole list,
 * refreshing by feature or state, progress, scrolling and images.
 */
package app.feature.presenter;

import com.belbeza.lucid.mobile.core.model.Image;

import app.ui.base2.BaseView;
import app.feature.model.FeatureModel;

import java.util.List;

public interface FeatureListView extends BaseView
{
    void refreshFeature(int featureId);

    void showFeatureModel(FeatureModel model);

    void refreshAll();
    void hideProgress();
    void showProgress(String msg);
    void scrollToFeature(int featureId);
    void refreshState(int stateId);
    void showFeatureImages(int featureId, List<Image> images);
    void showFeatureModels(List<FeatureModel> models);
}
