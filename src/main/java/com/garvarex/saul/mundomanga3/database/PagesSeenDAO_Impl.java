/*
 * Stores and reads per-chapter page progress in the pages_seen table through Room's statement and
 * cursor helpers. The constructor builds one insert adapter and one update adapter, each binding a
 * MangaChapterEntity's four fields into a prepared statement. insert and update hand whole lists
 * to these adapters inside a transaction on the given RoomDatabase. The two queries build
 * MangaChapterEntity objects column by column from a cursor, and the second filters by manga id.
 * Each method first asserts it is not running inside a suspending transaction.
 */
package com.garvarex.saul.mundomanga3.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Kept by hand in the shape Room 2.2 generates for PagesSeenDAO. Every write runs in its own
 * transaction, and reads map cursor columns by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PagesSeenDAO_Impl implements PagesSeenDAO {
  // The database that both adapters and both queries run against; the adapters are bound to it in
  // the constructor, so they share its connection and transactions.
  private final RoomDatabase __db;

  // Binds each entity of a list into the INSERT statement given by createQuery.
  private final EntityInsertionAdapter<MangaChapterEntity> __insertionAdapterOfMangaChapterEntity;

  private final EntityDeletionOrUpdateAdapter<MangaChapterEntity> __updateAdapterOfMangaChapterEntity;

  public PagesSeenDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery gives the SQL, and bind fills its four placeholders in column order: id,
    // chapter_number, pages_seen, manga_id.
    this.__insertionAdapterOfMangaChapterEntity = new EntityInsertionAdapter<MangaChapterEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entity gets its id from AUTOINCREMENT. Any
        // other id is written as given.
        return "INSERT OR ABORT INTO `pages_seen` (`id`,`chapter_number`,`pages_seen`,`manga_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MangaChapterEntity value) {
        stmt.bindLong(1, value.getId());
        // Bound as a double, so a fractional chapter such as 12.5 keeps its decimals.
        stmt.bindDouble(2, value.getChapterNumber());
        stmt.bindLong(3, value.getPagesSeen());
        // manga_id is the only nullable column.
        if (value.getMangaId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMangaId());
        }
      }
    };
    // Binds the same four columns as the insert, then binds the id again for the WHERE clause, so
    // a row is matched by its stored id.
    this.__updateAdapterOfMangaChapterEntity = new EntityDeletionOrUpdateAdapter<MangaChapterEntity>(__db) {
      @Override
      public String createQuery() {
        // Index 5 is the WHERE key; indexes 1 and 5 get the same id.
        return "UPDATE OR ABORT `pages_seen` SET `id` = ?,`chapter_number` = ?,`pages_seen` = ?,`manga_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MangaChapterEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getChapterNumber());
        stmt.bindLong(3, value.getPagesSeen());
        if (value.getMangaId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMangaId());
        }
        // This is the same value as placeholder 1, so SET id equals WHERE id and an update never
        // moves a row to another id.
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public void insert(final ArrayList<MangaChapterEntity> mangaChapterEntities) {
    // Room throws here if called inside a suspending transaction, where this blocking transaction
    // could not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All or nothing: a failing row rolls back the whole list.
      __insertionAdapterOfMangaChapterEntity.insert(mangaChapterEntities);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when the adapter throws. If setTransactionSuccessful was not reached,
      // endTransaction rolls back instead of committing.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ArrayList<MangaChapterEntity> mangaChapterEntities) {
    __db.assertNotSuspendingTransaction();
    // Uses the same begin, mark-successful and end sequence as insert, so the whole list is
    // updated or none of it is.
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so an unknown id goes unnoticed.
      __updateAdapterOfMangaChapterEntity.handleMultiple(mangaChapterEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MangaChapterEntity> getAllPagesSeen() {
    final String _sql = "SELECT * FROM pages_seen";
    // Takes a pooled statement with 0 argument slots. The finally must release it to return it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once, before the loop, so the column order of SELECT * does not
      // matter. A missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChapterNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_number");
      final int _cursorIndexOfPagesSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "pages_seen");
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      // No rows give an empty list, never null.
      final List<MangaChapterEntity> _result = new ArrayList<MangaChapterEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MangaChapterEntity _item;
        _item = new MangaChapterEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final double _tmpChapterNumber;
        _tmpChapterNumber = _cursor.getDouble(_cursorIndexOfChapterNumber);
        _item.setChapterNumber(_tmpChapterNumber);
        final int _tmpPagesSeen;
        _tmpPagesSeen = _cursor.getInt(_cursorIndexOfPagesSeen);
        _item.setPagesSeen(_tmpPagesSeen);
        final String _tmpMangaId;
        // getString gives null for a NULL manga_id, which matches the null that the insert adapter
        // allows.
        _tmpMangaId = _cursor.getString(_cursorIndexOfMangaId);
        _item.setMangaId(_tmpMangaId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both cleanups sit in the finally, so the cursor is closed and the statement released even
      // when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MangaChapterEntity> getPagesSeen(String mangaId) {
    final String _sql = "SELECT * FROM pages_seen WHERE manga_id = ?";
    // One argument slot, for the manga_id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite argument indexes start at 1.
    int _argIndex = 1;
    // "manga_id = NULL" never matches, so a null id yields an empty list.
    if (mangaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mangaId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChapterNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_number");
      final int _cursorIndexOfPagesSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "pages_seen");
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      final List<MangaChapterEntity> _result = new ArrayList<MangaChapterEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MangaChapterEntity _item;
        _item = new MangaChapterEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final double _tmpChapterNumber;
        _tmpChapterNumber = _cursor.getDouble(_cursorIndexOfChapterNumber);
        _item.setChapterNumber(_tmpChapterNumber);
        final int _tmpPagesSeen;
        _tmpPagesSeen = _cursor.getInt(_cursorIndexOfPagesSeen);
        _item.setPagesSeen(_tmpPagesSeen);
        final String _tmpMangaId;
        _tmpMangaId = _cursor.getString(_cursorIndexOfMangaId);
        _item.setMangaId(_tmpMangaId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
