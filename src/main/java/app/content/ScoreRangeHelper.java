/*
 * Asks the numeric score DAO for the minimum and maximum score of one character over the entities
 * the key selector currently matches.
 */
package app.content;

import android.util.Log;

import androidx.core.util.Pair;

import app.resources.KeysApplication;

import com.belbeza.lucid.mobile.core.model.NumericRange;

import java.sql.SQLException;
import java.util.Set;

public class ScoreRangeHelper {

    public static NumericRange getScoreRange(int charId) {
        Set<Integer> entityIds = KeysApplication.getInstance().getKeySelector().getMatchingEntityIds();
        // Both bounds stay at -1 when the query throws, so callers get NumericRange(-1, -1).
        double min = -1d;
        double max = -1d;
        try {
            Pair<Double, Double> scoreRange = KeysApplication.getInstance().getDatabase()
                    .getNumericScoreDao().getScoreRange(charId, entityIds);
            min = scoreRange.first;
            max = scoreRange.second;
        } catch (SQLException e) {
            android.util.Log.e("d", "Exception: "+e.getMessage(), e);
        }
        return new NumericRange(min, max);
    }

}
