/*
 * Implements the database declared in AppDatabase. The open helper creates the two tables in a new
 * file or migrates an old one, then onValidateSchema checks the live tables against the expected
 * layout, and onOpen stores the handle and starts change tracking. The invalidation tracker
 * watches both tables. Each DAO getter lazily builds one implementation bound to this instance.
 * clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.garvarex.saul.mundomanga3.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO, volatile so the unsynchronized read in getMangaFavoriteDAO sees a fully built
  // instance published under the lock.
  private volatile MangaFavoriteDAO _mangaFavoriteDAO;

  private volatile PagesSeenDAO _pagesSeenDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _configuration) {
    // Delegate version 3 matches the @Database version, and the first string passed after the
    // delegate is the same identity value that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // last_chapter_read defaults to -10 at the SQL level, so rows inserted without that column
        // still satisfy NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `manga_favorite` (`manga_id` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `last_chapter_read` REAL NOT NULL DEFAULT -10, PRIMARY KEY(`manga_id`))");
        // pages_seen gets an AUTOINCREMENT key, and its manga_id is the only nullable column in
        // either table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pages_seen` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapter_number` REAL NOT NULL, `pages_seen` INTEGER NOT NULL, `manga_id` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under this fixed id, so running table creation
        // again overwrites the stored identity instead of adding rows.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e7a40b8991fa484ddda992fcb9aa059e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped and room_master_table survives; registered
        // callbacks are told afterwards that data was lost.
        _db.execSQL("DROP TABLE IF EXISTS `manga_favorite`");
        _db.execSQL("DROP TABLE IF EXISTS `pages_seen`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the tracker initialised before user callbacks run, so a
        // callback that queries or observes tables already has a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, type affinity, not-null flag, primary-key position (0 means not
        // in the key) and default value; these mirror createAllTables, and any difference,
        // including the '-10' default, fails validation.
        final HashMap<String, TableInfo.Column> _columnsMangaFavorite = new HashMap<String, TableInfo.Column>(3);
        _columnsMangaFavorite.put("manga_id", new TableInfo.Column("manga_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaFavorite.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaFavorite.put("last_chapter_read", new TableInfo.Column("last_chapter_read", "REAL", true, 0, "-10", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMangaFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMangaFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMangaFavorite = new TableInfo("manga_favorite", _columnsMangaFavorite, _foreignKeysMangaFavorite, _indicesMangaFavorite);
        final TableInfo _existingMangaFavorite = TableInfo.read(_db, "manga_favorite");
        // A mismatch returns a failed result carrying both the expected and the found layout, so
        // the message shows exactly what differs.
        if (! _infoMangaFavorite.equals(_existingMangaFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "manga_favorite(com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity).\n"
                  + " Expected:\n" + _infoMangaFavorite + "\n"
                  + " Found:\n" + _existingMangaFavorite);
        }
        final HashMap<String, TableInfo.Column> _columnsPagesSeen = new HashMap<String, TableInfo.Column>(4);
        _columnsPagesSeen.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagesSeen.put("chapter_number", new TableInfo.Column("chapter_number", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagesSeen.put("pages_seen", new TableInfo.Column("pages_seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // manga_id is declared nullable here, matching the column created above; declaring it
        // not-null would make existing databases fail this check.
        _columnsPagesSeen.put("manga_id", new TableInfo.Column("manga_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPagesSeen = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPagesSeen = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPagesSeen = new TableInfo("pages_seen", _columnsPagesSeen, _foreignKeysPagesSeen, _indicesPagesSeen);
        final TableInfo _existingPagesSeen = TableInfo.read(_db, "pages_seen");
        if (! _infoPagesSeen.equals(_existingPagesSeen)) {
          return new RoomOpenHelper.ValidationResult(false, "pages_seen(com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity).\n"
                  + " Expected:\n" + _infoPagesSeen + "\n"
                  + " Found:\n" + _existingPagesSeen);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e7a40b8991fa484ddda992fcb9aa059e", "ad9610c9d706b02713b1710f9dd5c91f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context)
        .name(_configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = _configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only the two base tables are tracked for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "manga_favorite","pages_seen");
  }

  @Override
  public void clearAllTables() {
    // Deleting runs blocking SQL, so calling this on the main thread throws before anything is
    // touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `manga_favorite`");
      _db.execSQL("DELETE FROM `pages_seen`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and a VACUUM shrink the file; VACUUM is
      // skipped while an enclosing transaction is still open because SQLite cannot vacuum inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MangaFavoriteDAO getMangaFavoriteDAO() {
    // Double-checked locking: the fast path skips synchronization once the DAO exists, and the
    // second null check under the lock stops two threads from each creating one.
    if (_mangaFavoriteDAO != null) {
      return _mangaFavoriteDAO;
    } else {
      synchronized(this) {
        if(_mangaFavoriteDAO == null) {
          _mangaFavoriteDAO = new MangaFavoriteDAO_Impl(this);
        }
        return _mangaFavoriteDAO;
      }
    }
  }

  @Override
  public PagesSeenDAO getPagesSeenDAO() {
    if (_pagesSeenDAO != null) {
      return _pagesSeenDAO;
    } else {
      synchronized(this) {
        if(_pagesSeenDAO == null) {
          _pagesSeenDAO = new PagesSeenDAO_Impl(this);
        }
        return _pagesSeenDAO;
      }
    }
  }
}
