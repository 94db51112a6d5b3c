/*
 * Room database that holds editions, pages, popup pages, page zero, template pages and editions,
 * sections, pullouts and articles, using Converters for the list and enum columns. getInstance
 * keeps one database per application context. The abstract accessors hand out Room's DAOs, while
 * the template page and article DAOs are created on first request and kept for later calls. The
 * page DAO is linked to the article DAO before any caller receives it.
 */
package com.sollario.reader_sdk.component.object.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.sollario.reader_sdk.component.object.content.PageZero;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.content.template.TemplatePullout;
import com.sollario.reader_sdk.component.object.content.template.TemplateSection;
import com.sollario.reader_sdk.component.object.db.dao.PageZeroDao;
import com.sollario.reader_sdk.component.object.db.dao.PopupPageDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderEditionDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderPageDao;
import com.sollario.reader_sdk.component.object.db.dao.TemplateArticleDao;
import com.sollario.reader_sdk.component.object.db.dao.TemplateArticleDao_Impl;
import com.sollario.reader_sdk.component.object.db.dao.TemplateEditionDao;
import com.sollario.reader_sdk.component.object.db.dao.TemplatePageDao;
import com.sollario.reader_sdk.component.object.db.dao.TemplatePageDao_Impl;
import com.sollario.reader_sdk.component.object.db.dao.TemplatePulloutDao;
import com.sollario.reader_sdk.component.object.db.dao.TemplateSectionDao;

/**
 * The reader's database ("reader.db"). The template page and article DAOs are the given
 * implementations; Room writes the others.
 */
@Database(entities = {ReaderEdition.class, ReaderPage.class, PopupPage.class, PageZero.class, TemplatePage.class,
        TemplateEdition.class, TemplateSection.class, TemplatePullout.class, TemplateArticle.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class ReaderDatabase extends RoomDatabase {

    private static final String NAME = "reader.db";
    // The shared instance and the application context it was built for. Both are read and replaced
    // only inside the synchronized getInstance.
    private static ReaderDatabase sInstance;
    private static Context sApplication;

    // Cached per database instance and created lazily while holding this object's lock.
    private TemplatePageDao mTemplatePageDao;
    private TemplateArticleDao mTemplateArticleDao;

    /** The database of the context's application. */
    public static synchronized ReaderDatabase getInstance(Context context) {
        // Rebuilds when no database exists yet or when a different application context arrives.
        // Comparing application contexts means calls from any activity of one app reuse the same
        // database.
        if (sInstance == null || sApplication != context.getApplicationContext()) {
            sApplication = context.getApplicationContext();
            // If the stored schema version differs and no migration is given,
            // fallbackToDestructiveMigration makes Room drop and recreate the tables, so stored
            // rows are lost. build() returns without opening the file.
            sInstance = Room.databaseBuilder(sApplication, ReaderDatabase.class, NAME)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return sInstance;
    }

    public abstract ReaderEditionDao readerEditionDao();

    public abstract TemplateEditionDao templateEditionDao();

    public abstract ReaderPageDao readerPageDao();

    public abstract PopupPageDao popupPageDao();

    public abstract PageZeroDao pageZeroDao();

    public abstract TemplateSectionDao templateSectionDao();

    public abstract TemplatePulloutDao templatePulloutDao();

    // Synchronized so concurrent callers all receive the same single instance.
    public synchronized TemplateArticleDao templateArticleDao() {
        if (mTemplateArticleDao == null) {
            mTemplateArticleDao = new TemplateArticleDao_Impl(this);
        }
        return mTemplateArticleDao;
    }

    /** The page DAO fills pages' articles through the article DAO. */
    public synchronized TemplatePageDao templatePageDao() {
        if (mTemplatePageDao == null) {
            mTemplatePageDao = new TemplatePageDao_Impl(this);
            // templateArticleDao is called while this object's lock is held, and Java locks are
            // reentrant, so the nested synchronized call does not block. Setting the article DAO
            // before returning means no caller ever receives a page DAO without it.
            mTemplatePageDao.setArticleDao(templateArticleDao());
        }
        return mTemplatePageDao;
    }
}
