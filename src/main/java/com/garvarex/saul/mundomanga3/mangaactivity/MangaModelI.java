/*
 * Declares the operations the presenter drives on the model: loading favorite data, paging
 * chapters or jumping to one, setting chapter bounds, saving favorites and refreshing pages seen,
 * with results delivered as bus events.
 */
package com.garvarex.saul.mundomanga3.mangaactivity;

import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;

import java.util.ArrayList;

public interface MangaModelI {

    void requestMangaFavoriteData(String mangaId);
    void requestNextChapters(String MangaId, boolean upperChapters, double chapterNumber);
    void requestChaptersAt(String MangaId, double chapterNumber);
    void setFirstLastChapterNumbers(MangaEntity manga);
    void saveFavoriteData(MangaFavoriteEntity favoriteData);
    void updatePagesSeen(ArrayList<MangaChapterEntity> chapterArray);
}
