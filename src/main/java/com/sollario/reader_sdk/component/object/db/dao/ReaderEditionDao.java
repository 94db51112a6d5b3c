/*
 * Binds the shared edition lookups and upserts to the ReaderEdition table by returning that name
 * from getTableName.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.room.Dao;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

@Dao
public abstract class ReaderEditionDao extends PageCollectionDao<ReaderEdition> {
    private static final String TAG = "PS_" + ReaderEditionDao.class.getSimpleName();

    
    @Override
    protected String getTableName() {
        return "ReaderEdition";
    }
}
