/*
 * View callback that receives the list items built for one subset type.
 */
package app.subsets.ui;

import app.subsets.items.SubsetListItem;
import app.ui.base2.BaseView;

import java.util.List;

/**
 * Subsets Mvp view interface
 */
public interface SubsetsView extends BaseView {

    void onSubsetsLoaded(byte subsetType, final List<SubsetListItem> items);
}
