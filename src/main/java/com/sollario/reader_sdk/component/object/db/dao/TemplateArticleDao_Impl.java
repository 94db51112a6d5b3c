/*
 * Stores TemplateArticle rows in the TemplateArticle table of a Room database and reads them back
 * by article GUID. The constructor builds four statement adapters. Each adapter pairs a SQL string
 * with a bind method that maps an entity's 22 properties to numbered placeholders. Each public
 * write method wraps one adapter call in a transaction on the shared database. The read method
 * runs a single IN query and rebuilds entities column by column. articleGuid is the value the
 * delete, update and upsert-update statements match rows on. The image and video lists move
 * through Converters as single strings in both directions.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.reader_sdk.component.object.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements TemplateArticleDao over one RoomDatabase. It holds one adapter per kind of write; the
 * constructor creates them once and every later call reuses them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TemplateArticleDao_Impl extends TemplateArticleDao {
  // Database used by every method: each write wraps its work in a transaction on it, and the read
  // query runs against it.
  private final RoomDatabase __db;

  // Inserts with INSERT OR IGNORE, so a row that hits a constraint conflict is skipped rather than
  // overwriting or throwing. Only the two insert methods use it.
  private final EntityInsertionAdapter<TemplateArticle> __insertionAdapterOfTemplateArticle;

  // Deletes by articleGuid alone; none of the entity's other properties are read.
  private final EntityDeletionOrUpdateAdapter<TemplateArticle> __deletionAdapterOfTemplateArticle;

  // Rewrites an existing row found by articleGuid using UPDATE OR REPLACE. It never inserts, even
  // though it backs the replace methods.
  private final EntityDeletionOrUpdateAdapter<TemplateArticle> __updateAdapterOfTemplateArticle;

  // Pairs a plain INSERT with a plain UPDATE. The library tries the insert first and, when it
  // fails on a unique constraint, runs the update for the same entity.
  private final EntityUpsertionAdapter<TemplateArticle> __upsertionAdapterOfTemplateArticle;

  // Builds all four adapters against the given database, which the read query also uses.
  public TemplateArticleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplateArticle = new EntityInsertionAdapter<TemplateArticle>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final TemplateArticle entity) {
        // Placeholder positions must follow the column list in createQuery below: byline is 1 and
        // articleGuid is 22. Reordering a column in one place but not the other stores values in
        // the wrong columns without any error. Each nullable string is bound as SQL NULL rather
        // than passed to bindString, which does not accept null.
        if (entity.getByline() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getByline());
        }
        // Converters flattens the image list to one string, and a null result is stored as NULL.
        // Whatever the converter does with a null or empty list therefore decides what lands in
        // the column.
        final String _tmp = Converters.fromTemplateImageListToString(entity.getImages());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        // The video list is handled the same way as the images and goes to position 3.
        final String _tmp_1 = Converters.fromTemplateVideoListToString(entity.getVideos());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        if (entity.getHeadline() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHeadline());
        }
        if (entity.getUniqueId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUniqueId());
        }
        if (entity.getShareLink() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getShareLink());
        }
        if (entity.getDateCreated() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDateCreated());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDescription());
        }
        if (entity.getSubHeadline() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSubHeadline());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLabel());
        }
        if (entity.getShortHeadline() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getShortHeadline());
        }
        if (entity.getArticleTemplate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getArticleTemplate());
        }
        if (entity.getTextDescription() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getTextDescription());
        }
        if (entity.getDescriptionNoScript() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getDescriptionNoScript());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getEditionGuid());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getSectionColour());
        }
        // orderInSection is bound as an integer with no null branch, unlike the string columns
        // around it.
        statement.bindLong(17, entity.getOrderInSection());
        if (entity.getPublishDatetime() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getPublishDatetime());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getAuthor());
        }
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // read path turns any nonzero value back into true.
        final int _tmp_2 = entity.isDropcapsDisabled() ? 1 : 0;
        statement.bindLong(20, _tmp_2);
        if (entity.getSectionName() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSectionName());
        }
        // articleGuid is bound last, at position 22. It is also the value the delete and update
        // statements match on.
        if (entity.getArticleGuid() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getArticleGuid());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR IGNORE turns a conflicting row into a no-op: the statement succeeds, the existing row
        // stays unchanged, and the id reported for that item is -1.
        return "INSERT OR IGNORE INTO `TemplateArticle` (`byline`,`images`,`videos`,`headline`,`uniqueId`,`shareLink`,`dateCreated`,`description`,`subHeadline`,`label`,`shortHeadline`,`articleTemplate`,`textDescription`,`descriptionNoScript`,`editionGuid`,`sectionColour`,`orderInSection`,`publishDatetime`,`author`,`dropcapsDisabled`,`sectionName`,`articleGuid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfTemplateArticle = new EntityDeletionOrUpdateAdapter<TemplateArticle>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final TemplateArticle entity) {
        // This statement has only one placeholder. A null articleGuid binds NULL, and since
        // `articleGuid = NULL` is never true in SQL, such an entity deletes nothing.
        if (entity.getArticleGuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getArticleGuid());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `TemplateArticle` WHERE `articleGuid` = ?";
      }
    };
    this.__updateAdapterOfTemplateArticle = new EntityDeletionOrUpdateAdapter<TemplateArticle>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final TemplateArticle entity) {
        // Positions 1 to 22 fill the SET list in the same order as the insert. Position 23 is the
        // WHERE value.
        if (entity.getByline() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getByline());
        }
        final String _tmp = Converters.fromTemplateImageListToString(entity.getImages());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        final String _tmp_1 = Converters.fromTemplateVideoListToString(entity.getVideos());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        if (entity.getHeadline() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHeadline());
        }
        if (entity.getUniqueId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUniqueId());
        }
        if (entity.getShareLink() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getShareLink());
        }
        if (entity.getDateCreated() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDateCreated());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDescription());
        }
        if (entity.getSubHeadline() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSubHeadline());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLabel());
        }
        if (entity.getShortHeadline() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getShortHeadline());
        }
        if (entity.getArticleTemplate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getArticleTemplate());
        }
        if (entity.getTextDescription() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getTextDescription());
        }
        if (entity.getDescriptionNoScript() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getDescriptionNoScript());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getEditionGuid());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getSectionColour());
        }
        statement.bindLong(17, entity.getOrderInSection());
        if (entity.getPublishDatetime() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getPublishDatetime());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getAuthor());
        }
        final int _tmp_2 = entity.isDropcapsDisabled() ? 1 : 0;
        statement.bindLong(20, _tmp_2);
        if (entity.getSectionName() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSectionName());
        }
        if (entity.getArticleGuid() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getArticleGuid());
        }
        // articleGuid is bound a second time, for the WHERE clause. The row is therefore found by
        // the entity's own GUID, and the SET writes the same GUID back. An entity whose GUID
        // matches no row, or is null, changes nothing.
        if (entity.getArticleGuid() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getArticleGuid());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means that if the new values collide with a unique constraint held by a
        // different row, SQLite deletes that other row and completes the update instead of
        // failing.
        return "UPDATE OR REPLACE `TemplateArticle` SET `byline` = ?,`images` = ?,`videos` = ?,`headline` = ?,`uniqueId` = ?,`shareLink` = ?,`dateCreated` = ?,`description` = ?,`subHeadline` = ?,`label` = ?,`shortHeadline` = ?,`articleTemplate` = ?,`textDescription` = ?,`descriptionNoScript` = ?,`editionGuid` = ?,`sectionColour` = ?,`orderInSection` = ?,`publishDatetime` = ?,`author` = ?,`dropcapsDisabled` = ?,`sectionName` = ?,`articleGuid` = ? WHERE `articleGuid` = ?";
      }
    };
    // The upsert needs its own insert statement. This insert has no OR clause, so a conflict
    // raises an exception the upsertion adapter can react to; the OR IGNORE insert above would
    // swallow the conflict.
    this.__upsertionAdapterOfTemplateArticle = new EntityUpsertionAdapter<TemplateArticle>(new EntityInsertionAdapter<TemplateArticle>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final TemplateArticle entity) {
        // This uses the same 22-position layout as the first insert adapter. Every bind method
        // here repeats the layout separately, so a column change must be made in all of them.
        if (entity.getByline() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getByline());
        }
        final String _tmp = Converters.fromTemplateImageListToString(entity.getImages());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        final String _tmp_1 = Converters.fromTemplateVideoListToString(entity.getVideos());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        if (entity.getHeadline() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHeadline());
        }
        if (entity.getUniqueId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUniqueId());
        }
        if (entity.getShareLink() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getShareLink());
        }
        if (entity.getDateCreated() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDateCreated());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDescription());
        }
        if (entity.getSubHeadline() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSubHeadline());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLabel());
        }
        if (entity.getShortHeadline() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getShortHeadline());
        }
        if (entity.getArticleTemplate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getArticleTemplate());
        }
        if (entity.getTextDescription() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getTextDescription());
        }
        if (entity.getDescriptionNoScript() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getDescriptionNoScript());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getEditionGuid());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getSectionColour());
        }
        statement.bindLong(17, entity.getOrderInSection());
        if (entity.getPublishDatetime() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getPublishDatetime());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getAuthor());
        }
        final int _tmp_2 = entity.isDropcapsDisabled() ? 1 : 0;
        statement.bindLong(20, _tmp_2);
        if (entity.getSectionName() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSectionName());
        }
        if (entity.getArticleGuid() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getArticleGuid());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Plain INSERT: a unique-key conflict throws, and that exception lets the upsertion
        // adapter switch to the update below.
        return "INSERT INTO `TemplateArticle` (`byline`,`images`,`videos`,`headline`,`uniqueId`,`shareLink`,`dateCreated`,`description`,`subHeadline`,`label`,`shortHeadline`,`articleTemplate`,`textDescription`,`descriptionNoScript`,`editionGuid`,`sectionColour`,`orderInSection`,`publishDatetime`,`author`,`dropcapsDisabled`,`sectionName`,`articleGuid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    }, new EntityDeletionOrUpdateAdapter<TemplateArticle>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final TemplateArticle entity) {
        // Update half of the upsert, run only when the insert hit a conflict. It binds the same 23
        // positions as the replace adapter.
        if (entity.getByline() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getByline());
        }
        final String _tmp = Converters.fromTemplateImageListToString(entity.getImages());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        final String _tmp_1 = Converters.fromTemplateVideoListToString(entity.getVideos());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        if (entity.getHeadline() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHeadline());
        }
        if (entity.getUniqueId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUniqueId());
        }
        if (entity.getShareLink() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getShareLink());
        }
        if (entity.getDateCreated() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDateCreated());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDescription());
        }
        if (entity.getSubHeadline() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSubHeadline());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLabel());
        }
        if (entity.getShortHeadline() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getShortHeadline());
        }
        if (entity.getArticleTemplate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getArticleTemplate());
        }
        if (entity.getTextDescription() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getTextDescription());
        }
        if (entity.getDescriptionNoScript() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getDescriptionNoScript());
        }
        if (entity.getEditionGuid() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getEditionGuid());
        }
        if (entity.getSectionColour() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getSectionColour());
        }
        statement.bindLong(17, entity.getOrderInSection());
        if (entity.getPublishDatetime() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getPublishDatetime());
        }
        if (entity.getAuthor() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getAuthor());
        }
        final int _tmp_2 = entity.isDropcapsDisabled() ? 1 : 0;
        statement.bindLong(20, _tmp_2);
        if (entity.getSectionName() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSectionName());
        }
        if (entity.getArticleGuid() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getArticleGuid());
        }
        // Position 23 again selects the existing row by articleGuid.
        if (entity.getArticleGuid() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getArticleGuid());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Plain UPDATE without OR REPLACE. Unlike replace(), a collision on another unique column
        // fails here instead of deleting the other row.
        return "UPDATE `TemplateArticle` SET `byline` = ?,`images` = ?,`videos` = ?,`headline` = ?,`uniqueId` = ?,`shareLink` = ?,`dateCreated` = ?,`description` = ?,`subHeadline` = ?,`label` = ?,`shortHeadline` = ?,`articleTemplate` = ?,`textDescription` = ?,`descriptionNoScript` = ?,`editionGuid` = ?,`sectionColour` = ?,`orderInSection` = ?,`publishDatetime` = ?,`author` = ?,`dropcapsDisabled` = ?,`sectionName` = ?,`articleGuid` = ? WHERE `articleGuid` = ?";
      }
    });
  }

  @Override
  public long insert(final TemplateArticle item) {
    // Returns the new row id, or -1 when OR IGNORE skipped the row. The library check runs before
    // beginTransaction, so a disallowed call fails before any work starts.
    // setTransactionSuccessful is reached only if the adapter returns normally. If the adapter
    // throws, endTransaction in finally rolls the work back and the exception propagates.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTemplateArticle.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // All items go in one transaction. The returned array holds one id per item in list order, with
  // -1 where a row was ignored; for example, three items where the second conflicts give an id,
  // -1, an id. An exception rolls back every item, including those already inserted.
  @Override
  public long[] insert(final List<TemplateArticle> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long[] _result = __insertionAdapterOfTemplateArticle.insertAndReturnIdsArray(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row whose articleGuid matches the item. No matching row, or a null GUID, is not an
  // error.
  @Override
  public void delete(final TemplateArticle item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTemplateArticle.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each item's row inside one transaction, so either the whole batch commits or, if one
  // deletion throws, none do.
  @Override
  public void delete(final List<TemplateArticle> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTemplateArticle.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the existing row keyed by the item's articleGuid and creates no row when none
  // matches. Because of OR REPLACE, any other row whose unique columns clash with the new values
  // is removed.
  @Override
  public void replace(final TemplateArticle item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTemplateArticle.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Works like the single-item replace, item by item in list order inside one transaction. With
  // duplicate GUIDs in the list, the last item's values remain in the row.
  @Override
  public void replace(final List<TemplateArticle> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTemplateArticle.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the item, or updates the row with its articleGuid when the insert hits a unique-key
  // conflict. The transaction keeps the failed insert attempt and the update together.
  @Override
  public void upsert(final TemplateArticle item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfTemplateArticle.upsert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Upserts each item in turn inside one transaction. A later item with the same GUID as an
  // earlier one updates the row that the earlier item created.
  @Override
  public void upsert(final List<TemplateArticle> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfTemplateArticle.upsert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns an empty list because this class calls Converters only through static methods and
  // needs no converter instance.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Returns the rows whose articleGuid is in the list, in whatever order SQLite yields them, since
  // the query has no ORDER BY. GUIDs with no row are simply absent, and duplicate GUIDs in the
  // input do not produce duplicate rows. An empty list produces `in ()`, which SQLite accepts and
  // which matches nothing, so the result is an empty list.
  @Override
  public List<TemplateArticle> getArticlesUnordered(final List<String> articleGuids) {
    // The SQL is built on every call because the placeholder count depends on the list size; three
    // GUIDs give `... in (?,?,?)`.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM TemplateArticle WHERE `articleGuid` in (");
    final int _inputSize = articleGuids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed parameters come before the list, so the argument count is just the list size.
    // acquire hands out a pooled query object, which must be released in the finally block.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Placeholders are 1-based and bound in list order. A null element binds NULL, which IN never
    // matches.
    int _argIndex = 1;
    for (String _item : articleGuids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. If a column is missing from
      // the result, the lookup throws instead of reading the wrong column.
      final int _cursorIndexOfByline = CursorUtil.getColumnIndexOrThrow(_cursor, "byline");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final int _cursorIndexOfVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "videos");
      final int _cursorIndexOfHeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "headline");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfShareLink = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLink");
      final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "dateCreated");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSubHeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "subHeadline");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfShortHeadline = CursorUtil.getColumnIndexOrThrow(_cursor, "shortHeadline");
      final int _cursorIndexOfArticleTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "articleTemplate");
      final int _cursorIndexOfTextDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "textDescription");
      final int _cursorIndexOfDescriptionNoScript = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptionNoScript");
      final int _cursorIndexOfEditionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "editionGuid");
      final int _cursorIndexOfSectionColour = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionColour");
      final int _cursorIndexOfOrderInSection = CursorUtil.getColumnIndexOrThrow(_cursor, "orderInSection");
      final int _cursorIndexOfPublishDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "publishDatetime");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfDropcapsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "dropcapsDisabled");
      final int _cursorIndexOfSectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionName");
      final int _cursorIndexOfArticleGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "articleGuid");
      // The list is sized from the row count so it does not have to grow while it fills.
      final List<TemplateArticle> _result = new ArrayList<TemplateArticle>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TemplateArticle _item_1;
        // Each row becomes a new entity through the no-argument constructor, with every column set
        // through its setter.
        _item_1 = new TemplateArticle();
        final String _tmpByline;
        // Each string column is checked with isNull first, so a NULL column maps explicitly to a
        // null property.
        if (_cursor.isNull(_cursorIndexOfByline)) {
          _tmpByline = null;
        } else {
          _tmpByline = _cursor.getString(_cursorIndexOfByline);
        }
        _item_1.setByline(_tmpByline);
        final String _tmp;
        // The raw string, or null, is passed to Converters to rebuild the image list. What list
        // results from null or malformed text is decided there.
        if (_cursor.isNull(_cursorIndexOfImages)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfImages);
        }
        _item_1.setImages(Converters.fromStringToTemplateImageList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfVideos)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfVideos);
        }
        _item_1.setVideos(Converters.fromStringToTemplateVideoList(_tmp_1));
        final String _tmpHeadline;
        if (_cursor.isNull(_cursorIndexOfHeadline)) {
          _tmpHeadline = null;
        } else {
          _tmpHeadline = _cursor.getString(_cursorIndexOfHeadline);
        }
        _item_1.setHeadline(_tmpHeadline);
        final String _tmpUniqueId;
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _tmpUniqueId = null;
        } else {
          _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        }
        _item_1.setUniqueId(_tmpUniqueId);
        final String _tmpShareLink;
        if (_cursor.isNull(_cursorIndexOfShareLink)) {
          _tmpShareLink = null;
        } else {
          _tmpShareLink = _cursor.getString(_cursorIndexOfShareLink);
        }
        _item_1.setShareLink(_tmpShareLink);
        final String _tmpDateCreated;
        if (_cursor.isNull(_cursorIndexOfDateCreated)) {
          _tmpDateCreated = null;
        } else {
          _tmpDateCreated = _cursor.getString(_cursorIndexOfDateCreated);
        }
        _item_1.setDateCreated(_tmpDateCreated);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item_1.setDescription(_tmpDescription);
        final String _tmpSubHeadline;
        if (_cursor.isNull(_cursorIndexOfSubHeadline)) {
          _tmpSubHeadline = null;
        } else {
          _tmpSubHeadline = _cursor.getString(_cursorIndexOfSubHeadline);
        }
        _item_1.setSubHeadline(_tmpSubHeadline);
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        _item_1.setLabel(_tmpLabel);
        final String _tmpShortHeadline;
        if (_cursor.isNull(_cursorIndexOfShortHeadline)) {
          _tmpShortHeadline = null;
        } else {
          _tmpShortHeadline = _cursor.getString(_cursorIndexOfShortHeadline);
        }
        _item_1.setShortHeadline(_tmpShortHeadline);
        final String _tmpArticleTemplate;
        if (_cursor.isNull(_cursorIndexOfArticleTemplate)) {
          _tmpArticleTemplate = null;
        } else {
          _tmpArticleTemplate = _cursor.getString(_cursorIndexOfArticleTemplate);
        }
        _item_1.setArticleTemplate(_tmpArticleTemplate);
        final String _tmpTextDescription;
        if (_cursor.isNull(_cursorIndexOfTextDescription)) {
          _tmpTextDescription = null;
        } else {
          _tmpTextDescription = _cursor.getString(_cursorIndexOfTextDescription);
        }
        _item_1.setTextDescription(_tmpTextDescription);
        final String _tmpDescriptionNoScript;
        if (_cursor.isNull(_cursorIndexOfDescriptionNoScript)) {
          _tmpDescriptionNoScript = null;
        } else {
          _tmpDescriptionNoScript = _cursor.getString(_cursorIndexOfDescriptionNoScript);
        }
        _item_1.setDescriptionNoScript(_tmpDescriptionNoScript);
        final String _tmpEditionGuid;
        if (_cursor.isNull(_cursorIndexOfEditionGuid)) {
          _tmpEditionGuid = null;
        } else {
          _tmpEditionGuid = _cursor.getString(_cursorIndexOfEditionGuid);
        }
        _item_1.setEditionGuid(_tmpEditionGuid);
        final String _tmpSectionColour;
        if (_cursor.isNull(_cursorIndexOfSectionColour)) {
          _tmpSectionColour = null;
        } else {
          _tmpSectionColour = _cursor.getString(_cursorIndexOfSectionColour);
        }
        _item_1.setSectionColour(_tmpSectionColour);
        // Read with getInt and no null check, matching the write side, which always binds a
        // number.
        _item_1.setOrderInSection(_cursor.getInt(_cursorIndexOfOrderInSection));
        final String _tmpPublishDatetime;
        if (_cursor.isNull(_cursorIndexOfPublishDatetime)) {
          _tmpPublishDatetime = null;
        } else {
          _tmpPublishDatetime = _cursor.getString(_cursorIndexOfPublishDatetime);
        }
        _item_1.setPublishDatetime(_tmpPublishDatetime);
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        _item_1.setAuthor(_tmpAuthor);
        final boolean _tmpDropcapsDisabled;
        final int _tmp_2;
        // Any nonzero stored value reads back as true, so 1 gives true and 0 gives false.
        _tmp_2 = _cursor.getInt(_cursorIndexOfDropcapsDisabled);
        _tmpDropcapsDisabled = _tmp_2 != 0;
        _item_1.setDropcapsDisabled(_tmpDropcapsDisabled);
        final String _tmpSectionName;
        if (_cursor.isNull(_cursorIndexOfSectionName)) {
          _tmpSectionName = null;
        } else {
          _tmpSectionName = _cursor.getString(_cursorIndexOfSectionName);
        }
        _item_1.setSectionName(_tmpSectionName);
        final String _tmpArticleGuid;
        if (_cursor.isNull(_cursorIndexOfArticleGuid)) {
          _tmpArticleGuid = null;
        } else {
          _tmpArticleGuid = _cursor.getString(_cursorIndexOfArticleGuid);
        }
        _item_1.setArticleGuid(_tmpArticleGuid);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement run even when mapping throws. Releasing
      // returns the query object to the shared pool, so it must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }
}
