/*
 * View side of the fact sheet: showEntity displays the resolved entity id.
 */
package app.factsheet;

import app.ui.base2.BaseView;

public interface FactSheetView extends BaseView {

    void showEntity(int entityId);

}
