package com.sollario.reader_sdk.component.object.db.dao;

import com.sollario.reader_sdk.component.object.content.PageZero;

/**
 * Page DAO bound to the "PageZero" table.
 */
public abstract class PageZeroDao extends BaseReaderPageDao<PageZero> {
    private static final String TAG = "PS_" + PageZeroDao.class.getSimpleName();

    @Override
    protected String getTableName() {
        return "PageZero";
    }
}
