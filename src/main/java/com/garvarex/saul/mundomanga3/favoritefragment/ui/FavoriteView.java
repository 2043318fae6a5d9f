/*
 * Callbacks a presenter uses to report a favorites request's start, finish, resulting list or
 * error resource id.
 */
package com.garvarex.saul.mundomanga3.favoritefragment.ui;

import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;

import java.util.ArrayList;

public interface FavoriteView {
    void onMangaListReceived(ArrayList<MangaEntity> mangas);

    void onError(int idError);

    void onRequestStarted();

    void onRequesFinished();
}
