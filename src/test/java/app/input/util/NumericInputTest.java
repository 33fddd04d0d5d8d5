/*
 * Checks NumericInputParser and AppUtils.matchesInput together: text is parsed into a
 * NumericInputHolder, which is then tested against a score's lower and upper bound.
 */
package app.input.util;

import static org.junit.Assert.*;

import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typed numeric input against a score's range. */
@RunWith(RobolectricTestRunner.class)
public class NumericInputTest {

    @Test
    public void spacesAroundANumberAreValid() {
        assertTrue(NumericInputParser.isValidInput(" 5 "));
    }

    @Test
    public void inputMatchesRanges() {
        // A bound with no exact binary form still matches itself.
        assertTrue(AppUtils.matchesInput(0.1, 0.3, NumericInputParser.parseInput("0.1")));
        // "3 - 5" lies inside 2 to 8 and matches; "6-9" lies wholly above 2 to 4 and does not.
        // "<5" matches 2 to 8 because the values below 5 overlap that range.
        assertTrue(AppUtils.matchesInput(2, 8, NumericInputParser.parseInput("3 - 5")));
        assertFalse(AppUtils.matchesInput(2, 4, NumericInputParser.parseInput("6-9")));
        assertTrue(AppUtils.matchesInput(2, 8, NumericInputParser.parseInput("<5")));
        // "-5" has no lower bound: the negative number.
        NumericInputHolder negative = NumericInputParser.parseInput("-5");
        // Read as the number -5, it falls inside -10 to 0 but not inside 2 to 8.
        assertTrue(AppUtils.matchesInput(-10, 0, negative));
        assertFalse(AppUtils.matchesInput(2, 8, negative));
    }
}
