/*
 * Provides the shared Room access layer for content tables: each subclass names its table through
 * getTableName, and callers pass a column-to-value map that buildGetQuery, buildDeleteQuery or
 * buildIsBookmarkedQuery turns into a raw query for the abstract @RawQuery methods Room generates.
 * List values become inline IN clauses while other values become bound ? arguments, so
 * getSelectionKeys must run before getSelectionVals on the same map. upsert inserts first and,
 * when that reports -1, falls back to replace, first merging an incoming object without content
 * into the stored row through mergeContent. Errors in upsert and mergeContent are reported through
 * ReaderManager rather than thrown.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.room.RawQuery;
import androidx.room.Transaction;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.content.template.TemplatePullout;
import com.sollario.reader_sdk.component.object.content.template.TemplateSection;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class BaseContentDao<T extends BaseContent> implements BaseDao<T> {
    private static final String TAG = "PS_" + BaseContentDao.class.getSimpleName();

    protected static final String SINGLEQUOTE = "'";
    protected static final String COMMA = ",";
    protected static final String AND_SQL = " AND ";
    /**
     * PLACEHOLDER and IN_SQL are the per-column WHERE fragments; the ? in IN_SQL is replaced as
     * text by a quoted value list rather than bound as an argument.
     */
    protected static final String PLACEHOLDER = " = ?";
    protected static final String IN_SQL = " IN (?)";
    protected static final String DOUBLEQUOTE = "\"";

    
    /**
     * Runs in one transaction, so the insert and any fallback replace are applied together; an
     * insert result of -1 is taken to mean the row already exists.
     */
    @Override
    @Transaction
    public void upsert(T obj) {
        String log;
        try {
            log = "insert";
            if (insert(obj) == -1) {
                log = "update";
                // failed to insert due to pk exists, so now we must update
                String updateLog = "not updating";
                String mergeLog = "";
                T toReplace = obj;
                // An object without content is first merged into the stored row by mergeContent; a
                // null result from it means there is nothing to write, and the replace is skipped.
                if (!obj.hasContent()) {
                    toReplace = mergeContent(obj);
                    mergeLog = " attemptMerge";
                }
                if (toReplace != null) {
                    replace(toReplace);
                    updateLog = "updating";
                }
                if (PSUtils.isDebug()) Log.d(TAG, updateLog + mergeLog);
            }
            if (PSUtils.isDebug()) Log.d(TAG, "Upsert-" + log + ": " + obj.getContentDir() + ", " + obj.getId());
        }catch (Throwable ex){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }
    }

    
    /**
     * Looks up the stored row with the same id, merges the incoming object into it and returns the
     * stored row as the one to write. Returns null when no row exists or the stored row already
     * equals the incoming one, which tells upsert to skip the replace. A null argument is returned
     * unchanged; on a thrown error the error is reported and whatever fetchedObject refers to at
     * that moment is returned.
     */
    protected T mergeContent(T fetchedObject) {
        try {
            if (fetchedObject != null) {
                HashMap<String, Object> selection = new HashMap<>(1);
                selection.put("id", fetchedObject.getId());
                T currentObject = getSelection(selection);
                if (currentObject != null && !currentObject.equals(fetchedObject)) {
                    currentObject.mergeWith(fetchedObject);
                    fetchedObject = currentObject;
                } else {
                    fetchedObject = null;
                }
            }
        }catch (Throwable ex){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(ex);
            ReaderManager.reportError(contentException);
        }

        return fetchedObject;
    }

    
    public T getSelection(final HashMap<String, Object> selection) {
        return getSelection(selection, null);
    }

    
    public T getSelection(final HashMap<String, Object> selection, final String order) {
        return get(buildGetQuery(selection, order));
    }

    
    public List<T> getListSelection(final HashMap<String, Object> selection) {
        return getListSelection(selection, null);
    }

    
    public List<T> getListSelection(final HashMap<String, Object> selection, final String order) {
        return getList(buildGetQuery(selection, order));
    }

    
    public LiveData<T> getLiveSelection(final HashMap<String, Object> selection) {
        return getLiveSelection(selection, null);
    }

    
    public LiveData<T> getLiveSelection(final HashMap<String, Object> selection, final String order) {
        return getLive(buildGetQuery(selection, order));
    }

    
    public LiveData<List<T>> getLiveListSelection(final HashMap<String, Object> selection) {
        return getLiveListSelection(selection, null);
    }

    
    public LiveData<List<T>> getLiveListSelection(final HashMap<String, Object> selection, final String order) {
        return getLiveList(buildGetQuery(selection, order));
    }

    /**
     * A null or empty selection leaves where and args null, so the query selects every row of the
     * table. Keys are built before values because getSelectionKeys removes list entries from the
     * caller's map, which leaves only the values that match ? placeholders.
     */
    protected SupportSQLiteQuery buildGetQuery(HashMap<String, Object> selection, final String order) {
        String where = null;
        Object[] selectionArgs = null;
        if (selection != null && !selection.isEmpty()) {
            where = getSelectionKeys(selection);
            selectionArgs = getSelectionVals(selection.values());
        }
        return SupportSQLiteQueryBuilder
                .builder(getTableName())
                .selection(where, selectionArgs)
                .orderBy(order)
                .create();
    }

    /**
     * Relies on the map's values() iterating in the same order as its keySet, so the i-th argument
     * binds to the i-th placeholder.
     */
    protected Object[] getSelectionVals(final Collection<Object> vals) {
        return vals.toArray(new Object[]{});
    }

    /**
     * Builds the WHERE text by joining one condition per key with AND. Example: {pageType="a",
     * id=["x","o'k"]} may give pageType = ? AND id IN ('x','o''k'), with only "a" left in the map
     * as an argument. The clause order follows the map's iteration order.
     */
    protected String getSelectionKeys(final HashMap<String, Object> selection) {
        StringBuilder stringBuilder = new StringBuilder();
        if (selection != null) {
            final String[] keys = selection.keySet().toArray(new String[0]);
            for (int i = 0; i < keys.length; i++) {
                final String k = keys[i];
                stringBuilder.append(k);
                Object obj = selection.get(k);
                if (obj instanceof List) {
                    List list = (List) obj;
                    StringBuilder concatList = new StringBuilder();
                    int size = list.size();
                    for (int j = 0; j < size; j++) {
                        Object o = list.get(j);
                        // Only String elements are inlined; each single quote is doubled so that a
                        // value cannot end the SQL literal early.
                        if (o instanceof String) {
                            concatList.append(SINGLEQUOTE).append(((String) o).replace(SINGLEQUOTE, "''")).append(SINGLEQUOTE);
                            if (j < size - 1) concatList.append(COMMA);
                        }
                    }
                    // Removing an entry inside the loop works because keys is an array copy, not
                    // the live key set; this changes the caller's map.
                    selection.remove(k); //remove so val not searched for as arg
                    stringBuilder.append(IN_SQL.replace("?", concatList.toString()));

                } else {
                    stringBuilder.append(PLACEHOLDER);
                }
                if (i < keys.length - 1) {
                    stringBuilder.append(AND_SQL);
                }
            }
        }
        return stringBuilder.toString();
    }

    
    public boolean deleteSelection(final String tableName, final HashMap<String, Object> selection) {
        return delete(buildDeleteQuery(tableName, selection));
    }

    /**
     * Builds DELETE FROM <table> and appends the WHERE clause only when the selection produced
     * one, so an empty selection deletes every row of the given table.
     */
    protected SupportSQLiteQuery buildDeleteQuery(final String tableName, final HashMap<String, Object> selection) {
        String where = null;
        Object[] selectionArgs = null;
        if (selection != null && !selection.isEmpty()) {
            where = getSelectionKeys(selection);
            selectionArgs = getSelectionVals(selection.values());
        }

        StringBuilder stringBuilder = new StringBuilder(120);
        stringBuilder.append("DELETE ").append(" FROM ").append(tableName);
        appendClause(stringBuilder, " WHERE ", where);
        return new SimpleSQLiteQuery(stringBuilder.toString(), selectionArgs);
    }

    /**
     * Appends the keyword and the clause together, and only when the clause text is non-empty.
     */
    private static void appendClause(StringBuilder stringBuilder, String str, String str2) {
        if (!TextUtils.isEmpty(str2)) {
            stringBuilder.append(str);
            stringBuilder.append(str2);
        }
    }

    @RawQuery
    public abstract boolean delete(final SupportSQLiteQuery query);

    @RawQuery
    abstract T get(final SupportSQLiteQuery query);

    @RawQuery
    abstract List<T> getList(final SupportSQLiteQuery query);

    /**
     * observedEntities makes the returned LiveData re-run the query whenever any listed table
     * changes, because Room cannot work out the tables from a raw query.
     */
    @RawQuery(observedEntities = {ReaderEdition.class, ReaderPage.class, PopupPage.class, TemplatePage.class, TemplateEdition.class, TemplateSection.class, TemplatePullout.class})
    abstract LiveData<T> getLive(final SupportSQLiteQuery query);

    /**
     * Works like getLive for list results and re-runs when any of the listed tables changes.
     */
    @RawQuery(observedEntities = {ReaderEdition.class, ReaderPage.class, PopupPage.class, TemplatePage.class, TemplateEdition.class, TemplateSection.class})
    abstract LiveData<List<T>> getLiveList(final SupportSQLiteQuery query);

    /**
     * Returns null here; each concrete DAO overrides it with its table name, which every query
     * builder above uses.
     */
    protected String getTableName() {
        return null;
    }

    /**
     * Selects only the isBookmarked column of the rows that match the selection, for
     * isBookmarkedQuery to map to a boolean.
     */
    protected SupportSQLiteQuery buildIsBookmarkedQuery(final HashMap<String, Object> selection) {
        String where = null;
        Object[] selectionArgs = null;
        if (selection != null && !selection.isEmpty()) {
            where = getSelectionKeys(selection);
            selectionArgs = getSelectionVals(selection.values());
        }
        String[] columns = new String[]{"isBookmarked"};
        return SupportSQLiteQueryBuilder
                .builder(getTableName())
                .columns(columns)
                .selection(where, selectionArgs)
                .create();
    }

    
    public boolean isBookmarkedSelection(final HashMap<String, Object> selection) {
        return isBookmarkedQuery(buildIsBookmarkedQuery(selection));
    }

    /**
     * Each identifier is filtered on only when it is given: an empty string, or a pageNum of zero
     * or below, leaves that column unconstrained.
     */
    public boolean isBookmarked(final String id, final int pageNum, final String editionGuid) {
        final HashMap<String, Object> selection = new HashMap<>();
        if (!TextUtils.isEmpty(editionGuid)) selection.put("editionGuid", editionGuid);
        if (!TextUtils.isEmpty(id)) selection.put("id", id);
        if (pageNum > 0) selection.put("pageNum", pageNum);
        return isBookmarkedSelection(selection);
    }

    @RawQuery
    public abstract boolean isBookmarkedQuery(final SupportSQLiteQuery query);
}
