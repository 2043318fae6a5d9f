/*
 * Loads manga chapters from Firestore through MyFirestoreHelper and stores reading progress in the
 * local database. A next-chapter request saves its manga id and chapter number in
 * chapterRetryRequestData and queries the cache first. The helper then calls back onChapters or
 * onFailure. Those retry the same query against the server when the cache result is empty, fails
 * or does not match the requested chapter. Results go out as ReaderEvent posts on
 * GreenRobotEventBus: type 1 carries the chapter's pages, type 2 means there is no further
 * chapter, and type 0 means the server request failed.
 */
package com.garvarex.saul.mundomanga3.readeracivity;

import android.util.Log;

import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;
import com.garvarex.saul.mundomanga3.database.AppDatabase;
import com.garvarex.saul.mundomanga3.database.MangaFavoriteDAO;
import com.garvarex.saul.mundomanga3.database.PagesSeenDAO;
import com.garvarex.saul.mundomanga3.lib.CompareChapters;
import com.garvarex.saul.mundomanga3.lib.GreenRobotEventBus;
import com.garvarex.saul.mundomanga3.lib.MyFirestoreHelper;
import com.garvarex.saul.mundomanga3.lib.entities.ChapterReaderEntity;
import com.garvarex.saul.mundomanga3.lib.entities.ChapterRetryRequestData;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;
import com.garvarex.saul.mundomanga3.readeracivity.event.ReaderEvent;

import java.util.ArrayList;
import java.util.List;

public class ReaderModel implements ReaderModelI, MyFirestoreHelper.ChapterListener {

    private AppDatabase appDatabase;
    private MyFirestoreHelper helper;
    /**
     * Holds the manga id and chapter number from the latest
     * requestNextChapter(ChapterReaderEntity) call; every server retry reads its query from here.
     */
    private ChapterRetryRequestData chapterRetryRequestData;
    /**
     * Set when an empty result arrives that is not from cache. Nothing in this class clears it, so
     * every later next-chapter request on this instance posts type 2 without querying.
     */
    private boolean lastChapterReached = false;

    public ReaderModel(AppDatabase appDatabase){
        this.appDatabase = appDatabase;
        helper = new MyFirestoreHelper();
        this.chapterRetryRequestData = new ChapterRetryRequestData();
    }

    @Override
    public void requestNextChapter(ChapterReaderEntity chapterReaderEntity) {

        chapterRetryRequestData.setMangaId(chapterReaderEntity.getMangaId());
        chapterRetryRequestData.setChapterNumber(chapterReaderEntity.getChapterNumber());
        // Cache first: an empty, failed or mismatched cache result falls back to Source.SERVER in
        // onChapters or onFailure.
        requestNextChapter(Source.CACHE);
    }

    private void requestNextChapter(Source source) {
        if(!lastChapterReached) {
            helper.getNextChapter(source,
                    chapterRetryRequestData.getMangaId(),
                    chapterRetryRequestData.getChapterNumber(),
                    1,
                    Query.Direction.ASCENDING,
                    this);
        }
        else{
            // Same event as the empty server result in onChapters, so the presenter shows "last
            // chapter reached" again.
            postEvent(new ReaderEvent(2 , null));
        }
    }

    @Override
    public void requestCurrentChapter(MangaChapterEntity chapter) {
        helper.getChaptersAt(Source.DEFAULT,
                chapter.getMangaId(),
                chapter.getChapterNumber(),
                1,
                Query.Direction.ASCENDING, this);
    }

    @Override
    public void saveSeenPages(ArrayList<MangaChapterEntity> pagesSeenArray) {
        if(pagesSeenArray.size() ==0){
            return;
        }
        PagesSeenDAO pagesSeenDAO = appDatabase.getPagesSeenDAO();
        // Only the first entry's manga id is looked up, so all entries are expected to belong to
        // that one manga.
        List<MangaChapterEntity> dbPagesSeen = pagesSeenDAO.getPagesSeen(pagesSeenArray.get(0).getMangaId());
        comparePagesSeenArray(pagesSeenDAO, pagesSeenArray, dbPagesSeen);
    }

    @Override
    public void saveLastChapterSeen(ArrayList<MangaChapterEntity> pagesSeenArray) {
        if(pagesSeenArray.size() == 0){
            return;
        }
        // The last element is the chapter whose first page was seen most recently. It becomes the
        // favorite's last chapter read.
        MangaChapterEntity mangaChapterEntity = pagesSeenArray.get(pagesSeenArray.size()-1);
        MangaFavoriteDAO mangaFavoriteDAO = appDatabase.getMangaFavoriteDAO();
        MangaFavoriteEntity mangaFavoriteEntity = mangaFavoriteDAO.getMangaPreferencesWithId(mangaChapterEntity.getMangaId());
        // No favorite row exists for this manga yet, so one is created holding only the last
        // chapter read.
        if(mangaFavoriteEntity == null){
            MangaFavoriteEntity mfe = new MangaFavoriteEntity(mangaChapterEntity.getMangaId());
            mfe.setLastChapterRead(mangaChapterEntity.getChapterNumber());
            mangaFavoriteDAO.insert(mfe);
        }
        else{
            mangaFavoriteEntity.setLastChapterRead(mangaChapterEntity.getChapterNumber());
            mangaFavoriteDAO.update(mangaFavoriteEntity);
        }
    }

    /**
     * Splits in-memory entries by chapter number. Example: stored chapter 5 has 10 pages; in
     * memory, chapter 5 has 12 and chapter 6 has 3. Chapter 5 is updated and chapter 6 is
     * inserted. An entry whose count is not above the stored one is dropped, so saved progress
     * never goes down.
     */
    private void comparePagesSeenArray(PagesSeenDAO pagesSeenDAO, ArrayList<MangaChapterEntity> pagesSeenArray, List<MangaChapterEntity> dbPagesSeen) {
        ArrayList<MangaChapterEntity> arrayToUpdate = new ArrayList<>();
        ArrayList<MangaChapterEntity>arrayToInsert = new ArrayList<>();
        for(MangaChapterEntity mce : pagesSeenArray){
            boolean chapterAdded = true;
            for(MangaChapterEntity db : dbPagesSeen){
                if(mce.getChapterNumber() == db.getChapterNumber()){
                    if(mce.getPagesSeen() > db.getPagesSeen()){
                        // Takes the stored row's id so the update replaces that row instead of
                        // adding a new one.
                        mce.setId(db.getId());
                        arrayToUpdate.add(mce);
                    }
                    // A matching chapter is never inserted, even when it is not updated either.
                    chapterAdded = false;
                    break;
                }
            }
            if(chapterAdded){
                arrayToInsert.add(mce);
            }
        }
        if(arrayToInsert.size() > 0){
            pagesSeenDAO.insert(arrayToInsert);
        }
        if(arrayToUpdate.size() > 0){
            Log.d("Readermodel" , "updating db");
            pagesSeenDAO.update(arrayToUpdate);
        }
    }

    @Override
    public void onChapters(ArrayList<MangaChapterEntity> chapters , boolean fromCache) {

        // An empty cache result only means the cache lacks the chapter. An empty non-cache result
        // means there is no next chapter.
        if(chapters.size() == 0 && fromCache){
            retryRequestWithServer();
            return;
        }
        else if(chapters.size() == 0){
            lastChapterReached = true;
            postEvent(new ReaderEvent(2 , null));
            return;
        }
        else if(fromCache && !CompareChapters.INSTANCE.isChapterCorrect(chapterRetryRequestData.getChapterNumber(), chapters.get(0).getChapterNumber())) {
            retryRequestWithServer();
            return;
        }
        // Uses the last chapter in the result. Each image URL becomes one page entry, numbered
        // from 1, with the total image count; a chapter with 3 URLs gives pos 1, 2 and 3, each
        // with total 3.
        MangaChapterEntity mangaChapterEntity =chapters.get(chapters.size()-1);
        ArrayList<ChapterReaderEntity> chapterReaderEntities = new ArrayList<>();
        int pos =1;
        for(String s:mangaChapterEntity.getImagesUrlList()){
            ChapterReaderEntity chapterReaderEntity = new ChapterReaderEntity(mangaChapterEntity.getMangaId() ,
                    mangaChapterEntity.getChapterNumber(), s);
            chapterReaderEntity.setPos(pos++);
            chapterReaderEntity.setTotalIamges(mangaChapterEntity.getImagesUrlList().size());
            chapterReaderEntities.add(chapterReaderEntity);
        }
        postEvent(new ReaderEvent(1 , chapterReaderEntities));
    }

    private void retryRequestWithServer() {
        requestNextChapter(Source.SERVER); //from server
    }

    @Override
    public void onFailure(boolean fromCache) {
        // A cache failure gets a server retry; a non-cache failure ends in an error event.
        if(fromCache) {
            retryRequestWithServer();
        }
        else{
            postEvent(new ReaderEvent(0 , null)); //unknown error
        }
    }

    private void postEvent(ReaderEvent event) {
        GreenRobotEventBus.getInstance().post(event);
    }
}
