/*
 * Binds the shared edition lookups and upserts to the TemplateEdition table by returning that name
 * from getTableName.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.room.Dao;
import androidx.lifecycle.LiveData;

import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;

@Dao
public abstract class TemplateEditionDao extends PageCollectionDao<TemplateEdition> {
    private static final String TAG = "PS_" + TemplateEditionDao.class.getSimpleName();


    @Override
    protected String getTableName() {
        return "TemplateEdition";
    }


    /**
     * Overrides getLiveEdition only to delegate to the inherited version unchanged.
     */
    @Override
    public LiveData<TemplateEdition> getLiveEdition(String editionGuid) {
        return super.getLiveEdition(editionGuid);
    }

}
