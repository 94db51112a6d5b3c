/*
 * Binds the shared page lookups, upserts and deletes to the PopupPage table by returning that name
 * from getTableName.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.room.Dao;
import com.sollario.reader_sdk.component.object.content.PopupPage;

@Dao
public abstract class PopupPageDao extends BaseReaderPageDao<PopupPage> {
    private static final String TAG = "PS_" + PopupPageDao.class.getSimpleName();

    @Override
    protected String getTableName() {
        return "PopupPage";
    }
}
