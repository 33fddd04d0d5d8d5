/*
 * Maps one row of the search_index table through ORMLite, with SearchIndexDaoImpl as its DAO. The
 * *_FIELD constants are the column names, so queries built from them match the annotated fields.
 * ORMLite fills the public fields, and the getters only read them back.
 */
package com.belbeza.lucid.mobile.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbeza.lucid.mobile.app.database.dao.SearchIndexDaoImpl;

/**
 * A search word with its stem and its matches, a string of space-separated pairs
 * "entityId count".
 */
@DatabaseTable(daoClass = SearchIndexDaoImpl.class, tableName = "search_index")
public class SearchIndex extends BaseModel {

    public static final String WORD_FIELD = "word";
    public static final String STEM_FIELD = "stem";
    public static final String MATCHES_FIELD = "matches";

    @DatabaseField(columnName = WORD_FIELD)
    public String word;

    @DatabaseField(columnName = STEM_FIELD)
    public String stem;

    @DatabaseField(columnName = MATCHES_FIELD)
    public String matches;

    /**
     * ORMLite builds each row through this no-argument constructor before it sets the fields.
     */
    public SearchIndex() {}

    public String getWord() {
        return word;
    }

    public String getMatches() {
        return matches;
    }

}
