/*
 * Loads a manga's favorite data and pages of its chapters, and reports every result as a
 * MangaEvent on the shared event bus. A chapter query is first sent to the Firestore cache. The
 * helper calls back onChapters or onFailure, and if the cached result is empty, short, fails the
 * CompareChapters check or fails outright, the same query is repeated against the server.
 * chapterRetryRequestData holds that query between the request and its callbacks. Before any
 * chapter request, requestMangaFavoriteData must run to store the manga id and load pages seen,
 * and setFirstLastChapterNumbers must run to set the chapter bounds.
 */
package com.garvarex.saul.mundomanga3.mangaactivity;

import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;
import com.garvarex.saul.mundomanga3.database.AppDatabase;
import com.garvarex.saul.mundomanga3.database.MangaFavoriteDAO;
import com.garvarex.saul.mundomanga3.lib.CompareChapters;
import com.garvarex.saul.mundomanga3.lib.GreenRobotEventBus;
import com.garvarex.saul.mundomanga3.lib.MyFirestoreHelper;
import com.garvarex.saul.mundomanga3.lib.entities.ChapterRetryRequestData;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;
import com.garvarex.saul.mundomanga3.mangaactivity.event.MangaEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MangaModel implements MangaModelI, MyFirestoreHelper.ChapterListener{

    /**
     * Both page sizes are 10; onChapters compares a cached result's size with the default to tell
     * whether the cache held a full page.
     */
    private final static int DEFAULT_LIMIT_CHAPTER_LIST = 10, MAX_LIMIT_CHAPTER_LIST = 10;
    private MyFirestoreHelper helper;

    private boolean isThisNewFavoriteData = true;

    private AppDatabase appDatabase;
    private ChapterRetryRequestData chapterRetryRequestData;
    /**
     * Pages-seen records for the current manga; they are merged into each chapter list by chapter
     * number and must be loaded before any results are merged.
     */
    private List<MangaChapterEntity> pagesSeenSavedArray;

    /**
     * These bounds stay 0 until setFirstLastChapterNumbers runs, so until then a reference of 0
     * counts as an end.
     */
    private double lastChapterNumber = 0;
    private double firstChapterNumber = 0;
    private double lastUpdatedChapterNumber = 0;

    public MangaModel(AppDatabase appDatabase){
        this.helper = new MyFirestoreHelper();
        this.appDatabase = appDatabase;
        chapterRetryRequestData = new ChapterRetryRequestData();
    }

    @Override
    public void requestMangaFavoriteData(String mangaId){
        // Stores the id so that later chapter requests and server retries use it.
        chapterRetryRequestData.setMangaId(mangaId);
        MangaFavoriteEntity savedData = appDatabase.getMangaFavoriteDAO().getMangaPreferencesWithId(mangaId);
        // With no saved row, a fresh default entity is posted but not stored; saveFavoriteData
        // inserts it later.
        if(savedData == null) {
            isThisNewFavoriteData = true;
            savedData = new MangaFavoriteEntity(mangaId);
        }
        else
            isThisNewFavoriteData = false;
        MangaEvent event = new MangaEvent(MangaEvent.ON_FAVORITE_DATA_RECEIVED);
        event.setFavoriteData(savedData);
        postEvent(event);
        // Loads pages seen so the list is ready when chapter results are merged.
        requestSavedPagesSeen(mangaId);
    }

    private void requestSavedPagesSeen(String mangaId){
        pagesSeenSavedArray = appDatabase.getPagesSeenDAO().getPagesSeen(mangaId);
    }

    @Override
    public void requestNextChapters(String mangaId, boolean upperChapters, double chapterNumberReference) {
        // A reference equal to either bound ends the request whatever the direction; for example,
        // with last chapter 120 a reference of 120 posts ON_LAST_CHAPTER_REACHED without running a
        // query.
        if(chapterNumberReference == lastChapterNumber || chapterNumberReference == firstChapterNumber){
            postEvent(new MangaEvent(MangaEvent.ON_LAST_CHAPTER_REACHED, null));
            return;
        }
        // Records the query so that retryRequestWithServer can repeat it; the mangaId argument is
        // not read, and the id comes from requestMangaFavoriteData.
        chapterRetryRequestData.setRequestNextChapters(true);
        chapterRetryRequestData.setUpperChapters(upperChapters);
        chapterRetryRequestData.setChapterNumber(chapterNumberReference);
        // Tries the cache first; onChapters or onFailure then decide whether the server is asked.
        requestNextChapters(Source.CACHE);
    }

    private void requestNextChapters(Source source){
        // Upper chapters are fetched ascending from the reference, lower ones descending.
        Query.Direction direction = chapterRetryRequestData.getUpperChapters() ? Query.Direction.ASCENDING : Query.Direction.DESCENDING;

        this.helper.getNextChapter(source, chapterRetryRequestData.getMangaId(), chapterRetryRequestData.getChapterNumber(),
                MAX_LIMIT_CHAPTER_LIST, direction, this);
    }

    @Override
    public void requestChaptersAt(String mangaId, double chapterNumberReference) {
        chapterRetryRequestData.setRequestNextChapters(false);
        chapterRetryRequestData.setChapterNumber(chapterNumberReference);
        requestChaptersAt(Source.CACHE);
    }

    private void requestChaptersAt(Source source){
        // A jump to the last chapter loads the newest page in descending order; any other
        // reference loads the page in ascending order starting from it.
        if(chapterRetryRequestData.getChapterNumber() == lastChapterNumber)
            helper.getChaptersByManga(source, chapterRetryRequestData.getMangaId(), DEFAULT_LIMIT_CHAPTER_LIST, Query.Direction.DESCENDING, this);
        else
            helper.getChaptersAt(source, chapterRetryRequestData.getMangaId(), chapterRetryRequestData.getChapterNumber(),
                    DEFAULT_LIMIT_CHAPTER_LIST, Query.Direction.ASCENDING, this);
    }

    @Override
    public void setFirstLastChapterNumbers(MangaEntity manga){
        this.lastChapterNumber = manga.getLastMangaChapterNumber();
        this.firstChapterNumber = manga.getFirstMangaChapterNumber();
        this.lastUpdatedChapterNumber = manga.getLastChapterNumber();
    }

    @Override
    public void saveFavoriteData(MangaFavoriteEntity favoriteData) {
        MangaFavoriteDAO dao = appDatabase.getMangaFavoriteDAO();
        MangaFavoriteEntity data = dao.getMangaPreferencesWithId(favoriteData.getMangaId());
        if(data == null)
            dao.insert(favoriteData);
        else {
            // The stored last-chapter-read value overrides the one in memory, so this save changes
            // the other fields but never reading progress.
            favoriteData.setLastChapterRead(data.getLastChapterRead());
            dao.update(favoriteData);
        }
    }

    @Override
    public void updatePagesSeen(ArrayList<MangaChapterEntity> chapterArray) {
        if(chapterArray != null && chapterArray.size() != 0){
            // The copy keeps the posted list apart from the caller's list; pages seen are reloaded
            // from the database to pick up reading done since the last load.
            ArrayList<MangaChapterEntity> copyChapterArray = new ArrayList<>(chapterArray);
            pagesSeenSavedArray = appDatabase.getPagesSeenDAO().getPagesSeen(copyChapterArray.get(0).getMangaId());
            setSavedPagesSeen(copyChapterArray);
            postEvent(new MangaEvent(MangaEvent.ON_SUCCESS_CHAPTERS, copyChapterArray));
        }
    }

    @Override
    public void onChapters(ArrayList<MangaChapterEntity> chapterArray, boolean sourceFromCache) {
        // An empty cached result may only mean nothing is cached, so the server is asked; an empty
        // server result means the end was reached.
        if(chapterArray.size() == 0){
            if(sourceFromCache)
                retryRequestWithServer();
            else
                postEvent(new MangaEvent(MangaEvent.ON_LAST_CHAPTER_REACHED, null));
        }
        else {
            // If the first number is below the second, the list is reversed, so 5,6,7 becomes
            // 7,6,5 and results are posted newest first; a list with one chapter is left as it is.
            if(chapterArray.size() >= 2 && chapterArray.get(0).getChapterNumber() < chapterArray.get(1).getChapterNumber())
                Collections.reverse(chapterArray);
            // A cached page with fewer than 10 chapters may be partial, so the server is asked; a
            // server page of any size goes on to be posted.
            if(chapterArray.size() != DEFAULT_LIMIT_CHAPTER_LIST && sourceFromCache)
                retryRequestWithServer();
            else{
                // Full cached pages are still validated by CompareChapters against the reference
                // and lastUpdatedChapterNumber; server results skip this check.
                if(sourceFromCache && !areChaptersCorrect(chapterArray)){
                    retryRequestWithServer();
                    return;
                }
                setSavedPagesSeen(chapterArray);
                postEvent(new MangaEvent(MangaEvent.ON_SUCCESS_CHAPTERS, chapterArray));
            }
        }
    }

    /**
     * Replays the recorded query with Source.SERVER, choosing the paging or jump form by the
     * stored request flag.
     */
    private void retryRequestWithServer() {
        if(chapterRetryRequestData.getRequestNextChapters())
            requestNextChapters(Source.SERVER);
        else
            requestChaptersAt(Source.SERVER);
    }

    /**
     * Chooses the check that matches how the list was requested: paging up, paging down, the last
     * group, or a page starting at a chosen chapter.
     */
    private boolean areChaptersCorrect(ArrayList<MangaChapterEntity> chapterArray) {
        double chapterNumberRef = chapterRetryRequestData.getChapterNumber();

        if(chapterRetryRequestData.getRequestNextChapters()){
            if(chapterRetryRequestData.getUpperChapters())
                return CompareChapters.INSTANCE.areUpperChaptersCorrect(chapterNumberRef, chapterArray, lastUpdatedChapterNumber);
            else
                return CompareChapters.INSTANCE.areLowerChaptersCorrect(chapterNumberRef, chapterArray, lastUpdatedChapterNumber);

        }
        else if(chapterNumberRef == lastChapterNumber)
            return CompareChapters.INSTANCE.isLastGroupCorrect(chapterNumberRef, chapterArray, lastUpdatedChapterNumber);
        else
            return CompareChapters.INSTANCE.areChaptersAtCorrect(chapterNumberRef, chapterArray, lastUpdatedChapterNumber);
    }

    /**
     * Copies the pages-seen count onto each chapter that has a matching number, stopping at the
     * first match; chapters with no record keep their current value.
     */
    private void setSavedPagesSeen(ArrayList<MangaChapterEntity> chapterArray) {
        for (MangaChapterEntity c : chapterArray){
            for (MangaChapterEntity ps : pagesSeenSavedArray) {
                if (c.getChapterNumber() == ps.getChapterNumber()) {
                    c.setPagesSeen(ps.getPagesSeen());
                    break;
                }
            }
        }
    }

    @Override
    public void onFailure(boolean fromCache) {
        // A cache failure falls back to the server; only a server failure reaches the UI, as
        // ON_FAILURE_CHAPTERS.
        if(fromCache)
            retryRequestWithServer();
        else
            postEvent(new MangaEvent(MangaEvent.ON_FAILURE_CHAPTERS, null));
    }

    /**
     * Results reach the presenter only while it is registered on the same bus instance.
     */
    private void postEvent(MangaEvent event){
        GreenRobotEventBus.getInstance().post(event);
    }
}
