package com.garvarex.saul.mundomanga3.lib.entities.firestore;

import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users/{uid}/data/backup document. favMangas holds the manga_favorite rows and mangasSeen
 * the pages_seen rows, each row as a map of its properties (Firestore keeps them as arrays of
 * maps). The convert methods turn them back into local entities for a restore.
 */
public class FSBackupData {
    private static final String PARAM_MANGA_ID = "mangaId";
    private static final String PARAM_FAVORITE = "favorite";
    private static final String PARAM_LAST_CHAPTER_READ = "lastChapterRead";
    private static final String PARAM_CHAPTER_NUMBER = "chapterNumber";
    private static final String PARAM_PAGES_SEEN = "pagesSeen";

    private List<Map<String, Object>> favMangas;
    private List<Map<String, Object>> mangasSeen;

    public FSBackupData() {
    }

    public FSBackupData(List<MangaFavoriteEntity> favoriteMangas, List<MangaChapterEntity> pagesSeen) {
        favMangas = new ArrayList<>();
        for (MangaFavoriteEntity favorite : favoriteMangas) {
            Map<String, Object> map = new HashMap<>();
            map.put(PARAM_MANGA_ID, favorite.getMangaId());
            map.put(PARAM_FAVORITE, favorite.isFavorite());
            map.put(PARAM_LAST_CHAPTER_READ, favorite.getLastChapterRead());
            favMangas.add(map);
        }
        // The row ids are left out: restored rows get new ones.
        mangasSeen = new ArrayList<>();
        for (MangaChapterEntity chapter : pagesSeen) {
            Map<String, Object> map = new HashMap<>();
            map.put(PARAM_MANGA_ID, chapter.getMangaId());
            map.put(PARAM_CHAPTER_NUMBER, chapter.getChapterNumber());
            map.put(PARAM_PAGES_SEEN, chapter.getPagesSeen());
            mangasSeen.add(map);
        }
    }

    public List<Map<String, Object>> getFavMangas() {
        return favMangas;
    }

    public void setFavMangas(List<Map<String, Object>> favMangas) {
        this.favMangas = favMangas;
    }

    public List<Map<String, Object>> getMangasSeen() {
        return mangasSeen;
    }

    public void setMangasSeen(List<Map<String, Object>> mangasSeen) {
        this.mangasSeen = mangasSeen;
    }

    /**
     * Numbers are read through Number, since Firestore gives whole numbers back as Long and the
     * others as Double.
     */
    public ArrayList<MangaFavoriteEntity> convertFireStoreFavMangasToLocalFavMangas() {
        ArrayList<MangaFavoriteEntity> favoriteMangas = new ArrayList<>();
        for (Map<String, Object> map : favMangas) {
            MangaFavoriteEntity favorite = new MangaFavoriteEntity((String) map.get(PARAM_MANGA_ID));
            favorite.setFavorite((Boolean) map.get(PARAM_FAVORITE));
            favorite.setLastChapterRead(((Number) map.get(PARAM_LAST_CHAPTER_READ)).doubleValue());
            favoriteMangas.add(favorite);
        }
        return favoriteMangas;
    }

    /**
     * The rows come with id 0, so PagesSeenDAO.insert gives each a new id.
     */
    public ArrayList<MangaChapterEntity> convertFireStoreMangasSeenToLocalMangasSeen() {
        ArrayList<MangaChapterEntity> pagesSeen = new ArrayList<>();
        for (Map<String, Object> map : mangasSeen) {
            pagesSeen.add(new MangaChapterEntity((String) map.get(PARAM_MANGA_ID),
                    ((Number) map.get(PARAM_CHAPTER_NUMBER)).doubleValue(),
                    ((Number) map.get(PARAM_PAGES_SEEN)).intValue()));
        }
        return pagesSeen;
    }
}
