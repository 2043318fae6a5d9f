/*
 * Holds the outcome of a manga search as one of three integer codes (failure, a non-empty list, or
 * an empty list) together with the list of manga that came with it.
 */
package com.garvarex.saul.mundomanga3.resultsActivity.event;

import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;

import java.util.ArrayList;

public class SearchEvent {

    /**
     * The type passed to the constructor is meant to be one of these three codes, but the
     * constructor does not check it.
     */
    public static final int ON_FAILURE_MANGA_LIST = 0;
    public static final int ON_SUCCESS_MANGA_LIST = 1;
    public static final int ON_SUCCESS_MANGA_LIST_EMPTY = 2;

    private int type;
    private ArrayList<MangaEntity> mangaArray;


    public SearchEvent(int type, ArrayList<MangaEntity> mangaArray) {
        this.type = type;
        this.mangaArray = mangaArray;
    }

    public int getType() {
        return type;
    }

    public ArrayList<MangaEntity> getMangaArray() {
        return mangaArray;
    }
}
