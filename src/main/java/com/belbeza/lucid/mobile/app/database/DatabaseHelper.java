package com.belbeza.lucid.mobile.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import com.belbeza.lucid.mobile.app.database.dao.DependencyScoreDao;
import com.belbeza.lucid.mobile.app.database.dao.EntityDao;
import com.belbeza.lucid.mobile.app.database.dao.EntityImageDao;
import com.belbeza.lucid.mobile.app.database.dao.FeatureDao;
import com.belbeza.lucid.mobile.app.database.dao.FeatureImageDao;
import com.belbeza.lucid.mobile.app.database.dao.NormalScoreDao;
import com.belbeza.lucid.mobile.app.database.dao.NumericScoreDao;
import com.belbeza.lucid.mobile.app.database.dao.ScopingScoreDao;
import com.belbeza.lucid.mobile.app.database.dao.SearchIndexDao;
import com.belbeza.lucid.mobile.app.database.dao.StateDao;
import com.belbeza.lucid.mobile.app.database.dao.StateImageDao;
import com.belbeza.lucid.mobile.app.database.dao.SubsetDao;
import com.belbeza.lucid.mobile.app.database.dao.SubsetItemDao;
import com.belbeza.lucid.mobile.core.model.DependencyScore;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.EntityImage;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.FeatureImage;
import com.belbeza.lucid.mobile.core.model.NormalScore;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.model.ScopingScore;
import com.belbeza.lucid.mobile.core.model.SearchIndex;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.model.StateImage;
import com.belbeza.lucid.mobile.core.model.Subset;
import com.belbeza.lucid.mobile.core.model.SubsetItem;

import logging.api.Logger;

/**
 * Helper over the asset-copied database, with one DAO per model class created on first use and
 * cached in a field.
 */
public class DatabaseHelper extends AssetDatabaseHelper {

    public final String LOG_TAG = DatabaseHelper.class.getSimpleName();

    public DependencyScoreDao dependencyScoreDao;
    public EntityDao entityDao;
    public EntityImageDao entityImageDao;
    public FeatureDao featureDao;
    public FeatureImageDao featureImageDao;
    public NormalScoreDao normalScoreDao;
    public NumericScoreDao numericScoreDao;
    public ScopingScoreDao scopingScoreDao;
    public SearchIndexDao searchIndexDao;
    public StateDao stateDao;
    public StateImageDao stateImageDao;
    public SubsetDao subsetDao;
    public SubsetItemDao subsetItemDao;

    /**
     * Creates a new instance of the DatabaseHelper.
     *
     * @param context the Context
     * @param name the name of the database (file)
     * @param version the database version
     */
    public DatabaseHelper(
            Context context,
            String name,
            int version
    ) {
        // No cursor factory is passed, so SQLite's default cursors are used.
        super(context, name, null, version);
    }

    /**
     * Creates nothing, because the schema comes with the database file copied from the assets.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        Logger.log.info("onCreate...");
    }

    /**
     * Only logs. Version changes are handled in AssetDatabaseHelper.getWritableDatabase by copying
     * the asset file again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {

        Logger.log.info("onUpgrade, from %d to %d", oldVersion, newVersion);
    }

    /**
     * Returns the DependencyScore Data Access Object.
     *
     * @return the Data Access Object
     */
    public DependencyScoreDao getDependencyScoreDao() {

        // Looked up once, then reused. The cast holds only if DependencyScore declares
        // DependencyScoreDao as its DAO class; otherwise it throws ClassCastException.
        if(dependencyScoreDao == null) {

            try { dependencyScoreDao = (DependencyScoreDao) getDao(DependencyScore.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return dependencyScoreDao;
    }

    /**
     * Returns the Entity Data Access Object.
     *
     * @return the Data Access Object
     */
    public EntityDao getEntityDao() {

        // Cached after the first lookup. The cast requires Entity to declare EntityDao as its DAO
        // class.
        if(entityDao == null) {

            try { entityDao = (EntityDao) getDao(Entity.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return entityDao;
    }

    /**
     * Returns the EntityImage Data Access Object.
     *
     * @return the Data Access Object
     */
    public EntityImageDao getEntityImageDao() {

        // Cached after the first lookup. The cast requires EntityImage to declare EntityImageDao.
        if(entityImageDao == null) {

            try { entityImageDao = (EntityImageDao) getDao(EntityImage.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return entityImageDao;
    }

    /**
     * Returns the Feature Data Access Object.
     *
     * @return the Data Access Object
     */
    public FeatureDao getFeatureDao() {

        // Cached after the first lookup. The cast requires Feature to declare FeatureDao.
        if(featureDao == null) {

            try { featureDao = (FeatureDao) getDao(Feature.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return featureDao;
    }

    /**
     * Returns the FeatureImage Data Access Object.
     *
     * @return the Data Access Object
     */
    public FeatureImageDao getFeatureImageDao() {

        // Cached after the first lookup. The cast requires FeatureImage to declare
        // FeatureImageDao.
        if(featureImageDao == null) {

            try { featureImageDao = (FeatureImageDao) getDao(FeatureImage.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return featureImageDao;
    }

    /**
     * Returns the NormalScore Data Access Object.
     *
     * @return the Data Access Object
     */
    public NormalScoreDao getNormalScoreDao() {

        // Cached after the first lookup. The cast requires NormalScore to declare NormalScoreDao.
        if(normalScoreDao == null) {

            try { normalScoreDao = (NormalScoreDao) getDao(NormalScore.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return normalScoreDao;
    }

    /**
     * Returns the NumericScore Data Access Object.
     *
     * @return the Data Access Object
     */
    public NumericScoreDao getNumericScoreDao() {

        // Cached after the first lookup. The cast requires NumericScore to declare
        // NumericScoreDao.
        if(numericScoreDao == null) {

            try { numericScoreDao = (NumericScoreDao) getDao(NumericScore.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return numericScoreDao;
    }

    /**
     * Returns the ScopingScore Data Access Object.
     *
     * @return the Data Access Object
     */
    public ScopingScoreDao getScopingScoreDao() {

        // Cached after the first lookup. The cast requires ScopingScore to declare
        // ScopingScoreDao.
        if(scopingScoreDao == null) {

            try { scopingScoreDao = (ScopingScoreDao) getDao(ScopingScore.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return scopingScoreDao;
    }

    /**
     * Returns the SearchIndex Data Access Object.
     *
     * @return the Data Access Object
     */
    public SearchIndexDao getSearchIndexDao() {

        // Cached after the first lookup. The cast requires SearchIndex to declare SearchIndexDao.
        if(searchIndexDao == null) {

            try { searchIndexDao = (SearchIndexDao) getDao(SearchIndex.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return searchIndexDao;
    }

    /**
     * Returns the State Data Access Object.
     *
     * @return the Data Access Object
     */
    public StateDao getStateDao() {

        // Cached after the first lookup. The cast requires State to declare StateDao.
        if(stateDao == null) {

            try { stateDao = (StateDao) getDao(State.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return stateDao;
    }

    /**
     * Returns the StateImage Data Access Object.
     *
     * @return the Data Access Object
     */
    public StateImageDao getStateImageDao() {

        // Cached after the first lookup. The cast requires StateImage to declare StateImageDao.
        if(stateImageDao == null) {

            try { stateImageDao = (StateImageDao) getDao(StateImage.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return stateImageDao;
    }

    /**
     * Returns the Subset Data Access Object.
     *
     * @return the Data Access Object
     */
    public SubsetDao getSubsetDao() {

        // Cached after the first lookup. The cast requires Subset to declare SubsetDao.
        if(subsetDao == null) {

            try { subsetDao = (SubsetDao) getDao(Subset.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return subsetDao;
    }

    /**
     * Returns the SubsetItem Data Access Object.
     *
     * @return the Data Access Object
     */
    public SubsetItemDao getSubsetItemDao() {

        // Cached after the first lookup. The cast requires SubsetItem to declare SubsetItemDao.
        if(subsetItemDao == null) {

            try { subsetItemDao = (SubsetItemDao) getDao(SubsetItem.class); } catch (SQLException e) { throw new IllegalStateException(e); }
        }

        return subsetItemDao;
    }
}
