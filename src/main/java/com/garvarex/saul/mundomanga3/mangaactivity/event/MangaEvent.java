/*
 * Event object that carries a result code and, depending on that code, either a chapter list or
 * favorite data. Any field that is not supplied stays null.
 */
package com.garvarex.saul.mundomanga3.mangaactivity.event;

import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;

import java.util.ArrayList;

public class MangaEvent {
    /**
     * Result codes stored in type. Receivers check getType() to know which payload getter applies.
     */
    public static final int ON_FAILURE_CHAPTERS = 0;
    public static final int ON_SUCCESS_CHAPTERS = 1;
    public static final int ON_LAST_CHAPTER_REACHED = 2;
    public static final int ON_FAVORITE_DATA_RECEIVED = 3;

    private int type;
    private ArrayList<MangaChapterEntity> chapterArray;
    private MangaFavoriteEntity favoriteData;

    public MangaEvent(int type, ArrayList<MangaChapterEntity> chapterArray) {
        this.type = type;
        this.chapterArray = chapterArray;
    }

    /**
     * Used for codes with no chapter list. For ON_FAVORITE_DATA_RECEIVED, setFavoriteData is
     * called afterwards to attach the payload.
     */
    public MangaEvent(int type) {
        this.type = type;
    }

    public void setFavoriteData(MangaFavoriteEntity favoriteData) {
        this.favoriteData = favoriteData;
    }

    public int getType() {
        return type;
    }

    public ArrayList<MangaChapterEntity> getChapterArray() {
        return chapterArray;
    }

    public MangaFavoriteEntity getFavoriteData() {
        return favoriteData;
    }
}
