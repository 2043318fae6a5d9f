/*
 * Declares the reads and writes on manga_favorite, keyed by manga_id; the implementation runs each
 * call synchronously on the caller's thread.
 */
package com.garvarex.saul.mundomanga3.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;

import java.util.List;

@Dao
public interface MangaFavoriteDAO {
    /**
     * ABORT makes inserting an existing manga_id throw instead of replacing the row, so an
     * existing row has to go through update.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(MangaFavoriteEntity mangaFavorite);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertAll(List<MangaFavoriteEntity> mangaFavoriteEntityList);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(MangaFavoriteEntity mangaFavorite);

    @Query("SELECT * FROM manga_favorite WHERE manga_id = :id")
    MangaFavoriteEntity getMangaPreferencesWithId(String id);

    /**
     * Returns the row only when both id and flag match, so passing false finds entries stored as
     * not favourite; no match gives null.
     */
    @Query("SELECT * FROM manga_favorite WHERE manga_id = :name AND favorite = :isFavorite")
    MangaFavoriteEntity getFavoriteMangaWithId(String name, boolean isFavorite);

    @Query("SELECT manga_id FROM manga_favorite WHERE favorite = :isFavorite")
    List<String> getAllFavoriteMangas(boolean isFavorite);

    @Query("SELECT * FROM manga_favorite WHERE favorite = :isFavorite")
    List<MangaFavoriteEntity> getAllFavoriteDataMangas(boolean isFavorite);
}
