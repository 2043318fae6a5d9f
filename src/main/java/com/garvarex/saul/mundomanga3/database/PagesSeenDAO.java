/*
 * Declares list-based inserts and updates and two reads on the pages_seen table, which stores
 * MangaChapterEntity rows.
 */
package com.garvarex.saul.mundomanga3.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface PagesSeenDAO {
    @Insert
    void insert(ArrayList<MangaChapterEntity> mangaChapterEntities);

    /**
     * Each entity is matched to its existing row by the id primary key, and entities whose id has
     * no row are left out.
     */
    @Update
    void update(ArrayList<MangaChapterEntity> mangaChapterEntities);

    @Query("SELECT * FROM pages_seen")
    List<MangaChapterEntity> getAllPagesSeen();

    @Query("SELECT * FROM pages_seen WHERE manga_id = :mangaId")
    List<MangaChapterEntity> getPagesSeen(String mangaId);
}
