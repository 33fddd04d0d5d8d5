/*
 * Maps query rows to a list of their ids in row order, for the DAO implementations that select
 * only the id column; an empty list of rows gives an empty list.
 */
package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/** Turns query results into lists of their row ids. */
final class DaoIds {

    private DaoIds() {}

    static List<Integer> of(final List<? extends BaseModel> rows) {
        final List<Integer> ids = new ArrayList<>(rows.size());
        for (BaseModel row : rows) {
            ids.add(row.getId());
        }
        return ids;
    }
}
