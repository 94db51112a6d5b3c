/*
 * Gives edition-style tables lookups by edition guid and by download state through the inherited
 * selection helpers. It also has two fixed queries that read single columns from the ReaderEdition
 * table, whichever table the subclass uses.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.room.Query;

import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.HashMap;
import java.util.List;

public abstract class PageCollectionDao<T extends PageCollection> extends BaseContentDao<T> {
    private static final String TAG = "PS_" + PageCollectionDao.class.getSimpleName();

    /**
     * Both fixed queries return null when no ReaderEdition row has that id.
     */
    @Query("SELECT uniqueId FROM ReaderEdition WHERE id = :editionGuid")
    public abstract String getPubGuidForEditionGuid(final String editionGuid);

    @Query("SELECT popupListUrl FROM ReaderEdition WHERE id = :editionGuid")
    public abstract String getPopupListUrlForEditionGuid(final String editionGuid);

    
    /**
     * A null selection returns every row, in SQLite's default order.
     */
    public List<T> getEditions() {
        return getListSelection(null);
    }

    
    /**
     * An empty guid leaves the filter empty, so the query matches every row and get returns one of
     * them.
     */
    public T getEdition(final String editionGuid) {
        final HashMap<String, Object> where = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid)) where.put("id", editionGuid);
        return getSelection(where);
    }

    
    public List<T> getEditions(final List<String> editionGuids) {
        return getEditions(editionGuids, null);
    }

    
    public List<T> getEditions(final boolean isDownloaded) {
        return getEditions(null, isDownloaded);
    }

    
    /**
     * A null list or a null isDownloaded leaves that column unfiltered; the guid list becomes an
     * inline IN clause.
     */
    public List<T> getEditions(final List<String> editionGuids, Boolean isDownloaded) {
        final HashMap<String, Object> where = new HashMap<>();
        if (editionGuids != null) where.put("id", editionGuids);
        if (isDownloaded != null) where.put("isDownloaded", isDownloaded);
        return getListSelection(where);
    }

    
    public LiveData<T> getLiveEdition(final String editionGuid) {
        final HashMap<String, Object> where = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid)) where.put("id", editionGuid);
        return getLiveSelection(where);
    }

    
    /**
     * Unlike getEditions, this orders the rows by pageNum.
     */
    public LiveData<List<T>> getLiveAllEditions() {
        return getLiveListSelection(null, "pageNum");
    }
}
