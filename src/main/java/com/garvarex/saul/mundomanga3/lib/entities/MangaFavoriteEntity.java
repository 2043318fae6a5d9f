package com.garvarex.saul.mundomanga3.lib.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A manga_favorite row: whether the manga is a favorite and the last chapter read in it.
 */
@Entity(tableName = "manga_favorite")
public class MangaFavoriteEntity {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "manga_id")
    private String mangaId;

    @ColumnInfo(name = "favorite")
    private boolean favorite;

    /**
     * -10 means never read, the same value as the column's default.
     */
    @ColumnInfo(name = "last_chapter_read", defaultValue = "-10")
    private double lastChapterRead = -10;

    public MangaFavoriteEntity() {
    }

    @Ignore
    public MangaFavoriteEntity(@NonNull String mangaId) {
        this.mangaId = mangaId;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public double getLastChapterRead() {
        return lastChapterRead;
    }

    public void setLastChapterRead(double lastChapterRead) {
        this.lastChapterRead = lastChapterRead;
    }
}
