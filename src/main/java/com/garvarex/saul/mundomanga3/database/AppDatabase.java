/*
 * Declares the Room database over the manga_favorite and pages_seen tables at schema version 3,
 * with one DAO per table and the file name to open it under.
 */
package com.garvarex.saul.mundomanga3.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;

@Database(entities = {MangaFavoriteEntity.class, MangaChapterEntity.class}, version = 3, exportSchema = true)
public abstract class AppDatabase extends RoomDatabase {
    public static final String DATABSE_NAME = "db-manga";
    public abstract MangaFavoriteDAO getMangaFavoriteDAO();
    public abstract PagesSeenDAO getPagesSeenDAO();
}
