/*
 * Maps TemplatePage objects to and from rows of the TemplatePage table using Room over SQLite.
 * Writes go through four statement adapters built once in the constructor: insert-or-ignore,
 * delete by id, update-or-replace by id, and an insert-then-update pair for upserts. Each of these
 * binds the same 49 columns in one fixed order, storing booleans as 1 or 0 and list or enum fields
 * as strings produced by Converters. Reads use either fixed SELECT queries that require every
 * column, or caller-supplied queries that go through a tolerant row converter which skips any
 * column the query left out. Adapter-backed writes, and the methods that hand work to the
 * superclass, run inside a transaction that commits only when no exception escapes.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete subclass of the abstract TemplatePageDao. It supplies SQL and cursor mapping for the
 * abstract methods and adds a transaction around the superclass's concrete methods. All state is
 * final and set in the constructor: one database reference and four adapters that are shared by
 * every call, so an instance can serve many callers without per-call setup.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TemplatePageDao_Impl extends TemplatePageDao {
  // The single database every method here uses for transactions, queries and invalidation
  // tracking. The adapters are built against the same instance, so a transaction begun through
  // this field also covers the statements the adapters execute.
  private final RoomDatabase __db;

  // Used by both insert overloads. Its statement carries OR IGNORE, so a row that would break a
  // uniqueness rule is skipped without an exception and reported as -1 instead of a row id.
  private final EntityInsertionAdapter<TemplatePage> __insertionAdapterOfTemplatePage;

  // Used by both delete overloads. It binds only the id, so of the passed object only getId
  // decides which row is removed; the other 48 fields play no part.
  private final EntityDeletionOrUpdateAdapter<TemplatePage> __deletionAdapterOfTemplatePage;

  // Used by both replace overloads. It overwrites every column of the row whose id matches, with
  // OR REPLACE conflict handling.
  private final EntityDeletionOrUpdateAdapter<TemplatePage> __updateAdapterOfTemplatePage;

  // Pairs a conflict-sensitive INSERT with a plain UPDATE so that one call can either create a row
  // or overwrite an existing one. Only upsert(List) uses it directly.
  private final EntityUpsertionAdapter<TemplatePage> __upsertionAdapterOfTemplatePage;

  // Builds every adapter up front against the given database. The anonymous subclasses provide
  // only the SQL text and the binding code; preparing, executing and releasing the statements is
  // left to the Room base classes.
  public TemplatePageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter. Its binder and SQL must stay in step with the three other binders below:
    // adding, removing or reordering a column means changing all four SQL strings, all four
    // binders and every reader, or values land in the wrong columns.
    this.__insertionAdapterOfTemplatePage = new EntityInsertionAdapter<TemplatePage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Lists 49 columns with 49 placeholders. With OR IGNORE, inserting a page that clashes
        // with an existing row on a unique key leaves the stored row untouched; insertAndReturnId
        // then reports -1 instead of a new row id, and no exception reaches the caller.
        return "INSERT OR IGNORE INTO `TemplatePage` (`level`,`section`,`articles`,`mAdverts`,`isFullPage`,`platformId`,`originalTemplateName`,`templateName`,`sectionColour`,`orderBy`,`isSectionPage`,`mPuzzles`,`mHyperlinks`,`appendToUrl`,`pullout`,`customUniqueId`,`author`,`customArticleId`,`loadedSafely`,`mediaObjects`,`mediaObjectsFileName`,`mediaObjectsUrl`,`pageFileName`,`preview`,`suggestDoublePageMode`,`thumbnailFileName`,`thumbnailUrl`,`thumbsPageId`,`viewId`,`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`uniqueId`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills positions 1 to 49 in exactly the order of the column list above, from level at 1 to
      // lastModified at 49. Every position is set on every call, including explicit NULLs, so
      // nothing bound depends on what an earlier entity left on the shared statement.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePage entity) {
        // bindString does not accept null, so every nullable text field gets this two-way branch.
        // A page with no level stores SQL NULL, which the readers turn back into a Java null.
        if (entity.getLevel() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLevel());
        }
        if (entity.getSection() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSection());
        }
        // The article list is stored as a single string made by Converters. If the converter
        // returns null, the column gets NULL. Reading uses fromStringToTemplateArticleStubsList,
        // so the two conversions must remain inverses of each other or the list changes on each
        // round trip.
        final String _tmp = Converters.fromTemplateArticleStubsListToString(entity.getArticles());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // The adverts are written to the column named mAdverts, not adverts. The readers look up
        // "mAdverts" as well, so renaming the column means changing the SQL strings and every
        // column-index lookup together.
        final String _tmp_1 = Converters.fromTemplateAdvertListToString(entity.getAdverts());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        // Booleans are stored as the integers 1 or 0. The readers treat any non-zero value as
        // true, and the bookmark queries compare against exactly 1.
        statement.bindLong(5, entity.isFullPage() ? 1L : 0L);
        // platformId is a primitive int widened to long for binding, so this path never writes
        // NULL into that column; a page without a platform id stores the int's value, such as 0.
        statement.bindLong(6, entity.getPlatformId());
        if (entity.getOriginalTemplateName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getOriginalTemplateName());
        }
        if (entity.getTemplateName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTemplateName());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSectionColour());
        }
        // orderBy is stored as a plain integer. None of the fixed queries in this class sort by
        // it; they sort by pageNum.
        statement.bindLong(10, entity.getOrderBy());
        // isSectionPage passes through an enum-to-string conversion; a null result stores NULL.
        // fromStringToSectionEnum reverses it on reading, so the stored text must match what that
        // method expects.
        final String _tmp_2 = Converters.fromSectionEnumToString(entity.getIsSectionPage());
        if (_tmp_2 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_2);
        }
        // Puzzles are serialised into the column mPuzzles, another case where the column name
        // differs from the getter's name.
        final String _tmp_3 = Converters.fromTemplatePuzzleListToString(entity.getPuzzles());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        // Hyperlinks, a list of strings, become one string in the mHyperlinks column through
        // fromListToString and are split back with fromStringToList when read.
        final String _tmp_4 = Converters.fromListToString(entity.getHyperlinks());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        if (entity.getAppendToUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAppendToUrl());
        }
        // pullout follows the same 1-or-0 rule as isFullPage; its getter is a boolean, so there is
        // no null case.
        statement.bindLong(15, entity.isPullout() ? 1L : 0L);
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCustomArticleId());
        }
        statement.bindLong(19, entity.isLoadedSafely() ? 1L : 0L);
        final String _tmp_5 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_5 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_5);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getPageFileName());
        }
        // preview and suggestDoublePageMode occupy positions 24 and 25, matching their order in
        // the column list, each as 1 or 0.
        statement.bindLong(24, entity.isPreview() ? 1L : 0L);
        statement.bindLong(25, entity.isSuggestDoublePageMode() ? 1L : 0L);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getName());
        }
        // pageCount, pageNum and parentPage are primitive ints bound as longs. pageNum is the sort
        // key of all three fixed SELECT queries.
        statement.bindLong(32, entity.getPageCount());
        statement.bindLong(33, entity.getPageNum());
        statement.bindLong(34, entity.getParentPage());
        // The uniqueId column is filled from getPubGuid, and every reader writes that column back
        // through setPubGuid, so the Java property and the column carry different names.
        if (entity.getPubGuid() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getIosPid());
        }
        // id, the column the delete and update statements match on, sits at position 37 among the
        // inserted values.
        if (entity.getId() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(40);
        } else {
          statement.bindString(40, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getFileName());
        }
        // isBookmarked is written as exactly 1 for true. That matters because the bookmark queries
        // match `isBookmarked == 1`, which rows written by this binder always satisfy when the
        // flag is set.
        statement.bindLong(42, entity.isBookmarked() ? 1L : 0L);
        statement.bindLong(43, entity.isDownloaded() ? 1L : 0L);
        if (entity.getPageType() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(46);
        } else {
          statement.bindString(46, entity.getKey());
        }
        // isFromZip and isEncrypted take positions 47 and 48, each as 1 or 0.
        statement.bindLong(47, entity.isFromZip() ? 1L : 0L);
        statement.bindLong(48, entity.isEncrypted() ? 1L : 0L);
        // lastModified is a long and is bound without narrowing; readers use getLong, so the full
        // 64-bit value survives the round trip.
        statement.bindLong(49, entity.getLastModified());
      }
    };
    // Delete adapter: a single placeholder, so deleting needs only the page's id.
    this.__deletionAdapterOfTemplatePage = new EntityDeletionOrUpdateAdapter<TemplatePage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Removes the rows whose id equals the bound value. With a null id the comparison `id =
        // NULL` is never true in SQL, so nothing is deleted and no error is raised.
        return "DELETE FROM `TemplatePage` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePage entity) {
        // Position 1 is the only placeholder; the null branch is needed because bindString rejects
        // null.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    // Update adapter for replace. Its binder sets 50 positions: the 49 column values, then the id
    // a second time for the WHERE clause.
    this.__updateAdapterOfTemplatePage = new EntityDeletionOrUpdateAdapter<TemplatePage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE applies when the new values clash with a uniqueness rule held by a different
        // row: SQLite deletes that other row and completes the update. If no row has the given id,
        // nothing changes and nothing is inserted.
        return "UPDATE OR REPLACE `TemplatePage` SET `level` = ?,`section` = ?,`articles` = ?,`mAdverts` = ?,`isFullPage` = ?,`platformId` = ?,`originalTemplateName` = ?,`templateName` = ?,`sectionColour` = ?,`orderBy` = ?,`isSectionPage` = ?,`mPuzzles` = ?,`mHyperlinks` = ?,`appendToUrl` = ?,`pullout` = ?,`customUniqueId` = ?,`author` = ?,`customArticleId` = ?,`loadedSafely` = ?,`mediaObjects` = ?,`mediaObjectsFileName` = ?,`mediaObjectsUrl` = ?,`pageFileName` = ?,`preview` = ?,`suggestDoublePageMode` = ?,`thumbnailFileName` = ?,`thumbnailUrl` = ?,`thumbsPageId` = ?,`viewId` = ?,`editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`uniqueId` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }

      // Positions 1 to 49 repeat the insert binder exactly; position 50 is the match key added at
      // the end.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePage entity) {
        if (entity.getLevel() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLevel());
        }
        if (entity.getSection() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSection());
        }
        // Articles are converted the same way as on insert, so a replaced row stores the same
        // string form an insert would.
        final String _tmp = Converters.fromTemplateArticleStubsListToString(entity.getArticles());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1 = Converters.fromTemplateAdvertListToString(entity.getAdverts());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        statement.bindLong(5, entity.isFullPage() ? 1L : 0L);
        statement.bindLong(6, entity.getPlatformId());
        if (entity.getOriginalTemplateName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getOriginalTemplateName());
        }
        if (entity.getTemplateName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTemplateName());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSectionColour());
        }
        statement.bindLong(10, entity.getOrderBy());
        // Same enum conversion as on insert; a replace with a null section value clears the stored
        // one to NULL.
        final String _tmp_2 = Converters.fromSectionEnumToString(entity.getIsSectionPage());
        if (_tmp_2 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_2);
        }
        final String _tmp_3 = Converters.fromTemplatePuzzleListToString(entity.getPuzzles());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        final String _tmp_4 = Converters.fromListToString(entity.getHyperlinks());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        if (entity.getAppendToUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAppendToUrl());
        }
        statement.bindLong(15, entity.isPullout() ? 1L : 0L);
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCustomArticleId());
        }
        statement.bindLong(19, entity.isLoadedSafely() ? 1L : 0L);
        final String _tmp_5 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_5 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_5);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getPageFileName());
        }
        statement.bindLong(24, entity.isPreview() ? 1L : 0L);
        statement.bindLong(25, entity.isSuggestDoublePageMode() ? 1L : 0L);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getName());
        }
        statement.bindLong(32, entity.getPageCount());
        statement.bindLong(33, entity.getPageNum());
        statement.bindLong(34, entity.getParentPage());
        // uniqueId is again taken from getPubGuid, keeping replace consistent with insert.
        if (entity.getPubGuid() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getIosPid());
        }
        // id is written at 37 as a SET value and again at 50 as the match key, so the stored id
        // does not change: for id "p1" the statement sets id = 'p1' where id = 'p1'.
        if (entity.getId() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(40);
        } else {
          statement.bindString(40, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getFileName());
        }
        statement.bindLong(42, entity.isBookmarked() ? 1L : 0L);
        statement.bindLong(43, entity.isDownloaded() ? 1L : 0L);
        if (entity.getPageType() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(46);
        } else {
          statement.bindString(46, entity.getKey());
        }
        statement.bindLong(47, entity.isFromZip() ? 1L : 0L);
        statement.bindLong(48, entity.isEncrypted() ? 1L : 0L);
        statement.bindLong(49, entity.getLastModified());
        // The WHERE key. A null id matches no row, so the whole update is a no-op for that entity
        // and the count Room gets back is 0.
        if (entity.getId() == null) {
          statement.bindNull(50);
        } else {
          statement.bindString(50, entity.getId());
        }
      }
    };
    // Upsert adapter built from two inner adapters. Room's upsertion helper first tries the INSERT
    // below for each entity; when that fails on a unique constraint it runs the UPDATE for the
    // same entity instead, and other failures propagate.
    this.__upsertionAdapterOfTemplatePage = new EntityUpsertionAdapter<TemplatePage>(new EntityInsertionAdapter<TemplatePage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A plain INSERT with no conflict clause. A duplicate key therefore throws, which is the
        // signal the upsert helper needs to switch to updating; the OR IGNORE form would hide the
        // duplicate and the row would never be updated.
        return "INSERT INTO `TemplatePage` (`level`,`section`,`articles`,`mAdverts`,`isFullPage`,`platformId`,`originalTemplateName`,`templateName`,`sectionColour`,`orderBy`,`isSectionPage`,`mPuzzles`,`mHyperlinks`,`appendToUrl`,`pullout`,`customUniqueId`,`author`,`customArticleId`,`loadedSafely`,`mediaObjects`,`mediaObjectsFileName`,`mediaObjectsUrl`,`pageFileName`,`preview`,`suggestDoublePageMode`,`thumbnailFileName`,`thumbnailUrl`,`thumbsPageId`,`viewId`,`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`uniqueId`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Same 49 bindings in the same order as the insert-or-ignore binder.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePage entity) {
        if (entity.getLevel() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLevel());
        }
        if (entity.getSection() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSection());
        }
        // Articles are stored in the same string form as by the other binders, so rows written by
        // upsert and by insert read back identically.
        final String _tmp = Converters.fromTemplateArticleStubsListToString(entity.getArticles());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1 = Converters.fromTemplateAdvertListToString(entity.getAdverts());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        statement.bindLong(5, entity.isFullPage() ? 1L : 0L);
        statement.bindLong(6, entity.getPlatformId());
        if (entity.getOriginalTemplateName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getOriginalTemplateName());
        }
        if (entity.getTemplateName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTemplateName());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSectionColour());
        }
        statement.bindLong(10, entity.getOrderBy());
        // Section enum converted the same way as in the other binders.
        final String _tmp_2 = Converters.fromSectionEnumToString(entity.getIsSectionPage());
        if (_tmp_2 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_2);
        }
        final String _tmp_3 = Converters.fromTemplatePuzzleListToString(entity.getPuzzles());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        final String _tmp_4 = Converters.fromListToString(entity.getHyperlinks());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        if (entity.getAppendToUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAppendToUrl());
        }
        statement.bindLong(15, entity.isPullout() ? 1L : 0L);
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCustomArticleId());
        }
        statement.bindLong(19, entity.isLoadedSafely() ? 1L : 0L);
        final String _tmp_5 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_5 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_5);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getPageFileName());
        }
        statement.bindLong(24, entity.isPreview() ? 1L : 0L);
        statement.bindLong(25, entity.isSuggestDoublePageMode() ? 1L : 0L);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getName());
        }
        statement.bindLong(32, entity.getPageCount());
        statement.bindLong(33, entity.getPageNum());
        statement.bindLong(34, entity.getParentPage());
        // uniqueId is again taken from getPubGuid.
        if (entity.getPubGuid() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(40);
        } else {
          statement.bindString(40, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getFileName());
        }
        statement.bindLong(42, entity.isBookmarked() ? 1L : 0L);
        statement.bindLong(43, entity.isDownloaded() ? 1L : 0L);
        if (entity.getPageType() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(46);
        } else {
          statement.bindString(46, entity.getKey());
        }
        statement.bindLong(47, entity.isFromZip() ? 1L : 0L);
        statement.bindLong(48, entity.isEncrypted() ? 1L : 0L);
        // lastModified closes the 49 positions; there is no WHERE key in an insert.
        statement.bindLong(49, entity.getLastModified());
      }
    }, new EntityDeletionOrUpdateAdapter<TemplatePage>(__db) {
      // Second half of the upsert pair, reached only after the insert of that entity was rejected
      // on a unique constraint.
      @Override
      @NonNull
      protected String createQuery() {
        // A plain UPDATE keyed by id, without OR REPLACE: a clash with a uniqueness rule on some
        // column other than id raises an error rather than deleting the other row.
        return "UPDATE `TemplatePage` SET `level` = ?,`section` = ?,`articles` = ?,`mAdverts` = ?,`isFullPage` = ?,`platformId` = ?,`originalTemplateName` = ?,`templateName` = ?,`sectionColour` = ?,`orderBy` = ?,`isSectionPage` = ?,`mPuzzles` = ?,`mHyperlinks` = ?,`appendToUrl` = ?,`pullout` = ?,`customUniqueId` = ?,`author` = ?,`customArticleId` = ?,`loadedSafely` = ?,`mediaObjects` = ?,`mediaObjectsFileName` = ?,`mediaObjectsUrl` = ?,`pageFileName` = ?,`preview` = ?,`suggestDoublePageMode` = ?,`thumbnailFileName` = ?,`thumbnailUrl` = ?,`thumbsPageId` = ?,`viewId` = ?,`editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`uniqueId` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
      }

      // Binds 50 positions like the replace binder, id last as the match key.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatePage entity) {
        if (entity.getLevel() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLevel());
        }
        if (entity.getSection() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSection());
        }
        final String _tmp = Converters.fromTemplateArticleStubsListToString(entity.getArticles());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1 = Converters.fromTemplateAdvertListToString(entity.getAdverts());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        statement.bindLong(5, entity.isFullPage() ? 1L : 0L);
        statement.bindLong(6, entity.getPlatformId());
        if (entity.getOriginalTemplateName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getOriginalTemplateName());
        }
        if (entity.getTemplateName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTemplateName());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSectionColour());
        }
        statement.bindLong(10, entity.getOrderBy());
        // Enum conversion matches the insert half, so an upserted row reads back the same
        // whichever half wrote it.
        final String _tmp_2 = Converters.fromSectionEnumToString(entity.getIsSectionPage());
        if (_tmp_2 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_2);
        }
        final String _tmp_3 = Converters.fromTemplatePuzzleListToString(entity.getPuzzles());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        final String _tmp_4 = Converters.fromListToString(entity.getHyperlinks());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        if (entity.getAppendToUrl() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getAppendToUrl());
        }
        statement.bindLong(15, entity.isPullout() ? 1L : 0L);
        if (entity.getCustomUniqueId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getCustomUniqueId());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getAuthor());
        }
        if (entity.getCustomArticleId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCustomArticleId());
        }
        statement.bindLong(19, entity.isLoadedSafely() ? 1L : 0L);
        final String _tmp_5 = Converters.fromMediaObjectListToString(entity.getMediaObjects());
        if (_tmp_5 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_5);
        }
        if (entity.getMediaObjectsFileName() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getMediaObjectsFileName());
        }
        if (entity.getMediaObjectsUrl() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getMediaObjectsUrl());
        }
        if (entity.getPageFileName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getPageFileName());
        }
        statement.bindLong(24, entity.isPreview() ? 1L : 0L);
        statement.bindLong(25, entity.isSuggestDoublePageMode() ? 1L : 0L);
        if (entity.getThumbnailFileName() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getThumbnailFileName());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getThumbnailUrl());
        }
        if (entity.getThumbsPageId() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getThumbsPageId());
        }
        if (entity.getViewId() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getViewId());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getEditionGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getName());
        }
        // pageCount, pageNum and parentPage bound as longs, the same as in the insert half.
        statement.bindLong(32, entity.getPageCount());
        statement.bindLong(33, entity.getPageNum());
        statement.bindLong(34, entity.getParentPage());
        if (entity.getPubGuid() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getPubGuid());
        }
        if (entity.getIosPid() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getIosPid());
        }
        if (entity.getId() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getId());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getDisplayName());
        }
        if (entity.getContentDir() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getContentDir());
        }
        if (entity.getContentType() == null) {
          statement.bindNull(40);
        } else {
          statement.bindString(40, entity.getContentType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getFileName());
        }
        statement.bindLong(42, entity.isBookmarked() ? 1L : 0L);
        statement.bindLong(43, entity.isDownloaded() ? 1L : 0L);
        if (entity.getPageType() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getPageType());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getUrl());
        }
        if (entity.getKey() == null) {
          statement.bindNull(46);
        } else {
          statement.bindString(46, entity.getKey());
        }
        statement.bindLong(47, entity.isFromZip() ? 1L : 0L);
        statement.bindLong(48, entity.isEncrypted() ? 1L : 0L);
        statement.bindLong(49, entity.getLastModified());
        // Match key for the update half. If the insert failed on a key other than id, this update
        // targets whatever row has the entity's id, which may be none.
        if (entity.getId() == null) {
          statement.bindNull(50);
        } else {
          statement.bindString(50, entity.getId());
        }
      }
    });
  }

  // Inserts one page and returns its SQLite row id, or -1 when OR IGNORE skipped it because it
  // clashed with a stored row.
  @Override
  public long insert(final TemplatePage item) {
    // Throws if the calling thread is inside a suspending (coroutine) Room transaction, where this
    // blocking call must not run.
    __db.assertNotSuspendingTransaction();
    // Begin, mark successful, end in finally: if the insert throws, setTransactionSuccessful is
    // never reached and endTransaction rolls the work back.
    __db.beginTransaction();
    try {
      // Room's helper binds the entity onto the shared insert statement, executes it and returns
      // SQLite's row id for it.
      final long _result = __insertionAdapterOfTemplatePage.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure, committing only if the transaction was marked
      // successful; otherwise the exception from the try block continues to the caller.
      __db.endTransaction();
    }
  }

  // Inserts the pages in one transaction. The result has one entry per list element in the same
  // order, each a row id or -1 for a skipped clash. If any insert throws, none of the list's rows
  // are kept.
  @Override
  public long[] insert(final List<TemplatePage> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Example: for three pages where the second clashes with a stored row, the array holds a row
      // id, then -1, then another row id. An empty list gives an empty array.
      final long[] _result = __insertionAdapterOfTemplatePage.insertAndReturnIdsArray(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row whose id matches the page's id. The count of removed rows from handle is
  // discarded, so the caller cannot tell whether anything was deleted.
  @Override
  public void delete(final TemplatePage item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTemplatePage.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each page's row by id within a single transaction; an empty list runs no statement,
  // and pages with a null id delete nothing.
  @Override
  public void delete(final List<TemplatePage> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTemplatePage.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the stored row that has the page's id with all of the page's fields. If no row has
  // that id nothing is written, unlike upsert, which would insert it.
  @Override
  public void replace(final TemplatePage item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTemplatePage.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // List form of replace. Every update runs in the same transaction, so a failure part way rolls
  // back the earlier updates in the list too.
  @Override
  public void replace(final List<TemplatePage> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTemplatePage.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the superclass's upsert(TemplatePage) inside a transaction, so whatever statements it
  // issues commit or roll back as one unit.
  @Override
  public void upsert(final TemplatePage item) {
    __db.beginTransaction();
    try {
      super.upsert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the superclass's getPage lookup inside a transaction, so the reads it makes see one
  // consistent database state. The result is returned after the transaction is marked successful
  // and ended.
  @Override
  public TemplatePage getPage(final String editionGuid, final String pageType, final String pageId) {
    __db.beginTransaction();
    try {
      // If super.getPage throws, setTransactionSuccessful is skipped, endTransaction runs in
      // finally, and the exception reaches the caller.
      final TemplatePage _result = super.getPage(editionGuid, pageType, pageId);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Same wrapping for getPages; the three arguments pass unchanged to the superclass, which
  // decides the filter.
  @Override
  public List<TemplatePage> getPages(final String editionGuid, final String pageType,
      final boolean isBookmarked) {
    __db.beginTransaction();
    try {
      final List<TemplatePage> _result = super.getPages(editionGuid, pageType, isBookmarked);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The transaction covers only building the list of LiveData. Any LiveData that queries lazily,
  // as those from getLive do, runs its query later on observation, outside this transaction.
  @Override
  public List<LiveData<TemplatePage>> getDistinctPages(final String editionGuid,
      final String pageType) {
    __db.beginTransaction();
    try {
      final List<LiveData<TemplatePage>> _result = super.getDistinctPages(editionGuid, pageType);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Hands the list, which may hold TemplatePage subclasses, to the superclass inside one
  // transaction, so a failure part way keeps none of its writes.
  @Override
  public void insertPages(final List<? extends TemplatePage> pages) {
    __db.beginTransaction();
    try {
      super.insertPages(pages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // upsertPage runs the superclass's logic for one page inside a transaction; its statements
  // commit together or not at all.
  @Override
  public void upsertPage(final TemplatePage basePage) {
    __db.beginTransaction();
    try {
      super.upsertPage(basePage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Forwards the four criteria to the superclass unchanged; whatever deletes it performs commit
  // together or are rolled back together.
  @Override
  public void deletePages(final String editionGuid, final String pageType, final String pageId,
      final int pageNum) {
    __db.beginTransaction();
    try {
      super.deletePages(editionGuid, pageType, pageId, pageNum);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Upserts each page through the insert-then-update adapter, all inside one transaction. An error
  // other than a unique-constraint conflict on an insert rolls back the whole batch.
  @Override
  public void upsert(final List<TemplatePage> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Example: for pages A (new) and B, whose insert fails on a unique constraint, A is inserted
      // and the row with B's id is overwritten by the UPDATE, both in the same commit.
      __upsertionAdapterOfTemplatePage.upsert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Loads every page of one edition, sorted by pageNum ascending, and maps all 49 columns onto new
  // TemplatePage objects. It opens no transaction of its own.
  @Override
  public List<TemplatePage> getTemplatePagesByEditionGuid(final String key) {
    // SELECT * must return every column named in the lookups below, because each lookup fails on a
    // missing column; extra columns in the table are simply ignored.
    final String _sql = "SELECT * FROM TemplatePage WHERE `editionGuid`=? ORDER BY pageNum";
    // Takes a pooled query object sized for one argument; it is released in finally so the pool
    // can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and `editionGuid = NULL` is never true in SQL, so a null key returns
    // an empty list rather than the pages whose editionGuid is NULL.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Same coroutine-transaction guard as the writes; this read is blocking.
    __db.assertNotSuspendingTransaction();
    // Runs the statement with no cancellation signal, so the query cannot be cancelled through
    // this call once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once per query, not per row. Each lookup throws
      // IllegalArgumentException if the column is absent, which would mean the table and this code
      // disagree.
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfArticles = CursorUtil.getColumnIndexOrThrow(_cursor, "articles");
      // The adverts field is read from the mAdverts column, matching the write side.
      final int _cursorIndexOfAdverts = CursorUtil.getColumnIndexOrThrow(_cursor, "mAdverts");
      final int _cursorIndexOfIsFullPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullPage");
      final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
      final int _cursorIndexOfOriginalTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalTemplateName");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfSectionColour = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionColour");
      final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndexOrThrow(_cursor, "orderBy");
      final int _cursorIndexOfIsSectionPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSectionPage");
      final int _cursorIndexOfPuzzles = CursorUtil.getColumnIndexOrThrow(_cursor, "mPuzzles");
      final int _cursorIndexOfHyperlinks = CursorUtil.getColumnIndexOrThrow(_cursor, "mHyperlinks");
      final int _cursorIndexOfAppendToUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "appendToUrl");
      final int _cursorIndexOfPullout = CursorUtil.getColumnIndexOrThrow(_cursor, "pullout");
      final int _cursorIndexOfCustomUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "customUniqueId");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCustomArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "customArticleId");
      final int _cursorIndexOfLoadedSafely = CursorUtil.getColumnIndexOrThrow(_cursor, "loadedSafely");
      final int _cursorIndexOfMediaObjects = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjects");
      final int _cursorIndexOfMediaObjectsFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsFileName");
      final int _cursorIndexOfMediaObjectsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsUrl");
      final int _cursorIndexOfPageFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFileName");
      final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
      final int _cursorIndexOfSuggestDoublePageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestDoublePageMode");
      final int _cursorIndexOfThumbnailFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFileName");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final int _cursorIndexOfThumbsPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbsPageId");
      final int _cursorIndexOfViewId = CursorUtil.getColumnIndexOrThrow(_cursor, "viewId");
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNum");
      final int _cursorIndexOfParentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPage");
      // The uniqueId column's position is kept under the PubGuid name, since its value goes to
      // setPubGuid.
      final int _cursorIndexOfPubGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfIosPid = CursorUtil.getColumnIndexOrThrow(_cursor, "iosPid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfContentDir = CursorUtil.getColumnIndexOrThrow(_cursor, "contentDir");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmarked");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfPageType = CursorUtil.getColumnIndexOrThrow(_cursor, "pageType");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip");
      final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      // Sizes the list by the cursor's row count so it does not grow while rows are added.
      final List<TemplatePage> _result = new ArrayList<TemplatePage>(_cursor.getCount());
      // The cursor starts before the first row, so an empty result skips the loop and an empty
      // list, not null, is returned.
      while (_cursor.moveToNext()) {
        final TemplatePage _item;
        // A fresh TemplatePage per row, filled only through setters, so no two returned objects
        // share field state.
        _item = new TemplatePage();
        final String _tmpLevel;
        // isNull is checked before getString so a NULL column becomes a Java null explicitly
        // rather than depending on how getString treats NULL.
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        }
        _item.setLevel(_tmpLevel);
        final String _tmpSection;
        if (_cursor.isNull(_cursorIndexOfSection)) {
          _tmpSection = null;
        } else {
          _tmpSection = _cursor.getString(_cursorIndexOfSection);
        }
        _item.setSection(_tmpSection);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfArticles)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfArticles);
        }
        // The stored string goes back through the inverse converter; a NULL column passes null in,
        // and whether null or an empty list comes out is decided by Converters.
        _item.setArticles(Converters.fromStringToTemplateArticleStubsList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAdverts)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAdverts);
        }
        _item.setAdverts(Converters.fromStringToTemplateAdvertList(_tmp_1));
        final boolean _tmpIsFullPage;
        // Any non-zero integer reads as true: a stored 2 would become true, although the binders
        // only ever write 0 or 1.
        _tmpIsFullPage = _cursor.getInt(_cursorIndexOfIsFullPage) != 0;
        _item.setFullPage(_tmpIsFullPage);
        final int _tmpPlatformId;
        // Integer columns are read without a null check because the matching fields are
        // primitives.
        _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
        _item.setPlatformId(_tmpPlatformId);
        final String _tmpOriginalTemplateName;
        if (_cursor.isNull(_cursorIndexOfOriginalTemplateName)) {
          _tmpOriginalTemplateName = null;
        } else {
          _tmpOriginalTemplateName = _cursor.getString(_cursorIndexOfOriginalTemplateName);
        }
        _item.setOriginalTemplateName(_tmpOriginalTemplateName);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        _item.setTemplateName(_tmpTemplateName);
        final String _tmpSectionColour;
        if (_cursor.isNull(_cursorIndexOfSectionColour)) {
          _tmpSectionColour = null;
        } else {
          _tmpSectionColour = _cursor.getString(_cursorIndexOfSectionColour);
        }
        _item.setSectionColour(_tmpSectionColour);
        final int _tmpOrderBy;
        _tmpOrderBy = _cursor.getInt(_cursorIndexOfOrderBy);
        _item.setOrderBy(_tmpOrderBy);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsSectionPage)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfIsSectionPage);
        }
        // The section value is rebuilt from its stored string; text that the converter does not
        // recognise is handled inside Converters, not here.
        _item.setIsSectionPage(Converters.fromStringToSectionEnum(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPuzzles)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPuzzles);
        }
        _item.setPuzzles(Converters.fromStringToTemplatePuzzleList(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfHyperlinks)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfHyperlinks);
        }
        // The hyperlinks string is turned back into a list of strings by Converters.
        final List<String> _tmpHyperlinks = Converters.fromStringToList(_tmp_4);
        _item.setHyperlinks(_tmpHyperlinks);
        final String _tmpAppendToUrl;
        if (_cursor.isNull(_cursorIndexOfAppendToUrl)) {
          _tmpAppendToUrl = null;
        } else {
          _tmpAppendToUrl = _cursor.getString(_cursorIndexOfAppendToUrl);
        }
        _item.setAppendToUrl(_tmpAppendToUrl);
        final boolean _tmpPullout;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfPullout);
        _tmpPullout = _tmp_5 != 0;
        _item.setPullout(_tmpPullout);
        final String _tmpCustomUniqueId;
        if (_cursor.isNull(_cursorIndexOfCustomUniqueId)) {
          _tmpCustomUniqueId = null;
        } else {
          _tmpCustomUniqueId = _cursor.getString(_cursorIndexOfCustomUniqueId);
        }
        _item.setCustomUniqueId(_tmpCustomUniqueId);
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        _item.setAuthor(_tmpAuthor);
        final String _tmpCustomArticleId;
        if (_cursor.isNull(_cursorIndexOfCustomArticleId)) {
          _tmpCustomArticleId = null;
        } else {
          _tmpCustomArticleId = _cursor.getString(_cursorIndexOfCustomArticleId);
        }
        _item.setCustomArticleId(_tmpCustomArticleId);
        final boolean _tmpLoadedSafely;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfLoadedSafely);
        _tmpLoadedSafely = _tmp_6 != 0;
        _item.setLoadedSafely(_tmpLoadedSafely);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfMediaObjects)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfMediaObjects);
        }
        _item.setMediaObjects(Converters.fromStringToMediaObjectList(_tmp_7));
        final String _tmpMediaObjectsFileName;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsFileName)) {
          _tmpMediaObjectsFileName = null;
        } else {
          _tmpMediaObjectsFileName = _cursor.getString(_cursorIndexOfMediaObjectsFileName);
        }
        _item.setMediaObjectsFileName(_tmpMediaObjectsFileName);
        final String _tmpMediaObjectsUrl;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsUrl)) {
          _tmpMediaObjectsUrl = null;
        } else {
          _tmpMediaObjectsUrl = _cursor.getString(_cursorIndexOfMediaObjectsUrl);
        }
        _item.setMediaObjectsUrl(_tmpMediaObjectsUrl);
        final String _tmpPageFileName;
        if (_cursor.isNull(_cursorIndexOfPageFileName)) {
          _tmpPageFileName = null;
        } else {
          _tmpPageFileName = _cursor.getString(_cursorIndexOfPageFileName);
        }
        _item.setPageFileName(_tmpPageFileName);
        final boolean _tmpPreview;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfPreview);
        _tmpPreview = _tmp_8 != 0;
        _item.setPreview(_tmpPreview);
        final boolean _tmpSuggestDoublePageMode;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfSuggestDoublePageMode);
        _tmpSuggestDoublePageMode = _tmp_9 != 0;
        _item.setSuggestDoublePageMode(_tmpSuggestDoublePageMode);
        final String _tmpThumbnailFileName;
        if (_cursor.isNull(_cursorIndexOfThumbnailFileName)) {
          _tmpThumbnailFileName = null;
        } else {
          _tmpThumbnailFileName = _cursor.getString(_cursorIndexOfThumbnailFileName);
        }
        _item.setThumbnailFileName(_tmpThumbnailFileName);
        final String _tmpThumbnailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _tmpThumbnailUrl = null;
        } else {
          _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        }
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpThumbsPageId;
        if (_cursor.isNull(_cursorIndexOfThumbsPageId)) {
          _tmpThumbsPageId = null;
        } else {
          _tmpThumbsPageId = _cursor.getString(_cursorIndexOfThumbsPageId);
        }
        _item.setThumbsPageId(_tmpThumbsPageId);
        final String _tmpViewId;
        if (_cursor.isNull(_cursorIndexOfViewId)) {
          _tmpViewId = null;
        } else {
          _tmpViewId = _cursor.getString(_cursorIndexOfViewId);
        }
        _item.setViewId(_tmpViewId);
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _item.setEditionGuid(_tmpEditionGuid);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpPageCount;
        _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
        _item.setPageCount(_tmpPageCount);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        _item.setPageNum(_tmpPageNum);
        final int _tmpParentPage;
        _tmpParentPage = _cursor.getInt(_cursorIndexOfParentPage);
        _item.setParentPage(_tmpParentPage);
        final String _tmpPubGuid;
        if (_cursor.isNull(_cursorIndexOfPubGuid)) {
          _tmpPubGuid = null;
        } else {
          _tmpPubGuid = _cursor.getString(_cursorIndexOfPubGuid);
        }
        // The uniqueId column's value is stored in the PubGuid property.
        _item.setPubGuid(_tmpPubGuid);
        final String _tmpIosPid;
        if (_cursor.isNull(_cursorIndexOfIosPid)) {
          _tmpIosPid = null;
        } else {
          _tmpIosPid = _cursor.getString(_cursorIndexOfIosPid);
        }
        _item.setIosPid(_tmpIosPid);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpContentDir;
        if (_cursor.isNull(_cursorIndexOfContentDir)) {
          _tmpContentDir = null;
        } else {
          _tmpContentDir = _cursor.getString(_cursorIndexOfContentDir);
        }
        _item.setContentDir(_tmpContentDir);
        final String _tmpContentType;
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _item.setContentType(_tmpContentType);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final boolean _tmpIsBookmarked;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsBookmarked);
        _tmpIsBookmarked = _tmp_10 != 0;
        _item.setIsBookmarked(_tmpIsBookmarked);
        final boolean _tmpIsDownloaded;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_11 != 0;
        _item.setIsDownloaded(_tmpIsDownloaded);
        final String _tmpPageType;
        if (_cursor.isNull(_cursorIndexOfPageType)) {
          _tmpPageType = null;
        } else {
          _tmpPageType = _cursor.getString(_cursorIndexOfPageType);
        }
        _item.setPageType(_tmpPageType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _item.setKey(_tmpKey);
        final boolean _tmpIsFromZip;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_12 != 0;
        _item.setIsFromZip(_tmpIsFromZip);
        final boolean _tmpIsEncrypted;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfIsEncrypted);
        _tmpIsEncrypted = _tmp_13 != 0;
        _item.setIsEncrypted(_tmpIsEncrypted);
        final long _tmpLastModified;
        // getLong keeps the full 64-bit lastModified value written by bindLong.
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _item.setLastModified(_tmpLastModified);
        _result.add(_item);
      }
      // Rows arrive in pageNum order; pages that share a pageNum come back in whatever order
      // SQLite produces.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, also when a lookup or a
      // converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Same mapping as the edition query, restricted to the bookmarked pages of one edition and
  // ordered by pageNum.
  @Override
  public List<TemplatePage> getBookmarksForEdition(final String key) {
    // `== 1` matches only rows stored as exactly 1, while the reader below treats any non-zero
    // value as bookmarked; rows written by this class only ever hold 0 or 1.
    final String _sql = "SELECT * FROM TemplatePage WHERE `editionGuid`=? AND `isBookmarked`== 1 ORDER BY pageNum";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key again yields an empty list, because comparing with NULL is never true.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfArticles = CursorUtil.getColumnIndexOrThrow(_cursor, "articles");
      final int _cursorIndexOfAdverts = CursorUtil.getColumnIndexOrThrow(_cursor, "mAdverts");
      final int _cursorIndexOfIsFullPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullPage");
      final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
      final int _cursorIndexOfOriginalTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalTemplateName");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfSectionColour = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionColour");
      final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndexOrThrow(_cursor, "orderBy");
      final int _cursorIndexOfIsSectionPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSectionPage");
      final int _cursorIndexOfPuzzles = CursorUtil.getColumnIndexOrThrow(_cursor, "mPuzzles");
      final int _cursorIndexOfHyperlinks = CursorUtil.getColumnIndexOrThrow(_cursor, "mHyperlinks");
      final int _cursorIndexOfAppendToUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "appendToUrl");
      final int _cursorIndexOfPullout = CursorUtil.getColumnIndexOrThrow(_cursor, "pullout");
      final int _cursorIndexOfCustomUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "customUniqueId");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCustomArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "customArticleId");
      final int _cursorIndexOfLoadedSafely = CursorUtil.getColumnIndexOrThrow(_cursor, "loadedSafely");
      final int _cursorIndexOfMediaObjects = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjects");
      final int _cursorIndexOfMediaObjectsFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsFileName");
      final int _cursorIndexOfMediaObjectsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsUrl");
      final int _cursorIndexOfPageFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFileName");
      final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
      final int _cursorIndexOfSuggestDoublePageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestDoublePageMode");
      final int _cursorIndexOfThumbnailFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFileName");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final int _cursorIndexOfThumbsPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbsPageId");
      final int _cursorIndexOfViewId = CursorUtil.getColumnIndexOrThrow(_cursor, "viewId");
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNum");
      final int _cursorIndexOfParentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPage");
      final int _cursorIndexOfPubGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfIosPid = CursorUtil.getColumnIndexOrThrow(_cursor, "iosPid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfContentDir = CursorUtil.getColumnIndexOrThrow(_cursor, "contentDir");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmarked");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfPageType = CursorUtil.getColumnIndexOrThrow(_cursor, "pageType");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip");
      final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      // Sized by the row count, which is the number of bookmarked pages found.
      final List<TemplatePage> _result = new ArrayList<TemplatePage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TemplatePage _item;
        _item = new TemplatePage();
        final String _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        }
        _item.setLevel(_tmpLevel);
        final String _tmpSection;
        if (_cursor.isNull(_cursorIndexOfSection)) {
          _tmpSection = null;
        } else {
          _tmpSection = _cursor.getString(_cursorIndexOfSection);
        }
        _item.setSection(_tmpSection);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfArticles)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfArticles);
        }
        _item.setArticles(Converters.fromStringToTemplateArticleStubsList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAdverts)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAdverts);
        }
        _item.setAdverts(Converters.fromStringToTemplateAdvertList(_tmp_1));
        final boolean _tmpIsFullPage;
        _tmpIsFullPage = _cursor.getInt(_cursorIndexOfIsFullPage) != 0;
        _item.setFullPage(_tmpIsFullPage);
        final int _tmpPlatformId;
        _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
        _item.setPlatformId(_tmpPlatformId);
        final String _tmpOriginalTemplateName;
        if (_cursor.isNull(_cursorIndexOfOriginalTemplateName)) {
          _tmpOriginalTemplateName = null;
        } else {
          _tmpOriginalTemplateName = _cursor.getString(_cursorIndexOfOriginalTemplateName);
        }
        _item.setOriginalTemplateName(_tmpOriginalTemplateName);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        _item.setTemplateName(_tmpTemplateName);
        final String _tmpSectionColour;
        if (_cursor.isNull(_cursorIndexOfSectionColour)) {
          _tmpSectionColour = null;
        } else {
          _tmpSectionColour = _cursor.getString(_cursorIndexOfSectionColour);
        }
        _item.setSectionColour(_tmpSectionColour);
        final int _tmpOrderBy;
        _tmpOrderBy = _cursor.getInt(_cursorIndexOfOrderBy);
        _item.setOrderBy(_tmpOrderBy);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsSectionPage)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfIsSectionPage);
        }
        _item.setIsSectionPage(Converters.fromStringToSectionEnum(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPuzzles)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPuzzles);
        }
        _item.setPuzzles(Converters.fromStringToTemplatePuzzleList(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfHyperlinks)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfHyperlinks);
        }
        final List<String> _tmpHyperlinks = Converters.fromStringToList(_tmp_4);
        _item.setHyperlinks(_tmpHyperlinks);
        final String _tmpAppendToUrl;
        if (_cursor.isNull(_cursorIndexOfAppendToUrl)) {
          _tmpAppendToUrl = null;
        } else {
          _tmpAppendToUrl = _cursor.getString(_cursorIndexOfAppendToUrl);
        }
        _item.setAppendToUrl(_tmpAppendToUrl);
        final boolean _tmpPullout;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfPullout);
        _tmpPullout = _tmp_5 != 0;
        _item.setPullout(_tmpPullout);
        final String _tmpCustomUniqueId;
        if (_cursor.isNull(_cursorIndexOfCustomUniqueId)) {
          _tmpCustomUniqueId = null;
        } else {
          _tmpCustomUniqueId = _cursor.getString(_cursorIndexOfCustomUniqueId);
        }
        _item.setCustomUniqueId(_tmpCustomUniqueId);
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        _item.setAuthor(_tmpAuthor);
        final String _tmpCustomArticleId;
        if (_cursor.isNull(_cursorIndexOfCustomArticleId)) {
          _tmpCustomArticleId = null;
        } else {
          _tmpCustomArticleId = _cursor.getString(_cursorIndexOfCustomArticleId);
        }
        _item.setCustomArticleId(_tmpCustomArticleId);
        final boolean _tmpLoadedSafely;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfLoadedSafely);
        _tmpLoadedSafely = _tmp_6 != 0;
        _item.setLoadedSafely(_tmpLoadedSafely);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfMediaObjects)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfMediaObjects);
        }
        _item.setMediaObjects(Converters.fromStringToMediaObjectList(_tmp_7));
        final String _tmpMediaObjectsFileName;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsFileName)) {
          _tmpMediaObjectsFileName = null;
        } else {
          _tmpMediaObjectsFileName = _cursor.getString(_cursorIndexOfMediaObjectsFileName);
        }
        _item.setMediaObjectsFileName(_tmpMediaObjectsFileName);
        final String _tmpMediaObjectsUrl;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsUrl)) {
          _tmpMediaObjectsUrl = null;
        } else {
          _tmpMediaObjectsUrl = _cursor.getString(_cursorIndexOfMediaObjectsUrl);
        }
        _item.setMediaObjectsUrl(_tmpMediaObjectsUrl);
        final String _tmpPageFileName;
        if (_cursor.isNull(_cursorIndexOfPageFileName)) {
          _tmpPageFileName = null;
        } else {
          _tmpPageFileName = _cursor.getString(_cursorIndexOfPageFileName);
        }
        _item.setPageFileName(_tmpPageFileName);
        final boolean _tmpPreview;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfPreview);
        _tmpPreview = _tmp_8 != 0;
        _item.setPreview(_tmpPreview);
        final boolean _tmpSuggestDoublePageMode;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfSuggestDoublePageMode);
        _tmpSuggestDoublePageMode = _tmp_9 != 0;
        _item.setSuggestDoublePageMode(_tmpSuggestDoublePageMode);
        final String _tmpThumbnailFileName;
        if (_cursor.isNull(_cursorIndexOfThumbnailFileName)) {
          _tmpThumbnailFileName = null;
        } else {
          _tmpThumbnailFileName = _cursor.getString(_cursorIndexOfThumbnailFileName);
        }
        _item.setThumbnailFileName(_tmpThumbnailFileName);
        final String _tmpThumbnailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _tmpThumbnailUrl = null;
        } else {
          _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        }
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpThumbsPageId;
        if (_cursor.isNull(_cursorIndexOfThumbsPageId)) {
          _tmpThumbsPageId = null;
        } else {
          _tmpThumbsPageId = _cursor.getString(_cursorIndexOfThumbsPageId);
        }
        _item.setThumbsPageId(_tmpThumbsPageId);
        final String _tmpViewId;
        if (_cursor.isNull(_cursorIndexOfViewId)) {
          _tmpViewId = null;
        } else {
          _tmpViewId = _cursor.getString(_cursorIndexOfViewId);
        }
        _item.setViewId(_tmpViewId);
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _item.setEditionGuid(_tmpEditionGuid);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpPageCount;
        _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
        _item.setPageCount(_tmpPageCount);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        _item.setPageNum(_tmpPageNum);
        final int _tmpParentPage;
        _tmpParentPage = _cursor.getInt(_cursorIndexOfParentPage);
        _item.setParentPage(_tmpParentPage);
        final String _tmpPubGuid;
        if (_cursor.isNull(_cursorIndexOfPubGuid)) {
          _tmpPubGuid = null;
        } else {
          _tmpPubGuid = _cursor.getString(_cursorIndexOfPubGuid);
        }
        _item.setPubGuid(_tmpPubGuid);
        final String _tmpIosPid;
        if (_cursor.isNull(_cursorIndexOfIosPid)) {
          _tmpIosPid = null;
        } else {
          _tmpIosPid = _cursor.getString(_cursorIndexOfIosPid);
        }
        _item.setIosPid(_tmpIosPid);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpContentDir;
        if (_cursor.isNull(_cursorIndexOfContentDir)) {
          _tmpContentDir = null;
        } else {
          _tmpContentDir = _cursor.getString(_cursorIndexOfContentDir);
        }
        _item.setContentDir(_tmpContentDir);
        final String _tmpContentType;
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _item.setContentType(_tmpContentType);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final boolean _tmpIsBookmarked;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsBookmarked);
        // Every page returned here reads back as bookmarked, since the query admitted only rows
        // with isBookmarked equal to 1.
        _tmpIsBookmarked = _tmp_10 != 0;
        _item.setIsBookmarked(_tmpIsBookmarked);
        final boolean _tmpIsDownloaded;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_11 != 0;
        _item.setIsDownloaded(_tmpIsDownloaded);
        final String _tmpPageType;
        if (_cursor.isNull(_cursorIndexOfPageType)) {
          _tmpPageType = null;
        } else {
          _tmpPageType = _cursor.getString(_cursorIndexOfPageType);
        }
        _item.setPageType(_tmpPageType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _item.setKey(_tmpKey);
        final boolean _tmpIsFromZip;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_12 != 0;
        _item.setIsFromZip(_tmpIsFromZip);
        final boolean _tmpIsEncrypted;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfIsEncrypted);
        _tmpIsEncrypted = _tmp_13 != 0;
        _item.setIsEncrypted(_tmpIsEncrypted);
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _item.setLastModified(_tmpLastModified);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup order: close the cursor first, then return the query object to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Bookmarked pages across all editions, ordered by pageNum only, so pages from different
  // editions interleave: page 3 of one edition can sit next to page 3 of another.
  @Override
  public List<TemplatePage> getAllBookmarks() {
    final String _sql = "SELECT * FROM TemplatePage WHERE `isBookmarked`== 1 ORDER BY pageNum";
    // Acquired with zero arguments because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSection = CursorUtil.getColumnIndexOrThrow(_cursor, "section");
      final int _cursorIndexOfArticles = CursorUtil.getColumnIndexOrThrow(_cursor, "articles");
      final int _cursorIndexOfAdverts = CursorUtil.getColumnIndexOrThrow(_cursor, "mAdverts");
      final int _cursorIndexOfIsFullPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullPage");
      final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
      final int _cursorIndexOfOriginalTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalTemplateName");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "templateName");
      final int _cursorIndexOfSectionColour = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionColour");
      final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndexOrThrow(_cursor, "orderBy");
      final int _cursorIndexOfIsSectionPage = CursorUtil.getColumnIndexOrThrow(_cursor, "isSectionPage");
      final int _cursorIndexOfPuzzles = CursorUtil.getColumnIndexOrThrow(_cursor, "mPuzzles");
      final int _cursorIndexOfHyperlinks = CursorUtil.getColumnIndexOrThrow(_cursor, "mHyperlinks");
      final int _cursorIndexOfAppendToUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "appendToUrl");
      final int _cursorIndexOfPullout = CursorUtil.getColumnIndexOrThrow(_cursor, "pullout");
      final int _cursorIndexOfCustomUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "customUniqueId");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfCustomArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "customArticleId");
      final int _cursorIndexOfLoadedSafely = CursorUtil.getColumnIndexOrThrow(_cursor, "loadedSafely");
      final int _cursorIndexOfMediaObjects = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjects");
      final int _cursorIndexOfMediaObjectsFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsFileName");
      final int _cursorIndexOfMediaObjectsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaObjectsUrl");
      final int _cursorIndexOfPageFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "pageFileName");
      final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
      final int _cursorIndexOfSuggestDoublePageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestDoublePageMode");
      final int _cursorIndexOfThumbnailFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFileName");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final int _cursorIndexOfThumbsPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbsPageId");
      final int _cursorIndexOfViewId = CursorUtil.getColumnIndexOrThrow(_cursor, "viewId");
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pageCount");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNum");
      final int _cursorIndexOfParentPage = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPage");
      final int _cursorIndexOfPubGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfIosPid = CursorUtil.getColumnIndexOrThrow(_cursor, "iosPid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfContentDir = CursorUtil.getColumnIndexOrThrow(_cursor, "contentDir");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmarked");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfPageType = CursorUtil.getColumnIndexOrThrow(_cursor, "pageType");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromZip");
      final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "isEncrypted");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      // Presized to the number of bookmarked rows found across all editions.
      final List<TemplatePage> _result = new ArrayList<TemplatePage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TemplatePage _item;
        _item = new TemplatePage();
        final String _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        }
        _item.setLevel(_tmpLevel);
        final String _tmpSection;
        if (_cursor.isNull(_cursorIndexOfSection)) {
          _tmpSection = null;
        } else {
          _tmpSection = _cursor.getString(_cursorIndexOfSection);
        }
        _item.setSection(_tmpSection);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfArticles)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfArticles);
        }
        _item.setArticles(Converters.fromStringToTemplateArticleStubsList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAdverts)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAdverts);
        }
        _item.setAdverts(Converters.fromStringToTemplateAdvertList(_tmp_1));
        final boolean _tmpIsFullPage;
        _tmpIsFullPage = _cursor.getInt(_cursorIndexOfIsFullPage) != 0;
        _item.setFullPage(_tmpIsFullPage);
        final int _tmpPlatformId;
        _tmpPlatformId = _cursor.getInt(_cursorIndexOfPlatformId);
        _item.setPlatformId(_tmpPlatformId);
        final String _tmpOriginalTemplateName;
        if (_cursor.isNull(_cursorIndexOfOriginalTemplateName)) {
          _tmpOriginalTemplateName = null;
        } else {
          _tmpOriginalTemplateName = _cursor.getString(_cursorIndexOfOriginalTemplateName);
        }
        _item.setOriginalTemplateName(_tmpOriginalTemplateName);
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        _item.setTemplateName(_tmpTemplateName);
        final String _tmpSectionColour;
        if (_cursor.isNull(_cursorIndexOfSectionColour)) {
          _tmpSectionColour = null;
        } else {
          _tmpSectionColour = _cursor.getString(_cursorIndexOfSectionColour);
        }
        _item.setSectionColour(_tmpSectionColour);
        final int _tmpOrderBy;
        _tmpOrderBy = _cursor.getInt(_cursorIndexOfOrderBy);
        _item.setOrderBy(_tmpOrderBy);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsSectionPage)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfIsSectionPage);
        }
        _item.setIsSectionPage(Converters.fromStringToSectionEnum(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPuzzles)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPuzzles);
        }
        _item.setPuzzles(Converters.fromStringToTemplatePuzzleList(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfHyperlinks)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfHyperlinks);
        }
        final List<String> _tmpHyperlinks = Converters.fromStringToList(_tmp_4);
        _item.setHyperlinks(_tmpHyperlinks);
        final String _tmpAppendToUrl;
        if (_cursor.isNull(_cursorIndexOfAppendToUrl)) {
          _tmpAppendToUrl = null;
        } else {
          _tmpAppendToUrl = _cursor.getString(_cursorIndexOfAppendToUrl);
        }
        _item.setAppendToUrl(_tmpAppendToUrl);
        final boolean _tmpPullout;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfPullout);
        _tmpPullout = _tmp_5 != 0;
        _item.setPullout(_tmpPullout);
        final String _tmpCustomUniqueId;
        if (_cursor.isNull(_cursorIndexOfCustomUniqueId)) {
          _tmpCustomUniqueId = null;
        } else {
          _tmpCustomUniqueId = _cursor.getString(_cursorIndexOfCustomUniqueId);
        }
        _item.setCustomUniqueId(_tmpCustomUniqueId);
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        _item.setAuthor(_tmpAuthor);
        final String _tmpCustomArticleId;
        if (_cursor.isNull(_cursorIndexOfCustomArticleId)) {
          _tmpCustomArticleId = null;
        } else {
          _tmpCustomArticleId = _cursor.getString(_cursorIndexOfCustomArticleId);
        }
        _item.setCustomArticleId(_tmpCustomArticleId);
        final boolean _tmpLoadedSafely;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfLoadedSafely);
        _tmpLoadedSafely = _tmp_6 != 0;
        _item.setLoadedSafely(_tmpLoadedSafely);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfMediaObjects)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfMediaObjects);
        }
        _item.setMediaObjects(Converters.fromStringToMediaObjectList(_tmp_7));
        final String _tmpMediaObjectsFileName;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsFileName)) {
          _tmpMediaObjectsFileName = null;
        } else {
          _tmpMediaObjectsFileName = _cursor.getString(_cursorIndexOfMediaObjectsFileName);
        }
        _item.setMediaObjectsFileName(_tmpMediaObjectsFileName);
        final String _tmpMediaObjectsUrl;
        if (_cursor.isNull(_cursorIndexOfMediaObjectsUrl)) {
          _tmpMediaObjectsUrl = null;
        } else {
          _tmpMediaObjectsUrl = _cursor.getString(_cursorIndexOfMediaObjectsUrl);
        }
        _item.setMediaObjectsUrl(_tmpMediaObjectsUrl);
        final String _tmpPageFileName;
        if (_cursor.isNull(_cursorIndexOfPageFileName)) {
          _tmpPageFileName = null;
        } else {
          _tmpPageFileName = _cursor.getString(_cursorIndexOfPageFileName);
        }
        _item.setPageFileName(_tmpPageFileName);
        final boolean _tmpPreview;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfPreview);
        _tmpPreview = _tmp_8 != 0;
        _item.setPreview(_tmpPreview);
        final boolean _tmpSuggestDoublePageMode;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfSuggestDoublePageMode);
        _tmpSuggestDoublePageMode = _tmp_9 != 0;
        _item.setSuggestDoublePageMode(_tmpSuggestDoublePageMode);
        final String _tmpThumbnailFileName;
        if (_cursor.isNull(_cursorIndexOfThumbnailFileName)) {
          _tmpThumbnailFileName = null;
        } else {
          _tmpThumbnailFileName = _cursor.getString(_cursorIndexOfThumbnailFileName);
        }
        _item.setThumbnailFileName(_tmpThumbnailFileName);
        final String _tmpThumbnailUrl;
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _tmpThumbnailUrl = null;
        } else {
          _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        }
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpThumbsPageId;
        if (_cursor.isNull(_cursorIndexOfThumbsPageId)) {
          _tmpThumbsPageId = null;
        } else {
          _tmpThumbsPageId = _cursor.getString(_cursorIndexOfThumbsPageId);
        }
        _item.setThumbsPageId(_tmpThumbsPageId);
        final String _tmpViewId;
        if (_cursor.isNull(_cursorIndexOfViewId)) {
          _tmpViewId = null;
        } else {
          _tmpViewId = _cursor.getString(_cursorIndexOfViewId);
        }
        _item.setViewId(_tmpViewId);
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _item.setEditionGuid(_tmpEditionGuid);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpPageCount;
        _tmpPageCount = _cursor.getInt(_cursorIndexOfPageCount);
        _item.setPageCount(_tmpPageCount);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        _item.setPageNum(_tmpPageNum);
        final int _tmpParentPage;
        _tmpParentPage = _cursor.getInt(_cursorIndexOfParentPage);
        _item.setParentPage(_tmpParentPage);
        final String _tmpPubGuid;
        if (_cursor.isNull(_cursorIndexOfPubGuid)) {
          _tmpPubGuid = null;
        } else {
          _tmpPubGuid = _cursor.getString(_cursorIndexOfPubGuid);
        }
        _item.setPubGuid(_tmpPubGuid);
        final String _tmpIosPid;
        if (_cursor.isNull(_cursorIndexOfIosPid)) {
          _tmpIosPid = null;
        } else {
          _tmpIosPid = _cursor.getString(_cursorIndexOfIosPid);
        }
        _item.setIosPid(_tmpIosPid);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpContentDir;
        if (_cursor.isNull(_cursorIndexOfContentDir)) {
          _tmpContentDir = null;
        } else {
          _tmpContentDir = _cursor.getString(_cursorIndexOfContentDir);
        }
        _item.setContentDir(_tmpContentDir);
        final String _tmpContentType;
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _item.setContentType(_tmpContentType);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final boolean _tmpIsBookmarked;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsBookmarked);
        _tmpIsBookmarked = _tmp_10 != 0;
        _item.setIsBookmarked(_tmpIsBookmarked);
        final boolean _tmpIsDownloaded;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_11 != 0;
        _item.setIsDownloaded(_tmpIsDownloaded);
        final String _tmpPageType;
        if (_cursor.isNull(_cursorIndexOfPageType)) {
          _tmpPageType = null;
        } else {
          _tmpPageType = _cursor.getString(_cursorIndexOfPageType);
        }
        _item.setPageType(_tmpPageType);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _item.setKey(_tmpKey);
        final boolean _tmpIsFromZip;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsFromZip);
        _tmpIsFromZip = _tmp_12 != 0;
        _item.setIsFromZip(_tmpIsFromZip);
        final boolean _tmpIsEncrypted;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfIsEncrypted);
        _tmpIsEncrypted = _tmp_13 != 0;
        _item.setIsEncrypted(_tmpIsEncrypted);
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _item.setLastModified(_tmpLastModified);
        _result.add(_item);
      }
      // An empty list, never null, when nothing is bookmarked.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs a caller-built query and returns true only when it yields at least one row whose first
  // column is non-zero. The outcome depends entirely on the caller's SQL; this method reads only
  // the first cell and opens no transaction.
  @Override
  public boolean delete(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final boolean _result;
      // No rows yields false. For example, a single row holding 1 gives true and a single row
      // holding 0 gives false.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        // Column 0 is read by position, so the caller's query must put the intended value first;
        // any later columns and rows are ignored.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Runs a caller-built query and maps only its first row, returning null for an empty result;
  // further rows are ignored.
  @Override
  TemplatePage get(@NonNull final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      TemplatePage _result = null;
      // moveToFirst is false on an empty result, leaving the result null.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentTemplateTemplatePage(_cursor);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Maps every row of a caller-built query. The tolerant converter lets that query select any
  // subset of the entity's columns.
  @Override
  List<TemplatePage> getList(@NonNull final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // A new list sized by the row count; an empty result gives an empty list.
      final List<TemplatePage> _result = new ArrayList<TemplatePage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TemplatePage _item;
        _item = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentTemplateTemplatePage(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Returns a LiveData that reruns the caller's query whenever any of the seven listed tables
  // changes, emitting the first row as a TemplatePage or null when there is none.
  @Override
  LiveData<TemplatePage> getLive(@NonNull final SupportSQLiteQuery _internalQuery) {
    // The listed tables decide when the value refreshes: a write to any of them, even one
    // unrelated to this page, triggers a re-query, while a change to an unlisted table does not.
    // The false argument means the query is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition","ReaderPage","PopupPage","TemplatePage","TemplateEdition","TemplateSection","TemplatePullout"}, false, new Callable<TemplatePage>() {
      @Override
      @Nullable
      public TemplatePage call() throws Exception {
        // Runs on a Room executor when the LiveData becomes active or is invalidated, not on the
        // thread that called getLive.
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
        try {
          TemplatePage _result = null;
          // An empty result emits null to observers rather than keeping the previous value.
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentTemplateTemplatePage(_cursor);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // List form of getLive. Its table set has six entries and leaves out TemplatePullout, so writes
  // to TemplatePullout alone do not refresh this list.
  @Override
  LiveData<List<TemplatePage>> getLiveList(@NonNull final SupportSQLiteQuery _internalQuery) {
    return __db.getInvalidationTracker().createLiveData(new String[] {"ReaderEdition","ReaderPage","PopupPage","TemplatePage","TemplateEdition","TemplateSection"}, false, new Callable<List<TemplatePage>>() {
      @Override
      @Nullable
      public List<TemplatePage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
        try {
          // Each refresh builds and emits a new list instead of changing the previous one.
          final List<TemplatePage> _result = new ArrayList<TemplatePage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TemplatePage _item;
            _item = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentTemplateTemplatePage(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Same shape as delete(SupportSQLiteQuery): true only when the first row's first column is
  // non-zero, false when there are no rows.
  @Override
  public boolean isBookmarkedQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        // A single row holding 1 gives true; any other non-zero integer also gives true.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Reports no converter classes. Converters is used here only through static calls, so no
  // converter instance has to be supplied for this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the cursor's current row; the caller must already have positioned it with moveToFirst or
  // moveToNext. Column positions are looked up again on every call, so once per row in getList.
  private TemplatePage __entityCursorConverter_comSollarioReaderSdkComponentObjectContentTemplateTemplatePage(
      @NonNull final Cursor cursor) {
    // getColumnIndex returns -1 for a column the query did not select, instead of throwing; every
    // field below is guarded by that check.
    final int _cursorIndexOfLevel = CursorUtil.getColumnIndex(cursor, "level");
    final int _cursorIndexOfSection = CursorUtil.getColumnIndex(cursor, "section");
    final int _cursorIndexOfArticles = CursorUtil.getColumnIndex(cursor, "articles");
    final int _cursorIndexOfAdverts = CursorUtil.getColumnIndex(cursor, "mAdverts");
    final int _cursorIndexOfIsFullPage = CursorUtil.getColumnIndex(cursor, "isFullPage");
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndex(cursor, "platformId");
    final int _cursorIndexOfOriginalTemplateName = CursorUtil.getColumnIndex(cursor, "originalTemplateName");
    final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndex(cursor, "templateName");
    final int _cursorIndexOfSectionColour = CursorUtil.getColumnIndex(cursor, "sectionColour");
    final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndex(cursor, "orderBy");
    final int _cursorIndexOfIsSectionPage = CursorUtil.getColumnIndex(cursor, "isSectionPage");
    final int _cursorIndexOfPuzzles = CursorUtil.getColumnIndex(cursor, "mPuzzles");
    final int _cursorIndexOfHyperlinks = CursorUtil.getColumnIndex(cursor, "mHyperlinks");
    final int _cursorIndexOfAppendToUrl = CursorUtil.getColumnIndex(cursor, "appendToUrl");
    final int _cursorIndexOfPullout = CursorUtil.getColumnIndex(cursor, "pullout");
    final int _cursorIndexOfCustomUniqueId = CursorUtil.getColumnIndex(cursor, "customUniqueId");
    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndex(cursor, "author");
    final int _cursorIndexOfCustomArticleId = CursorUtil.getColumnIndex(cursor, "customArticleId");
    final int _cursorIndexOfLoadedSafely = CursorUtil.getColumnIndex(cursor, "loadedSafely");
    final int _cursorIndexOfMediaObjects = CursorUtil.getColumnIndex(cursor, "mediaObjects");
    final int _cursorIndexOfMediaObjectsFileName = CursorUtil.getColumnIndex(cursor, "mediaObjectsFileName");
    final int _cursorIndexOfMediaObjectsUrl = CursorUtil.getColumnIndex(cursor, "mediaObjectsUrl");
    final int _cursorIndexOfPageFileName = CursorUtil.getColumnIndex(cursor, "pageFileName");
    final int _cursorIndexOfPreview = CursorUtil.getColumnIndex(cursor, "preview");
    final int _cursorIndexOfSuggestDoublePageMode = CursorUtil.getColumnIndex(cursor, "suggestDoublePageMode");
    final int _cursorIndexOfThumbnailFileName = CursorUtil.getColumnIndex(cursor, "thumbnailFileName");
    final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndex(cursor, "thumbnailUrl");
    final int _cursorIndexOfThumbsPageId = CursorUtil.getColumnIndex(cursor, "thumbsPageId");
    final int _cursorIndexOfViewId = CursorUtil.getColumnIndex(cursor, "viewId");
    final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndex(cursor, "editionGuid");
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "name");
    final int _cursorIndexOfPageCount = CursorUtil.getColumnIndex(cursor, "pageCount");
    final int _cursorIndexOfPageNum = CursorUtil.getColumnIndex(cursor, "pageNum");
    final int _cursorIndexOfParentPage = CursorUtil.getColumnIndex(cursor, "parentPage");
    final int _cursorIndexOfPubGuid = CursorUtil.getColumnIndex(cursor, "uniqueId");
    final int _cursorIndexOfIosPid = CursorUtil.getColumnIndex(cursor, "iosPid");
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndex(cursor, "displayName");
    final int _cursorIndexOfContentDir = CursorUtil.getColumnIndex(cursor, "contentDir");
    final int _cursorIndexOfContentType = CursorUtil.getColumnIndex(cursor, "contentType");
    final int _cursorIndexOfFileName = CursorUtil.getColumnIndex(cursor, "fileName");
    final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndex(cursor, "isBookmarked");
    final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndex(cursor, "isDownloaded");
    final int _cursorIndexOfPageType = CursorUtil.getColumnIndex(cursor, "pageType");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndex(cursor, "url");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndex(cursor, "key");
    final int _cursorIndexOfIsFromZip = CursorUtil.getColumnIndex(cursor, "isFromZip");
    final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndex(cursor, "isEncrypted");
    final int _cursorIndexOfLastModified = CursorUtil.getColumnIndex(cursor, "lastModified");
    final TemplatePage _item;
    // Fields whose column is missing from the query keep the values TemplatePage's no-argument
    // constructor gives them.
    _item = new TemplatePage();
    // Example: for SELECT id, name FROM TemplatePage only the id and name blocks run; level and
    // every other field stay as constructed.
    if (_cursorIndexOfLevel != -1) {
      final String _tmpLevel;
      if (cursor.isNull(_cursorIndexOfLevel)) {
        _tmpLevel = null;
      } else {
        _tmpLevel = cursor.getString(_cursorIndexOfLevel);
      }
      _item.setLevel(_tmpLevel);
    }
    if (_cursorIndexOfSection != -1) {
      final String _tmpSection;
      if (cursor.isNull(_cursorIndexOfSection)) {
        _tmpSection = null;
      } else {
        _tmpSection = cursor.getString(_cursorIndexOfSection);
      }
      _item.setSection(_tmpSection);
    }
    if (_cursorIndexOfArticles != -1) {
      final String _tmp;
      if (cursor.isNull(_cursorIndexOfArticles)) {
        _tmp = null;
      } else {
        _tmp = cursor.getString(_cursorIndexOfArticles);
      }
      _item.setArticles(Converters.fromStringToTemplateArticleStubsList(_tmp));
    }
    if (_cursorIndexOfAdverts != -1) {
      final String _tmp_1;
      if (cursor.isNull(_cursorIndexOfAdverts)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getString(_cursorIndexOfAdverts);
      }
      _item.setAdverts(Converters.fromStringToTemplateAdvertList(_tmp_1));
    }
    // Any non-zero value becomes true, as in the fixed queries.
    if (_cursorIndexOfIsFullPage != -1) {
      final boolean _tmpIsFullPage;
      _tmpIsFullPage = cursor.getInt(_cursorIndexOfIsFullPage) != 0;
      _item.setFullPage(_tmpIsFullPage);
    }
    if (_cursorIndexOfPlatformId != -1) {
      final int _tmpPlatformId;
      _tmpPlatformId = cursor.getInt(_cursorIndexOfPlatformId);
      _item.setPlatformId(_tmpPlatformId);
    }
    if (_cursorIndexOfOriginalTemplateName != -1) {
      final String _tmpOriginalTemplateName;
      if (cursor.isNull(_cursorIndexOfOriginalTemplateName)) {
        _tmpOriginalTemplateName = null;
      } else {
        _tmpOriginalTemplateName = cursor.getString(_cursorIndexOfOriginalTemplateName);
      }
      _item.setOriginalTemplateName(_tmpOriginalTemplateName);
    }
    if (_cursorIndexOfTemplateName != -1) {
      final String _tmpTemplateName;
      if (cursor.isNull(_cursorIndexOfTemplateName)) {
        _tmpTemplateName = null;
      } else {
        _tmpTemplateName = cursor.getString(_cursorIndexOfTemplateName);
      }
      _item.setTemplateName(_tmpTemplateName);
    }
    if (_cursorIndexOfSectionColour != -1) {
      final String _tmpSectionColour;
      if (cursor.isNull(_cursorIndexOfSectionColour)) {
        _tmpSectionColour = null;
      } else {
        _tmpSectionColour = cursor.getString(_cursorIndexOfSectionColour);
      }
      _item.setSectionColour(_tmpSectionColour);
    }
    if (_cursorIndexOfOrderBy != -1) {
      final int _tmpOrderBy;
      _tmpOrderBy = cursor.getInt(_cursorIndexOfOrderBy);
      _item.setOrderBy(_tmpOrderBy);
    }
    if (_cursorIndexOfIsSectionPage != -1) {
      final String _tmp_2;
      if (cursor.isNull(_cursorIndexOfIsSectionPage)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getString(_cursorIndexOfIsSectionPage);
      }
      _item.setIsSectionPage(Converters.fromStringToSectionEnum(_tmp_2));
    }
    if (_cursorIndexOfPuzzles != -1) {
      final String _tmp_3;
      if (cursor.isNull(_cursorIndexOfPuzzles)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = cursor.getString(_cursorIndexOfPuzzles);
      }
      _item.setPuzzles(Converters.fromStringToTemplatePuzzleList(_tmp_3));
    }
    // Hyperlinks are decoded only when the query selected mHyperlinks; otherwise the list field is
    // left untouched.
    if (_cursorIndexOfHyperlinks != -1) {
      final List<String> _tmpHyperlinks;
      final String _tmp_4;
      if (cursor.isNull(_cursorIndexOfHyperlinks)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = cursor.getString(_cursorIndexOfHyperlinks);
      }
      _tmpHyperlinks = Converters.fromStringToList(_tmp_4);
      _item.setHyperlinks(_tmpHyperlinks);
    }
    if (_cursorIndexOfAppendToUrl != -1) {
      final String _tmpAppendToUrl;
      if (cursor.isNull(_cursorIndexOfAppendToUrl)) {
        _tmpAppendToUrl = null;
      } else {
        _tmpAppendToUrl = cursor.getString(_cursorIndexOfAppendToUrl);
      }
      _item.setAppendToUrl(_tmpAppendToUrl);
    }
    if (_cursorIndexOfPullout != -1) {
      final boolean _tmpPullout;
      final int _tmp_5;
      _tmp_5 = cursor.getInt(_cursorIndexOfPullout);
      _tmpPullout = _tmp_5 != 0;
      _item.setPullout(_tmpPullout);
    }
    if (_cursorIndexOfCustomUniqueId != -1) {
      final String _tmpCustomUniqueId;
      if (cursor.isNull(_cursorIndexOfCustomUniqueId)) {
        _tmpCustomUniqueId = null;
      } else {
        _tmpCustomUniqueId = cursor.getString(_cursorIndexOfCustomUniqueId);
      }
      _item.setCustomUniqueId(_tmpCustomUniqueId);
    }
    if (_cursorIndexOfAuthor != -1) {
      final String _tmpAuthor;
      if (cursor.isNull(_cursorIndexOfAuthor)) {
        _tmpAuthor = null;
      } else {
        _tmpAuthor = cursor.getString(_cursorIndexOfAuthor);
      }
      _item.setAuthor(_tmpAuthor);
    }
    if (_cursorIndexOfCustomArticleId != -1) {
      final String _tmpCustomArticleId;
      if (cursor.isNull(_cursorIndexOfCustomArticleId)) {
        _tmpCustomArticleId = null;
      } else {
        _tmpCustomArticleId = cursor.getString(_cursorIndexOfCustomArticleId);
      }
      _item.setCustomArticleId(_tmpCustomArticleId);
    }
    if (_cursorIndexOfLoadedSafely != -1) {
      final boolean _tmpLoadedSafely;
      final int _tmp_6;
      _tmp_6 = cursor.getInt(_cursorIndexOfLoadedSafely);
      _tmpLoadedSafely = _tmp_6 != 0;
      _item.setLoadedSafely(_tmpLoadedSafely);
    }
    if (_cursorIndexOfMediaObjects != -1) {
      final String _tmp_7;
      if (cursor.isNull(_cursorIndexOfMediaObjects)) {
        _tmp_7 = null;
      } else {
        _tmp_7 = cursor.getString(_cursorIndexOfMediaObjects);
      }
      _item.setMediaObjects(Converters.fromStringToMediaObjectList(_tmp_7));
    }
    if (_cursorIndexOfMediaObjectsFileName != -1) {
      final String _tmpMediaObjectsFileName;
      if (cursor.isNull(_cursorIndexOfMediaObjectsFileName)) {
        _tmpMediaObjectsFileName = null;
      } else {
        _tmpMediaObjectsFileName = cursor.getString(_cursorIndexOfMediaObjectsFileName);
      }
      _item.setMediaObjectsFileName(_tmpMediaObjectsFileName);
    }
    if (_cursorIndexOfMediaObjectsUrl != -1) {
      final String _tmpMediaObjectsUrl;
      if (cursor.isNull(_cursorIndexOfMediaObjectsUrl)) {
        _tmpMediaObjectsUrl = null;
      } else {
        _tmpMediaObjectsUrl = cursor.getString(_cursorIndexOfMediaObjectsUrl);
      }
      _item.setMediaObjectsUrl(_tmpMediaObjectsUrl);
    }
    if (_cursorIndexOfPageFileName != -1) {
      final String _tmpPageFileName;
      if (cursor.isNull(_cursorIndexOfPageFileName)) {
        _tmpPageFileName = null;
      } else {
        _tmpPageFileName = cursor.getString(_cursorIndexOfPageFileName);
      }
      _item.setPageFileName(_tmpPageFileName);
    }
    if (_cursorIndexOfPreview != -1) {
      final boolean _tmpPreview;
      final int _tmp_8;
      _tmp_8 = cursor.getInt(_cursorIndexOfPreview);
      _tmpPreview = _tmp_8 != 0;
      _item.setPreview(_tmpPreview);
    }
    if (_cursorIndexOfSuggestDoublePageMode != -1) {
      final boolean _tmpSuggestDoublePageMode;
      final int _tmp_9;
      _tmp_9 = cursor.getInt(_cursorIndexOfSuggestDoublePageMode);
      _tmpSuggestDoublePageMode = _tmp_9 != 0;
      _item.setSuggestDoublePageMode(_tmpSuggestDoublePageMode);
    }
    if (_cursorIndexOfThumbnailFileName != -1) {
      final String _tmpThumbnailFileName;
      if (cursor.isNull(_cursorIndexOfThumbnailFileName)) {
        _tmpThumbnailFileName = null;
      } else {
        _tmpThumbnailFileName = cursor.getString(_cursorIndexOfThumbnailFileName);
      }
      _item.setThumbnailFileName(_tmpThumbnailFileName);
    }
    if (_cursorIndexOfThumbnailUrl != -1) {
      final String _tmpThumbnailUrl;
      if (cursor.isNull(_cursorIndexOfThumbnailUrl)) {
        _tmpThumbnailUrl = null;
      } else {
        _tmpThumbnailUrl = cursor.getString(_cursorIndexOfThumbnailUrl);
      }
      _item.setThumbnailUrl(_tmpThumbnailUrl);
    }
    if (_cursorIndexOfThumbsPageId != -1) {
      final String _tmpThumbsPageId;
      if (cursor.isNull(_cursorIndexOfThumbsPageId)) {
        _tmpThumbsPageId = null;
      } else {
        _tmpThumbsPageId = cursor.getString(_cursorIndexOfThumbsPageId);
      }
      _item.setThumbsPageId(_tmpThumbsPageId);
    }
    if (_cursorIndexOfViewId != -1) {
      final String _tmpViewId;
      if (cursor.isNull(_cursorIndexOfViewId)) {
        _tmpViewId = null;
      } else {
        _tmpViewId = cursor.getString(_cursorIndexOfViewId);
      }
      _item.setViewId(_tmpViewId);
    }
    if (_cursorIndexOfEditionGuid != -1) {
      final String _tmpEditionGuid;
      if (cursor.isNull(_cursorIndexOfEditionGuid)) {
        _tmpEditionGuid = null;
      } else {
        _tmpEditionGuid = cursor.getString(_cursorIndexOfEditionGuid);
      }
      _item.setEditionGuid(_tmpEditionGuid);
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      if (cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = cursor.getString(_cursorIndexOfName);
      }
      _item.setName(_tmpName);
    }
    if (_cursorIndexOfPageCount != -1) {
      final int _tmpPageCount;
      _tmpPageCount = cursor.getInt(_cursorIndexOfPageCount);
      _item.setPageCount(_tmpPageCount);
    }
    if (_cursorIndexOfPageNum != -1) {
      final int _tmpPageNum;
      _tmpPageNum = cursor.getInt(_cursorIndexOfPageNum);
      _item.setPageNum(_tmpPageNum);
    }
    if (_cursorIndexOfParentPage != -1) {
      final int _tmpParentPage;
      _tmpParentPage = cursor.getInt(_cursorIndexOfParentPage);
      _item.setParentPage(_tmpParentPage);
    }
    // The uniqueId column goes to setPubGuid here as well.
    if (_cursorIndexOfPubGuid != -1) {
      final String _tmpPubGuid;
      if (cursor.isNull(_cursorIndexOfPubGuid)) {
        _tmpPubGuid = null;
      } else {
        _tmpPubGuid = cursor.getString(_cursorIndexOfPubGuid);
      }
      _item.setPubGuid(_tmpPubGuid);
    }
    if (_cursorIndexOfIosPid != -1) {
      final String _tmpIosPid;
      if (cursor.isNull(_cursorIndexOfIosPid)) {
        _tmpIosPid = null;
      } else {
        _tmpIosPid = cursor.getString(_cursorIndexOfIosPid);
      }
      _item.setIosPid(_tmpIosPid);
    }
    if (_cursorIndexOfId != -1) {
      final String _tmpId;
      if (cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getString(_cursorIndexOfId);
      }
      _item.setId(_tmpId);
    }
    if (_cursorIndexOfDisplayName != -1) {
      final String _tmpDisplayName;
      if (cursor.isNull(_cursorIndexOfDisplayName)) {
        _tmpDisplayName = null;
      } else {
        _tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
      }
      _item.setDisplayName(_tmpDisplayName);
    }
    if (_cursorIndexOfContentDir != -1) {
      final String _tmpContentDir;
      if (cursor.isNull(_cursorIndexOfContentDir)) {
        _tmpContentDir = null;
      } else {
        _tmpContentDir = cursor.getString(_cursorIndexOfContentDir);
      }
      _item.setContentDir(_tmpContentDir);
    }
    if (_cursorIndexOfContentType != -1) {
      final String _tmpContentType;
      if (cursor.isNull(_cursorIndexOfContentType)) {
        _tmpContentType = null;
      } else {
        _tmpContentType = cursor.getString(_cursorIndexOfContentType);
      }
      _item.setContentType(_tmpContentType);
    }
    if (_cursorIndexOfFileName != -1) {
      final String _tmpFileName;
      if (cursor.isNull(_cursorIndexOfFileName)) {
        _tmpFileName = null;
      } else {
        _tmpFileName = cursor.getString(_cursorIndexOfFileName);
      }
      _item.setFileName(_tmpFileName);
    }
    if (_cursorIndexOfIsBookmarked != -1) {
      final boolean _tmpIsBookmarked;
      final int _tmp_10;
      _tmp_10 = cursor.getInt(_cursorIndexOfIsBookmarked);
      _tmpIsBookmarked = _tmp_10 != 0;
      _item.setIsBookmarked(_tmpIsBookmarked);
    }
    if (_cursorIndexOfIsDownloaded != -1) {
      final boolean _tmpIsDownloaded;
      final int _tmp_11;
      _tmp_11 = cursor.getInt(_cursorIndexOfIsDownloaded);
      _tmpIsDownloaded = _tmp_11 != 0;
      _item.setIsDownloaded(_tmpIsDownloaded);
    }
    if (_cursorIndexOfPageType != -1) {
      final String _tmpPageType;
      if (cursor.isNull(_cursorIndexOfPageType)) {
        _tmpPageType = null;
      } else {
        _tmpPageType = cursor.getString(_cursorIndexOfPageType);
      }
      _item.setPageType(_tmpPageType);
    }
    if (_cursorIndexOfUrl != -1) {
      final String _tmpUrl;
      if (cursor.isNull(_cursorIndexOfUrl)) {
        _tmpUrl = null;
      } else {
        _tmpUrl = cursor.getString(_cursorIndexOfUrl);
      }
      _item.setUrl(_tmpUrl);
    }
    if (_cursorIndexOfKey != -1) {
      final String _tmpKey;
      if (cursor.isNull(_cursorIndexOfKey)) {
        _tmpKey = null;
      } else {
        _tmpKey = cursor.getString(_cursorIndexOfKey);
      }
      _item.setKey(_tmpKey);
    }
    if (_cursorIndexOfIsFromZip != -1) {
      final boolean _tmpIsFromZip;
      final int _tmp_12;
      _tmp_12 = cursor.getInt(_cursorIndexOfIsFromZip);
      _tmpIsFromZip = _tmp_12 != 0;
      _item.setIsFromZip(_tmpIsFromZip);
    }
    if (_cursorIndexOfIsEncrypted != -1) {
      final boolean _tmpIsEncrypted;
      final int _tmp_13;
      _tmp_13 = cursor.getInt(_cursorIndexOfIsEncrypted);
      _tmpIsEncrypted = _tmp_13 != 0;
      _item.setIsEncrypted(_tmpIsEncrypted);
    }
    // lastModified is set only when selected and is read with getLong to keep its full range.
    if (_cursorIndexOfLastModified != -1) {
      final long _tmpLastModified;
      _tmpLastModified = cursor.getLong(_cursorIndexOfLastModified);
      _item.setLastModified(_tmpLastModified);
    }
    // Never null: even when none of the 49 columns is present, a default-constructed TemplatePage
    // is returned.
    return _item;
  }
}
