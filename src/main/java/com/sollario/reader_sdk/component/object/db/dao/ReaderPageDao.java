/*
 * Binds the shared page lookups, upserts and deletes to the ReaderPage table by returning that
 * name from getTableName.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.room.Dao;
import com.sollario.reader_sdk.component.object.content.ReaderPage;

@Dao
public abstract class ReaderPageDao extends BaseReaderPageDao<ReaderPage> {
    private static final String TAG = "PS_" + ReaderPageDao.class.getSimpleName();

    
    @Override
    protected String getTableName() {
        return "ReaderPage";
    }
}
