/*
 * Carries the outcome of a home-screen manga request: an int type, one of the three constants
 * below, paired with the list of mangas that request delivered.
 */
package com.garvarex.saul.mundomanga3.homefragment.event;

import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;

import java.util.ArrayList;

public class HomeEvent {

    public static final int ON_FAILURE_MANGAS =0;
    public static final int ON_SUCCESS_TOP_MANGAS =1;
    public static final int ON_SUCCESS_POPULAR_MANGAS=2;


    private int type;
    private ArrayList<MangaEntity> mangaArray;

    public HomeEvent(int type, ArrayList<MangaEntity> mangaArray) {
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
