/*
 * Exercises each data-access object of DatabaseHelper against the sample key database, opened the
 * way the app opens it. Before each test, open() releases any cached "main" helper and asks
 * DatabaseManager for a version-1 helper. After each test, close() releases it by name, so every
 * test reads a freshly opened copy under the app's databases folder. The set helper builds the id
 * filters that the DAOs take. The ids helper turns returned model lists into ordered id lists, so
 * a single assertEquals checks both membership and order. The first test also drives the
 * keep-or-recopy decision by reopening with the same version and then a higher one.
 */
package com.belbeza.lucid.mobile.app.database;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.util.Pair;

import com.belbeza.lucid.mobile.core.model.BaseModel;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.model.StateImage;
import com.belbeza.lucid.mobile.core.model.Subset;

import app.keyselect.scores.NormalScoreMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The DAOs on the sample key, opened as the app opens it: DatabaseManager, asset copy, version. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private Context context;
    /**
     * Set in open() and replaced by the version-2 helper in the copy test; close() releases the
     * helper by name, so it does not depend on which object this field holds.
     */
    private DatabaseHelper db;

    @Before
    public void open() {
        // The Robolectric application; its dataDir is where the helper's main.db file ends up.
        context = RuntimeEnvironment.getApplication();
        // A helper another test class left open points at that test's data folder.
        DatabaseManager.closeHelper("main");
        // The version argument is weighed against the version stored in the device copy: an equal
        // version keeps the file, a higher one recopies it, as the first test shows.
        db = DatabaseManager.getHelper(context, "main", 1);
    }

    @After
    public void close() {
        // Without this, the next test's getHelper would hand back the cached helper instead of
        // opening a new one; the copy test shows that a close followed by getHelper yields a
        // different instance.
        DatabaseManager.closeHelper("main");
    }

    /**
     * A HashSet carries no order and drops duplicates, so DAO filters built here say only which
     * ids are allowed; ids the key lacks, such as 99, are included in some calls to show they
     * simply produce no row.
     */
    private static Set<Integer> set(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * Keeps the DAO's row order, so comparisons against these lists also check ordering, e.g.
     * getFeatures(set(2, 3, 99)) must come back as [2, 3].
     */
    private static List<Integer> ids(List<? extends BaseModel> rows) {
        List<Integer> ids = new ArrayList<>();
        for (BaseModel row : rows) ids.add(row.getId());
        return ids;
    }

    @Test
    public void copiesFromAssetsAndReplacesAnOlderVersion() throws Exception {
        // The sample key ships 8 entity rows, and after the first getHelper the copy sits at
        // dataDir/databases/main.db stamped with version 1.
        assertEquals(8, db.getEntityDao().countOf());
        File file = new File(context.getApplicationInfo().dataDir, "databases/main.db");
        assertTrue(file.exists());
        assertEquals(1, db.getWritableDatabase().getVersion());

        // A device copy of the right version is kept as it is.
        db.getWritableDatabase().execSQL("DELETE FROM entity WHERE _id = 8");
        // Closing forces the next getHelper to reopen from disk; assertFalse confirms the old
        // helper's connection is shut rather than merely forgotten.
        DatabaseManager.closeHelper("main");
        assertFalse(db.isOpen());
        DatabaseHelper again = DatabaseManager.getHelper(context, "main", 1);
        assertNotSame(db, again);
        // Seven rows, not eight, proves the edited device copy was reopened rather than replaced
        // from the assets.
        assertEquals(7, again.getEntityDao().countOf());

        // A key with a newer database version gets a fresh copy, stamped with that version.
        DatabaseManager.closeHelper("main");
        // Asking for version 2 over a version-1 copy replaces the file, so the deleted row 8 is
        // back and the count returns to 8.
        db = DatabaseManager.getHelper(context, "main", 2);
        assertEquals(8, db.getEntityDao().countOf());
        // Opened directly, outside the helper, to read the version stamped on the file itself.
        SQLiteDatabase device = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, device.getVersion());
        device.close();
    }

    @Test
    public void featureDao() throws Exception {
        // getFeatureIds has 6 entries but the best list holds only 2 to 6, so feature 1, the sole
        // type-3 feature, is left out of it.
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), db.getFeatureDao().getBestFeatureIds());
        assertEquals(2, db.getFeatureDao().getFeatureType(5));
        assertEquals(6, db.getFeatureDao().getFeatureIds().size());
        assertEquals(Arrays.asList(1), db.getFeatureDao().getFeatureIdsByType((byte) 3));
        assertEquals(Arrays.asList(2, 5), db.getFeatureDao().getFeatureIdsByGroupId(1));
        // A group id of -1 means no group; getFeatures(-1, ...) below uses that same -1 to pick
        // the ungrouped features 1, 3, 4 and 6 out of the filter.
        assertEquals(-1, db.getFeatureDao().getGroupId(4));
        assertEquals(1, db.getFeatureDao().getMatchType(4));
        assertEquals("mm", db.getFeatureDao().getFeature(5).getUnits());
        assertEquals(Arrays.asList(2, 3), ids(db.getFeatureDao().getFeatures(set(2, 3, 99))));
        assertEquals(Arrays.asList(1, 3, 4, 6), ids(db.getFeatureDao().getFeatures(-1, set(1, 2, 3, 4, 5, 6))));
        // Group 1 holds features 2 and 5; intersected with the filter {2, 3, 5}, feature 3 drops
        // because it is ungrouped.
        assertEquals(Arrays.asList(2, 5), ids(db.getFeatureDao().getFeatures(1, set(2, 3, 5))));
        assertEquals("Shell coil", db.getFeatureDao().getFeatureName(4));
        assertTrue(db.getFeatureDao().hasImages(2));
        assertEquals(Arrays.asList(2), db.getFeatureDao().getFeatureIdsByFactSheetPath("legs.html"));
    }

    @Test
    public void entityDao() throws Exception {
        assertEquals(8, db.getEntityDao().getEntityIds().size());
        assertEquals(Arrays.asList(1), db.getEntityDao().getEntityIdsByType((byte) 2));
        assertEquals(1, db.getEntityDao().getParentId(3));
        // As with features, -1 stands for no parent: entity 3 sits under entity 1, while entity 4
        // has none.
        assertEquals(-1, db.getEntityDao().getParentId(4));
        assertEquals("Notonecta glauca", db.getEntityDao().getEntity(4).getOtherName());
        assertEquals(Arrays.asList(1, 2, 4), ids(db.getEntityDao().getEntities(set(1, 2, 4))));
        // The type byte narrows the filter: entity 1 is the only type-2 entity (line above), and
        // here it drops when type 0 is asked for.
        assertEquals(Arrays.asList(2, 4), ids(db.getEntityDao().getEntities(set(1, 2, 4), (byte) 0)));
        assertEquals(Arrays.asList(4), db.getEntityDao().getEntityIdsByFactSheetPath("water_boatman.html"));
        assertEquals("Leech", db.getEntityDao().getEntityName(8));
    }

    @Test
    public void stateDao() throws Exception {
        assertEquals(9, db.getStateDao().getStateIds().size());
        assertEquals(Arrays.asList(1, 2, 3), db.getStateDao().getStateIdsForFeature(2));
        assertEquals(4, db.getStateDao().getFeatureId(7));
        State present = db.getStateDao().getState(4);
        assertTrue(present.getHasFactSheet());
        assertEquals("shell_present.html", present.getFactSheetPath());
        assertEquals("Tall spire", db.getStateDao().getStateName(7));
        assertEquals(Arrays.asList(8, 9), ids(db.getStateDao().getStatesForFeature(6)));
        // The filter {2, 3, 8} meets feature 2's states 1, 2 and 3, leaving [2, 3]; state 8
        // belongs to feature 6.
        assertEquals(Arrays.asList(2, 3), ids(db.getStateDao().getStatesForFeature(2, set(2, 3, 8))));
    }

    @Test
    public void normalScoreDao() throws Exception {
        assertEquals(4, db.getNormalScoreDao().getByStateId(2).size());
        // State 2 has four scores overall, but only two of them are for entities in {4, 7, 8}.
        assertEquals(2, db.getNormalScoreDao().getByStateId(2, set(4, 7, 8)).size());
        assertEquals(8, db.getNormalScoreDao().getByStateId(7, 3).getValue());
        // A missing state/entity pair yields null rather than an empty score.
        assertNull(db.getNormalScoreDao().getByStateId(7, 4));
        assertEquals(2, db.getNormalScoreDao().getByFeatureIdEntityId(2, 7).size());

        // The cast relies on the DAO returning a NormalScoreMap; its map holds integer keys, here
        // 1, 2 and 3, each pointing at a list of entity ids. The lists are sorted before
        // comparing, so the test does not depend on their order.
        NormalScoreMap<Integer, Integer> plain = (NormalScoreMap<Integer, Integer>) db.getNormalScoreDao().getByFeatureIdWithMask(2, 3, set(1, 2, 3, 4, 5, 6, 7, 8));
        assertEquals(Arrays.asList(1, 2, 3, 8), sorted(plain.map.get(1)));
        assertEquals(Arrays.asList(4, 5, 6), sorted(plain.map.get(2)));
        assertEquals(Arrays.asList(7), sorted(plain.map.get(3)));
    }

    private static List<Integer> sorted(List<Integer> list) {
        // Sorts a copy so the list held inside the score map is left untouched.
        List<Integer> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void numericScoreDao() throws Exception {
        // Of the filter {2, 3, 99} only two entities have a numeric score for feature 5; 99 is
        // absent from the key.
        assertEquals(2, db.getNumericScoreDao().getScores(5, set(2, 3, 99)).size());
        NumericScore leech = db.getNumericScoreDao().getScores(5, 8).get(0);
        assertEquals(4, leech.getValue());
        assertEquals(10.0, leech.getOutsideMin(), 0);
        assertEquals(60.0, leech.getNormalMax(), 0);
        // Across entities 4 and 5 on feature 5 the pair spans 8.0 (first) to 16.0 (second).
        Pair<Double, Double> range = db.getNumericScoreDao().getScoreRange(5, set(4, 5));
        assertEquals(8.0, range.first, 0);
        assertEquals(16.0, range.second, 0);
    }

    @Test
    public void dependencyAndScopingScoreDaos() throws Exception {
        // The byte selects the score type: state 4 has one dependency row of type 2 and none of
        // type 1.
        assertEquals(1, db.getDependencyScoreDao().countByStateId(4, (byte) 2));
        assertEquals(0, db.getDependencyScoreDao().countByStateId(4, (byte) 1));
        assertEquals(Integer.valueOf(4), db.getDependencyScoreDao().getByStateIds(set(1, 2, 3, 4, 5, 6, 7, 8, 9), (byte) 2).get(0).getFeatureId());
        assertEquals(Arrays.asList(4), db.getDependencyScoreDao().getFeatureIds(5, (byte) 1));
        assertEquals(Arrays.asList(6), db.getScopingScoreDao().getScopedFeatureIds());
        assertEquals(Arrays.asList(2, 3, 8), sorted(db.getScopingScoreDao().getNotScopedEntityIds(6)));
    }

    @Test
    public void subsetDaos() throws Exception {
        assertEquals(2, db.getSubsetDao().getSubset(3).getSubsetType());
        // An unknown subset id gives null, not an exception.
        assertNull(db.getSubsetDao().getSubset(99));
        List<Subset> featureSubsets = db.getSubsetDao().getSubsets((byte) 1);
        assertEquals("Body features", featureSubsets.get(0).getName());
        assertEquals(2, featureSubsets.size());
        assertEquals(Arrays.asList(3, 4), db.getSubsetDao().getSubsetIdsByType((byte) 2));
        assertEquals("Shell features", db.getSubsetDao().getSubsetName(2));
        assertEquals(Arrays.asList(4, 5, 6), sorted(db.getSubsetItemDao().getItemIds(4)));
    }

    @Test
    public void imageAndSearchDaos() throws Exception {
        assertEquals("great_pond_snail_1.png", db.getEntityImageDao().getImagesForEntity(2).get(0).getFilename());
        assertEquals(2, db.getEntityImageDao().getImagesForEntity(2).size());
        assertEquals(1, db.getFeatureImageDao().getImagesForFeature(2).size());
        List<StateImage> six = db.getStateImageDao().getImagesForState(2);
        assertEquals(Arrays.asList("legs_six_1.png", "legs_six_2.png"), Arrays.asList(six.get(0).getFilename(), six.get(1).getFilename()));

        // Nine rows in the search index of the sample key.
        assertEquals(9, db.getSearchIndexDao().getSearchIndices().size());
    }
}
