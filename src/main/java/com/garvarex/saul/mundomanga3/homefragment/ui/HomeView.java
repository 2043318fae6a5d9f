/*
 * Callbacks the home presenter drives: two list deliveries, a carousel position change, request
 * start and finish, and an int error code. HomeFragment implements it.
 */
package com.garvarex.saul.mundomanga3.homefragment.ui;

import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;

import java.util.ArrayList;

public interface HomeView {
    void onTopMangasReceived(ArrayList<MangaEntity> mangaArray);

    void onPopularMangaReceived(ArrayList<MangaEntity> mangaArray);

    void onMangaFeaturedChange(int newPosition);

    void onRequestMangaStarted();

    void onRequestMangaFinished();

    void onErrorOcurred(int errorCode);
}
