/*
 * Checks the application's start-up under Robolectric: onCreate opens the Room database at version
 * 3, and it reads the content flag from general/content into statics and preferences. The database
 * is either created fresh or migrated from a version 1 or 2 file that oldDatabase writes
 * beforehand. The migration tests must write and close that file before assertUpgraded calls
 * onCreate, because that call is what opens and upgrades it. setUp resets TestData first, so
 * statics and Firestore data from a previous test don't leak in.
 */
package com.garvarex.saul.mundomanga3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.garvarex.saul.mundomanga3.database.AppDatabase;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** App start: the Room database (fresh and upgraded) and the content flag. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /**
     * The application Robolectric provides for this test; each test calls onCreate on it itself.
     */
    private BaseApplication app;

    @Before
    public void setUp() {
        TestData.reset();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void freshInstallOpensVersion3() {
        // No database file exists yet, so Room creates the schema at version 3 directly and no
        // migration runs.
        app.onCreate();
        AppDatabase db = app.appDatabase;
        // Inserted with only an id, the row's last chapter read comes back as -10, the same value
        // assertUpgraded expects on migrated rows.
        db.getMangaFavoriteDAO().insert(new MangaFavoriteEntity("m1"));
        assertEquals(3, db.getOpenHelper().getReadableDatabase().getVersion());
        assertEquals(-10, db.getMangaFavoriteDAO().getMangaPreferencesWithId("m1").getLastChapterRead(), 0);
    }

    @Test
    public void version2DatabaseIsMigratedKeepingRows() {
        // Version 2 pages_seen: AUTOINCREMENT ids and NOT NULL columns, so the rows below leave
        // the ids to SQLite.
        SQLiteDatabase old = oldDatabase(2, "CREATE TABLE `pages_seen` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapter_number` REAL NOT NULL, "
                + "`pages_seen` INTEGER NOT NULL, `manga_id` TEXT)");
        // Two rows for m1: chapter 4.5 with 12 pages, then chapter 5 with 3 pages, as
        // assertUpgraded expects them.
        old.execSQL("INSERT INTO pages_seen (chapter_number, pages_seen, manga_id) VALUES (4.5, 12, 'm1'), (5, 3, 'm1')");
        // Closed so that Room opens the file itself and reads the version oldDatabase set.
        old.close();
        assertUpgraded();
    }

    @Test
    public void version1DatabaseGoesThroughBothMigrations() {
        // Version 1 pages_seen has no AUTOINCREMENT and nullable columns, so the rows carry
        // explicit ids 7 and 9; after both migrations the result must match the version 2 case.
        SQLiteDatabase old = oldDatabase(1, "CREATE TABLE `pages_seen` (`id` INTEGER PRIMARY KEY NOT NULL, `chapter_number` REAL, `pages_seen` INTEGER, `manga_id` TEXT)");
        old.execSQL("INSERT INTO pages_seen (id, chapter_number, pages_seen, manga_id) VALUES (7, 4.5, 12, 'm1'), (9, 5, 3, 'm1')");
        old.close();
        assertUpgraded();
    }

    @Test
    public void contentFlagIsReadAndStored() {
        PreferenceUtils prefs = new PreferenceUtils(app);
        // Cleared so that the asserts below prove onCreate's answer arrived, rather than seeing
        // the true that TestData.reset leaves.
        BaseApplication.showContentVarReceived = false;
        app.onCreate();
        // The flag is answered through the main looper, so idle must run before the statics are
        // checked.
        TestData.idle();
        assertTrue(BaseApplication.showContentVarReceived);
        // With no general/content document, the flag ends up false in the static and in the stored
        // preference.
        assertFalse(BaseApplication.showContent);
        assertFalse(prefs.getBoolean(PreferenceUtils.CONTENT_MUST_BE_SHOWN, false));

        // Now the document holds showContent_v_21 true, so the second onCreate must turn on both
        // the static and the preference.
        TestData.set("general/content", "showContent_v_21", true);
        BaseApplication.showContentVarReceived = false;
        app.onCreate();
        TestData.idle();
        assertTrue(BaseApplication.showContentVarReceived);
        assertTrue(BaseApplication.showContent);
        assertTrue(prefs.getBoolean(PreferenceUtils.CONTENT_MUST_BE_SHOWN, false));
    }

    /** db-manga at an old version: manga_favorite without last_chapter_read, two favourites. */
    private SQLiteDatabase oldDatabase(int version, String createPagesSeen) {
        // Writes at the path Room opens for AppDatabase.DATABSE_NAME; the directory is created
        // first because openOrCreateDatabase needs it to exist.
        File file = app.getDatabasePath(AppDatabase.DATABSE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `manga_favorite` (`manga_id` TEXT NOT NULL, `favorite` INTEGER NOT NULL, PRIMARY KEY(`manga_id`))");
        old.execSQL(createPagesSeen);
        // A room_master_table like Room's own, with a hash built from the version number at row
        // 42.
        old.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        old.execSQL("INSERT INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{"old" + version});
        // m1 is a favourite and m2 is not; assertUpgraded checks that both flags survive the
        // migration.
        old.execSQL("INSERT INTO manga_favorite (manga_id, favorite) VALUES ('m1', 1), ('m2', 0)");
        // The user version from which Room picks the migrations to run; the caller closes the
        // database afterwards.
        old.setVersion(version);
        return old;
    }

    private void assertUpgraded() {
        app.onCreate();
        AppDatabase db = app.appDatabase;
        MangaFavoriteEntity m1 = db.getMangaFavoriteDAO().getMangaPreferencesWithId("m1");
        assertEquals(3, db.getOpenHelper().getReadableDatabase().getVersion());
        assertTrue(m1.isFavorite());
        // The last_chapter_read column missing from the old table must hold -10 for existing rows.
        assertEquals(-10, m1.getLastChapterRead(), 0);
        assertFalse(db.getMangaFavoriteDAO().getMangaPreferencesWithId("m2").isFavorite());
        // The asserts expect chapter 4.5 with 12 pages at index 0 and 3 pages at index 1.
        List<MangaChapterEntity> seen = db.getPagesSeenDAO().getPagesSeen("m1");
        assertEquals(2, seen.size());
        assertEquals(4.5, seen.get(0).getChapterNumber(), 0);
        assertEquals(12, seen.get(0).getPagesSeen());
        assertEquals(3, seen.get(1).getPagesSeen());
    }
}
