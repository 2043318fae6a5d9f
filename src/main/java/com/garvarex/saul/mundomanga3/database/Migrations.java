/*
 * Holds two step migrations, each rebuilding one table. Each copies the rows into a new table,
 * drops the old one and renames the copy into its place. MIGRATION_1_2 rebuilds pages_seen, and
 * MIGRATION_2_3 rebuilds manga_favorite and adds last_chapter_read.
 */
package com.garvarex.saul.mundomanga3.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrations {

    //Recrear tabla pages_seen
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE new_pages_seen (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "chapter_number FLOAT NOT NULL, " +
                    "pages_seen INTEGER NOT NULL, " +
                    "manga_id TEXT)");
            // id is not copied, so every row gets a fresh AUTOINCREMENT key in copy order and
            // earlier id values are not kept.
            database.execSQL("INSERT INTO new_pages_seen (" +
                    "chapter_number, " +
                    "pages_seen, " +
                    "manga_id)" +
                    " SELECT " +
                    "chapter_number, " +
                    "pages_seen, " +
                    "manga_id " +
                    "FROM pages_seen");
            database.execSQL("DROP TABLE pages_seen");
            database.execSQL("ALTER TABLE new_pages_seen RENAME TO pages_seen");
        }
    };

    //Agregar columna last_chapter_read
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE manga_favorite_new (" +
                    "manga_id TEXT PRIMARY KEY NOT NULL, " +
                    "favorite INTEGER NOT NULL)");

            database.execSQL("INSERT INTO manga_favorite_new (" +
                    "manga_id, " +
                    "favorite) " +
                    "SELECT " +
                    "manga_id, " +
                    "favorite " +
                    "FROM manga_favorite");

            // Adding the column as DEFAULT -10 NOT NULL fills -10 into every copied row, matching
            // the default that schema validation expects.
            database.execSQL("ALTER TABLE manga_favorite_new " +
                    "ADD COLUMN last_chapter_read REAL DEFAULT -10 NOT NULL");

            // The old table is dropped only after its data is copied, and the rename comes last so
            // the target name is free.
            database.execSQL("DROP TABLE manga_favorite");

            database.execSQL("ALTER TABLE manga_favorite_new RENAME TO manga_favorite");
        }
    };
}
