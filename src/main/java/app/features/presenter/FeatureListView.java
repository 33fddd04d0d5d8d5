/*
 * Operations FeatureListPresenter calls on its screen: show the loaded list and a selected
 * feature, refresh single features, states, subsets or everything, collapse groups, and show or
 * hide progress and state images.
 */
package app.features.presenter;

import com.belbeza.lucid.mobile.core.model.Image;

import app.feature.model.FeatureModel;
import app.ui.base2.BaseView;

import java.util.List;

public interface FeatureListView extends BaseView {

    void collapseAll();

    void showFeatureItems(int parentId, List<FeatureModel> featureList);

    void refreshFeature(int featureId);

    void showSelectedFeature(int featureId);

    void refreshState(int stateId);

    void hideProgress();

    void refreshSubsets();

    void showImageList(int stateId, List<Image> imageList);

    void showProgress(String message);

    void refreshAll();
}
