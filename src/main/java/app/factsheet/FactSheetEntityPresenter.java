/*
 * Resolves a fact sheet path to one entity id and reports the outcome to a FactSheetView.
 * queryEntityIds reads the matching ids through the entity DAO, requireSingleEntityId reduces that
 * list to its first id or throws, and the two instance callbacks pass success to showEntity or
 * failure to the view's error display.
 */
package app.factsheet;

import timber.log.Timber;

import app.resources.KeysApplication;
import app.ui.base2.BasePresenter;

import app.util.AppUtils;

import java.sql.SQLException;
import java.util.List;

public class FactSheetEntityPresenter extends BasePresenter<FactSheetView> implements FactSheetContract {

    public static List queryEntityIds(String factsheetPath) throws SQLException {
        return KeysApplication.getInstance().getDatabase().getEntityDao().getEntityIdsByFactSheetPath(factsheetPath);
    }

    public static Integer requireSingleEntityId(String factsheetPath, List entityIds) throws Exception {
        if (AppUtils.isNotEmpty(entityIds)) {
            // Several matches only log a warning and the first id still wins, e.g. [7, 9] yields
            // 7.
            if (entityIds.size() > 1) {
                Timber.w("multiple entityIds with factsheet path: %s", factsheetPath);
            }
            return (Integer) entityIds.get(0);
        }
        // Reached when AppUtils.isNotEmpty rejects the list, meaning no entity carries this path.
        throw new Exception("Entity with factsheet path not found: " + factsheetPath);
    }

    public void onEntityIdLoaded(Integer entityId) {
        view.showEntity(entityId);
    }

    public void onLoadError(Throwable throwable) {
        view.showErrorWithThrowable(throwable.getMessage(), throwable);
    }

}
