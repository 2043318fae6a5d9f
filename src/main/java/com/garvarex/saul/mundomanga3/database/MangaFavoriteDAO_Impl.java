/*
 * Implements the manga_favorite DAO over the RoomDatabase passed in. Writes go through two
 * reusable statement adapters built once in the constructor, and every write method wraps its
 * adapter call in a transaction so a failure rolls everything back. Reads bind arguments into a
 * pooled query and copy cursor rows into fresh MangaFavoriteEntity objects through their setters.
 * They close the cursor and release the query whether or not mapping succeeds. The favorite column
 * carries booleans as 1 and 0.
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

import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MangaFavoriteDAO_Impl implements MangaFavoriteDAO {
  // Shared database handle; each method first calls assertNotSuspendingTransaction so these
  // blocking calls are not mixed into a suspending transaction.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MangaFavoriteEntity> __insertionAdapterOfMangaFavoriteEntity;

  private final EntityDeletionOrUpdateAdapter<MangaFavoriteEntity> __updateAdapterOfMangaFavoriteEntity;

  public MangaFavoriteDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMangaFavoriteEntity = new EntityInsertionAdapter<MangaFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `manga_favorite` (`manga_id`,`favorite`,`last_chapter_read`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MangaFavoriteEntity value) {
        // A null id is bound as SQL NULL, and because the column is a NOT NULL primary key such an
        // insert fails under OR ABORT.
        if (value.getMangaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMangaId());
        }
        final int _tmp;
        // true becomes 1 and false becomes 0, the same encoding the reads decode with != 0.
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindDouble(3, value.getLastChapterRead());
      }
    };
    this.__updateAdapterOfMangaFavoriteEntity = new EntityDeletionOrUpdateAdapter<MangaFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // The row is found by its own current manga_id, which is bound at positions 1 and 4. An
        // update can change favorite and last_chapter_read but never moves a row to a new id, and
        // a missing row changes nothing.
        return "UPDATE OR ABORT `manga_favorite` SET `manga_id` = ?,`favorite` = ?,`last_chapter_read` = ? WHERE `manga_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MangaFavoriteEntity value) {
        if (value.getMangaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMangaId());
        }
        final int _tmp;
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindDouble(3, value.getLastChapterRead());
        if (value.getMangaId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMangaId());
        }
      }
    };
  }

  @Override
  public void insert(final MangaFavoriteEntity mangaFavorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMangaFavoriteEntity.insert(mangaFavorite);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; otherwise it rolls
      // the insert back.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<MangaFavoriteEntity> mangaFavoriteEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction. If the third of five entries hits an existing
      // manga_id, the abort exception skips setTransactionSuccessful and the two earlier rows are
      // rolled back too.
      __insertionAdapterOfMangaFavoriteEntity.insert(mangaFavoriteEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MangaFavoriteEntity mangaFavorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMangaFavoriteEntity.handle(mangaFavorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MangaFavoriteEntity getMangaPreferencesWithId(String id) {
    final String _sql = "SELECT * FROM manga_favorite WHERE manga_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes the WHERE clause compare against NULL, which SQL never treats as true, so
    // a null id always yields null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name so the mapping does not depend on the order SELECT * returns
      // them in; a missing column throws instead of reading the wrong field.
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfLastChapterRead = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_read");
      final MangaFavoriteEntity _result;
      // manga_id is the primary key, so at most one row comes back; an empty cursor gives null
      // rather than an entity.
      if(_cursor.moveToFirst()) {
        _result = new MangaFavoriteEntity();
        final String _tmpMangaId;
        _tmpMangaId = _cursor.getString(_cursorIndexOfMangaId);
        _result.setMangaId(_tmpMangaId);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        // Any nonzero stored value reads as true, not only 1.
        _tmpFavorite = _tmp != 0;
        _result.setFavorite(_tmpFavorite);
        final double _tmpLastChapterRead;
        _tmpLastChapterRead = _cursor.getDouble(_cursorIndexOfLastChapterRead);
        _result.setLastChapterRead(_tmpLastChapterRead);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run even if mapping throws, which returns the
      // statement to Room's shared pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MangaFavoriteEntity getFavoriteMangaWithId(String name, boolean isFavorite) {
    final String _sql = "SELECT * FROM manga_favorite WHERE manga_id = ? AND favorite = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The second placeholder takes the flag as 1 or 0, after the id or NULL at position 1.
    _argIndex = 2;
    final int _tmp;
    _tmp = isFavorite ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfLastChapterRead = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_read");
      final MangaFavoriteEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new MangaFavoriteEntity();
        final String _tmpMangaId;
        _tmpMangaId = _cursor.getString(_cursorIndexOfMangaId);
        _result.setMangaId(_tmpMangaId);
        final boolean _tmpFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp_1 != 0;
        _result.setFavorite(_tmpFavorite);
        final double _tmpLastChapterRead;
        _tmpLastChapterRead = _cursor.getDouble(_cursorIndexOfLastChapterRead);
        _result.setLastChapterRead(_tmpLastChapterRead);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getAllFavoriteMangas(boolean isFavorite) {
    final String _sql = "SELECT manga_id FROM manga_favorite WHERE favorite = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFavorite ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only manga_id is selected, so index 0 is that column; the list is presized from the row
      // count and is empty, never null, when nothing matches.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MangaFavoriteEntity> getAllFavoriteDataMangas(boolean isFavorite) {
    final String _sql = "SELECT * FROM manga_favorite WHERE favorite = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFavorite ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfLastChapterRead = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_read");
      // Each row gets its own new entity, and the list keeps the cursor's order, which the query
      // leaves unspecified because it has no ORDER BY.
      final List<MangaFavoriteEntity> _result = new ArrayList<MangaFavoriteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MangaFavoriteEntity _item;
        _item = new MangaFavoriteEntity();
        final String _tmpMangaId;
        _tmpMangaId = _cursor.getString(_cursorIndexOfMangaId);
        _item.setMangaId(_tmpMangaId);
        final boolean _tmpFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpFavorite);
        final double _tmpLastChapterRead;
        _tmpLastChapterRead = _cursor.getDouble(_cursorIndexOfLastChapterRead);
        _item.setLastChapterRead(_tmpLastChapterRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
