package com.sollario.reader_sdk.component.object.db.dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;
import androidx.room.Upsert;

import java.util.List;

/**
 * The writes every DAO has. insert ignores a row whose key is stored and answers -1 for it.
 */
public interface BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(T obj);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insert(List<T> objs);

    @Delete
    void delete(T obj);

    @Delete
    void delete(List<T> objs);

    /**
     * Updates only rows whose key is already stored; a row with no stored match is left out, not
     * inserted.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void replace(T obj);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void replace(List<T> objs);

    /**
     * Inserts a row whose key is new, and updates the stored row otherwise.
     */
    @Upsert
    void upsert(T obj);

    @Upsert
    void upsert(List<T> objs);
}
