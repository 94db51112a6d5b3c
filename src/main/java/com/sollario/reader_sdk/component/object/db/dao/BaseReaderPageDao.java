/*
 * Adds page-level lookups, live observation, bulk upsert and deletion on top of BaseContentDao,
 * for tables whose rows belong to an edition and carry a type, an id and a page number. Each
 * lookup builds a column-to-value map from the arguments it receives, skipping empty strings and
 * page numbers of zero or below, and passes the map to the inherited selection helpers. List
 * results are ordered by pageNum, except in the lookup that takes a list of edition guids.
 * insertPages drives upsertPage, which mirrors BaseContentDao.upsert but finds the stored row by
 * edition, type and id.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.room.Transaction;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.livedata.DistinctLiveData;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseReaderPageDao<T extends BaseReaderPage> extends BaseContentDao<T> {
    private static final String TAG = "PS_" + BaseReaderPageDao.class.getSimpleName();


    /**
     * The getPage overloads pass null or -1 for the parts they lack, and the four-argument form
     * drops those from the filter; for example, getPage("e1", 3) selects editionGuid = ? AND
     * pageNum = ?.
     */
    public T getPage(final String id) {
        return getPage(null, id);
    }


    public T getPage(final String editionGuid, final String id) {
        return getPage(editionGuid, null, id, -1);
    }


    public T getPage(final String editionGuid, final int pageNum) {
        return getPage(editionGuid, null, pageNum);
    }


    public T getPage(final String editionGuid, final String pageType, final String id) {
        return getPage(editionGuid, pageType, id, -1);
    }


    public T getPage(final String editionGuid, final String pageType, final int pageNum) {
        return getPage(editionGuid, pageType, null, pageNum);
    }


    /**
     * When every argument is empty the selection is empty, and get runs an unfiltered query over
     * the whole table.
     */
    public T getPage(final String editionGuid, final String pageType, final String id, final int pageNum) {
        final HashMap<String, Object> selection = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid)) selection.put("editionGuid", editionGuid);
        if (!TextUtils.isEmpty(pageType)) selection.put("pageType", pageType);
        if (!TextUtils.isEmpty(id)) selection.put("id", id);
        if (pageNum > 0) selection.put("pageNum", pageNum);
        return getSelection(selection);
    }


    public List<T> getPages(final List<String> ids) {
        return getPages(ids, null);
    }


    /**
     * The LinkedHashMap fixes the clause order as pageType = ? AND id IN (...). The id list is
     * inlined and removed from the map, so pageType is the only bound argument. A null ids list
     * applies no id filter.
     */
    public List<T> getPages(final List<String> ids, String pageType) {
        final LinkedHashMap<String, Object> selection = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(pageType)) selection.put("pageType", pageType);
        if (ids != null) selection.put("id", ids);

        return getListSelection(selection, "pageNum");
    }


    public List<T> getPages(final String editionGuid) {
        return getPages(editionGuid, null);
    }


    public List<T> getPages(final String editionGuid, final String pageType) {
        final HashMap<String, Object> selection = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid)) selection.put("editionGuid", editionGuid);
        if (!TextUtils.isEmpty(pageType)) selection.put("pageType", pageType);
        return getListSelection(selection, "pageNum");
    }


    public List<T> getPages(final String editionGuid, final boolean isBookmarked) {
        return getPages(editionGuid, null, isBookmarked);
    }


    /**
     * isBookmarked is always added, so only pages with the given flag are returned;
     * SimpleSQLiteQuery binds a Boolean as 1 or 0.
     */
    public List<T> getPages(final String editionGuid, final String pageType, final boolean isBookmarked) {
        final HashMap<String, Object> selection = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid)) selection.put("editionGuid", editionGuid);
        if (!TextUtils.isEmpty(pageType)) selection.put("pageType", pageType);
        selection.put("isBookmarked", isBookmarked);

        return getListSelection(selection, "pageNum");
    }


    public List<T> getPages(final boolean isBookmarked) {
        return getPages(null, null, isBookmarked);
    }


    /**
     * Filters on isDownloaded across every edition when no edition is given.
     */
    public List<T> getDownloadedPages(final boolean isDownloaded) {
        return getDownloadedPages(null, isDownloaded);
    }


    public List<T> getDownloadedPages(final String editionGuid, final boolean isDownloaded) {
        final HashMap<String, Object> selection = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid)) selection.put("editionGuid", editionGuid);
        selection.put("isDownloaded", isDownloaded);

        return getListSelection(selection, "pageNum");
    }


    /**
     * Takes a page type where getPages(String, boolean) takes an edition guid, and queries across
     * all editions.
     */
    public List<T> getPages2(final String pageType, final boolean isBookmarked) {
        return getPages(null, pageType, isBookmarked);
    }


    /**
     * editionGuids is inlined as an IN clause, so pages from several editions come back together;
     * no order is applied.
     */
    public List<T> getPages(final List<String> editionGuids, final String pageType, final int pageNum) {
        final HashMap<String, Object> selection = new HashMap<>();
        if (editionGuids != null) selection.put("editionGuid", editionGuids);
        if (!TextUtils.isEmpty(pageType)) selection.put("pageType", pageType);
        if (pageNum > 0) selection.put("pageNum", pageNum);

        return getListSelection(selection);
    }


    /**
     * The live overloads mirror getPage: each one funnels into the four-argument form, and the
     * result updates whenever an observed table changes.
     */
    public LiveData<T> getLivePage(final String id) {
        return getLivePage(null, null, id);
    }


    public LiveData<T> getLivePage(final String editionGuid, final int pageNum) {
        return getLivePage(editionGuid, null, pageNum);
    }


    public LiveData<T> getLivePage(final String editionGuid, final String pageType) {
        return getLivePage(editionGuid, pageType, null);
    }


    public LiveData<T> getLivePage(final String editionGuid, final String pageType, final String id) {
        return getLivePage(editionGuid, pageType, id, -1);
    }


    public LiveData<T> getLivePage(String editionGuid, String pageType, int pageNum) {
        return getLivePage(editionGuid, pageType, null, pageNum);
    }


    public LiveData<T> getLivePage(final String editionGuid, final String pageType, final String id, final int pageNum) {
        final HashMap<String, Object> selection = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid)) selection.put("editionGuid", editionGuid);
        if (!TextUtils.isEmpty(pageType)) selection.put("pageType", pageType);
        if (!TextUtils.isEmpty(id)) selection.put("id", id);
        if (pageNum > 0) selection.put("pageNum", pageNum);
        return getLiveSelection(selection);
    }


    public LiveData<List<T>> getLivePages(String editionGuid) {
        return getLivePages(editionGuid, null);
    }


    public LiveData<List<T>> getLivePages(String editionGuid, String pageType) {
        final HashMap<String, Object> selection = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid)) selection.put("editionGuid", editionGuid);
        if (!TextUtils.isEmpty(pageType)) selection.put("pageType", pageType);
        return getLiveListSelection(selection, "pageNum");
    }


    public LiveData<List<T>> getLivePages(boolean isBookmarked) {
        return getLivePages(null, isBookmarked);
    }


    public LiveData<List<T>> getLivePages(String editionGuid, boolean isBookmarked) {
        return getLivePages(editionGuid, null, isBookmarked);
    }


    /**
     * Takes a page type in place of an edition guid and observes bookmarked pages across all
     * editions.
     */
    public LiveData<List<T>> getLivePages2(String pageType, boolean isBookmarked) {
        return getLivePages(null, pageType, isBookmarked);
    }


    public LiveData<List<T>> getLivePages(String editionGuid, String pageType, boolean isBookmarked) {
        final HashMap<String, Object> selection = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid)) selection.put("editionGuid", editionGuid);
        if (!TextUtils.isEmpty(pageType)) selection.put("pageType", pageType);
        selection.put("isBookmarked", isBookmarked);
        return getLiveListSelection(selection, "pageNum");
    }


    /**
     * Reads the current pages once and then wraps a separate live query for each page, keyed by
     * its edition, type and id, so pages added later get no entry. Each wrapper's equals override
     * counts a new value as a repeat only when it is non-null and equal to the last value.
     */
    @Transaction
    public List<LiveData<T>> getDistinctPages(final String editionGuid, String pageType) {
        List<LiveData<T>> liveObjects = new ArrayList<>();

        for (final T page : getPages(editionGuid, pageType)) {
            LiveData<T> liveObject = new DistinctLiveData<T>() {
                @Override
                protected LiveData<T> load() {
                    return BaseReaderPageDao.this.getLivePage(editionGuid, pageType, page.getId());
                }

                @Override
                protected boolean equals(final T newObj, final T lastObj) {
                    return newObj != null && newObj.equals(lastObj);
                }
            }.asLiveData();
            liveObjects.add(liveObject);
        }

        return liveObjects;
    }


    /**
     * Each page goes through upsertPage, which catches its own errors, so one failing page does
     * not stop the rest. The outer catch covers failures while iterating the list itself, such as
     * a null list.
     */
    @Transaction
    public void insertPages(List<? extends T> pages) {
        try {
            for (T page : pages) {
                upsertPage(page);
            }
        }catch (Throwable ex){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }


    /**
     * An insert result of -1 means the row exists. A page with content replaces it directly. A
     * page without content is merged into the stored row found by edition, type and id, and
     * nothing is written when that row is missing or already equal.
     */
    @Transaction
    public void upsertPage(T page) {
        try {
            T toUpsert = page;
            if (insert(page) == -1) {
                if (!page.hasContent() && page instanceof BaseReaderPage) {
                    toUpsert = getPage(page.getEditionGuid(), page.getPageType(), page.getId());
                    if (toUpsert != null && !toUpsert.equals(page)) {
                        toUpsert.mergeWith(page);
                    } else {
                        toUpsert = null;
                    }
                }
                if (toUpsert != null) {
                    replace(toUpsert);
                }
            }else {
                Log.d(TAG, "upsertPage: insert " +page.getPageType() + ", " + page.getId());
            }
        }catch (Throwable ex){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }


    /**
     * Empty arguments and a pageNum of zero or below drop their column from the filter, so a call
     * with none of them set deletes every row in the table. Errors are reported, not thrown.
     */
    @Transaction
    public void deletePages(final String editionGuid, final String pageType, final String id, final int pageNum) {
        try {
            final HashMap<String, Object> selection = new HashMap<>();
            if (!TextUtils.isEmpty(editionGuid)) selection.put("editionGuid", editionGuid);
            if (!TextUtils.isEmpty(pageType)) selection.put("pageType", pageType);
            if (!TextUtils.isEmpty(id)) selection.put("id", id);
            if (pageNum > 0) selection.put("pageNum", pageNum);
            deleteSelection(getTableName(), selection);
        }catch (Throwable ex){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }
}
