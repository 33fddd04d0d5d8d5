/*
 * Drives KeySelector through the same path the app uses. key() writes the three key settings into
 * AppPreferences, reinitialises the default key and returns its selector, so each call gives a
 * selector built with the settings just written. Each test then selects or unselects states and
 * numeric input, and compares the matching ids, active features or history against the sample
 * key's data described below. close() shuts the database helper and wipes the preferences after
 * every test.
 */
package app.keyselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.input.util.NumericInputParser;
import app.keys.mobile.base.logic.support.AppPreferences;
import app.keyselect.history.History;
import app.resources.KeysApplication;

import com.belbeza.lucid.mobile.app.database.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The selection rules of the engine on the sample key "main" (src/main/db/main.sql), with the
 * key initialised as the app does it and the user's saved settings applied.
 */
@RunWith(RobolectricTestRunner.class)
public class KeySelectorTest {

    // Sample ids. Entity 1 is the group of 2 and 3. States: 1 legs none, 2 six, 3 more than six, 4 shell present, 5 absent,
    // 6 flat coil, 7 tall spire, 9 no tail filaments. Features: 4 shell coil (match type 1),
    // 5 body length (numeric), 6 tail filaments (scoped).

    @After
    public void close() {
        // Closing the "main" helper makes the next test's initDefaultKey open the database again
        // rather than reuse this test's helper.
        DatabaseManager.closeHelper("main");
        // AppPreferences outlives the test: the settings written here must not reach the next.
        AppPreferences.getInstance().preferences.edit().clear().commit();
    }

    private static KeySelector key(boolean misints, boolean uncerts, int matchingType) {
        // commit() writes the settings synchronously, before initDefaultKey runs, so the selector
        // built next sees them.
        AppPreferences.getInstance().preferences.edit()
                .putBoolean("settings_key_allow_misints", misints)
                .putBoolean("settings_key_retain_uncerts", uncerts)
                .putInt("settings_key_matching_type", matchingType).commit();
        KeysApplication.getInstance().initDefaultKey();
        return KeysApplication.getInstance().getKeySelector();
    }

    private static KeySelector key() {
        // Defaults: misinterpretations allowed, uncertainties retained and matching type 0.
        return key(true, true, 0);
    }

    private static Set<Integer> ids(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static void number(KeySelector ks, String input) {
        // Feature 5 is the numeric body length, and the text goes through the same parser the
        // input screen uses.
        ks.selectFeature(5, NumericInputParser.parseInput(input));
    }

    @Test
    public void multistateMatchTypes() {
        KeySelector ks = key();
        ks.selectState(1);
        ks.selectState(2);
        // With two states of a type-0 feature chosen, an entity with either one matches. This test
        // expects 7 for the count, while historyReplayGivesTheSameState expects 8 matching ids
        // with nothing selected, so the count and the id set differ by one there.
        assertEquals("any state of a type-0 feature", 7, ks.countMatchingEntities());

        ks = key();
        ks.selectState(4);
        ks.selectState(7);
        assertEquals("the group stays with its members", ids(1, 2, 3), ks.getMatchingEntityIds());
        ks.selectState(6);
        // Feature 4 has match type 1, so an entity now needs both flat coil (6) and tall spire
        // (7). Only 3 and its group 1 keep both.
        assertEquals("every state of a type-1 feature", ids(1, 3), ks.getMatchingEntityIds());

        ks = key(true, true, 1);
        ks.selectState(1);
        ks.selectState(2);
        // The key-wide matching type 1 applies "every state" to all features: no entity has both
        // no legs and six legs.
        assertEquals("key matching type all", 0, ks.countMatchingEntities());
    }

    @Test
    public void misinterpretationAndUncertaintySettings() {
        KeySelector ks = key();
        ks.selectState(3);
        // More than six legs keeps 7 outright and 5 only because misinterpretations are allowed;
        // the next block turns that off and keeps 7 alone.
        assertEquals("rare by misinterpretation kept", ids(5, 7), ks.getMatchingEntityIds());
        ks.unselectState(3);
        ks.selectState(2);
        assertEquals("uncertain kept", ids(4, 5, 6, 7), ks.getMatchingEntityIds());

        ks = key(false, true, 0);
        ks.selectState(3);
        assertEquals(ids(7), ks.getMatchingEntityIds());
        ks.unselectState(3);
        ks.selectState(4);
        ks.selectState(7);
        // Without misinterpretations, 3 loses tall spire and drops out, while group 1 stays
        // because its member 2 still matches.
        assertEquals("misinterpretation dropped", ids(1, 2), ks.getMatchingEntityIds());

        ks = key(true, false, 0);
        ks.selectState(2);
        // With uncertainties no longer retained, 7 drops out, since it kept six legs only as
        // uncertain.
        assertEquals("uncertain dropped", ids(4, 5, 6), ks.getMatchingEntityIds());
    }

    @Test
    public void numericBounds() {
        KeySelector ks = key();
        number(ks, "14");
        assertEquals("inside", ids(1, 3, 4, 5, 6, 7, 8), ks.getMatchingEntityIds());
        number(ks, "20");
        // At 20, entity 2 returns while 4 and 5 drop out; at 100 only 8 remains, the one whose
        // length is uncertain.
        assertEquals("at a bound", ids(1, 2, 3, 6, 7, 8), ks.getMatchingEntityIds());
        number(ks, "100");
        assertEquals("outside all but the uncertain", ids(8), ks.getMatchingEntityIds());
        ks.unselectFeature(5);
        // Unselecting the numeric feature restores the unfiltered count.
        assertEquals(7, ks.countMatchingEntities());
    }

    @Test
    public void aNumericSelectionWithoutInputIsStillLogged() {
        KeySelector ks = key();
        // Even null input marks feature 5 as selected and adds one history entry, so replay sees
        // the selection.
        ks.selectFeature(5, null);
        assertTrue(ks.isFeatureSelected(5));
        assertEquals(1, ks.copyHistory().entries.size());
    }

    @Test
    public void dependentAndScopedFeatures() {
        KeySelector ks = key();
        assertFalse("shell coil waits for a shell", ks.activeFeatures.get(4));
        assertFalse("tail filaments hidden while snails remain", ks.activeFeatures.get(6));
        ks.selectState(5);
        // Shell absent (5) does not activate the coil feature; only shell present (4) does, and
        // unselecting it deactivates it again.
        assertFalse(ks.activeFeatures.get(4));
        ks.unselectState(5);
        ks.selectState(4);
        assertTrue(ks.activeFeatures.get(4));
        ks.unselectState(4);
        assertFalse(ks.activeFeatures.get(4));
        // a state chosen twice is undone by one unselect
        ks.selectState(4);
        ks.selectState(4);
        ks.unselectState(4);
        assertFalse(ks.activeFeatures.get(4));

        ks.selectState(2);
        // Six legs leaves no snail or leech among the matches, so the scoped feature 6 becomes
        // active, and turns inactive again when the state is unselected.
        assertTrue("no snail or leech left", ks.activeFeatures.get(6));
        ks.unselectState(2);
        assertFalse(ks.activeFeatures.get(6));
    }

    @Test
    public void historyReplayGivesTheSameState() {
        KeySelector ks = key();
        ks.selectState(4);
        ks.selectState(7);
        number(ks, "20");
        Set<Integer> matching = ks.getMatchingEntityIds();
        // The copy is taken before restart so that it keeps all three steps.
        History history = ks.copyHistory();

        ks.restart();
        assertEquals(8, ks.getMatchingEntityIds().size());
        // Replaying on the restarted selector must give back the same matches, the selected
        // states, the numeric input (compared with equals on the parsed holder) and the active
        // coil feature.
        ks.replayHistory(history);
        assertEquals(ids(1, 2, 3), matching);
        assertEquals(matching, ks.getMatchingEntityIds());
        assertEquals(ids(4, 7), ks.getSelectedStateIds());
        assertEquals(NumericInputParser.parseInput("20"), ks.getFeatureInput(5));
        assertTrue(ks.activeFeatures.get(4));
    }
}
