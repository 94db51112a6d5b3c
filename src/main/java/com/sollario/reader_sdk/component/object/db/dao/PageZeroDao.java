/*
 * Binds the shared page lookups, upserts and deletes to the PageZero table by returning that name
 * from getTableName.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.room.Dao;
import com.sollario.reader_sdk.component.object.content.PageZero;

@Dao
public abstract class PageZeroDao extends BaseReaderPageDao<PageZero> {
    private static final String TAG = "PS_" + PageZeroDao.class.getSimpleName();

    @Override
    protected String getTableName() {
        return "PageZero";
    }
}
