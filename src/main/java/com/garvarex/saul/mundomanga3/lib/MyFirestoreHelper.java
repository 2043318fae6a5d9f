/*
 * Wraps the app's Firestore reads and writes: the shared config document general/content, user
 * profiles and each user's backup subdocument, the mangas collection and each manga's chapters
 * subcollection. Every public method starts an asynchronous request and reports through a small
 * listener interface from the task's completion callback, so nothing is returned directly. Manga
 * queries all end in search, which turns documents into MangaEntity objects with their id and
 * lastUpdated seconds filled in, and chapter queries end in getChapter. The two stored search
 * queries are shared state: generalSearch saves the query it built so the next-page methods can
 * continue it with a cursor.
 */
package com.garvarex.saul.mundomanga3.lib;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.entities.UserEntity;
import com.garvarex.saul.mundomanga3.lib.entities.firestore.FSBackupData;
import com.garvarex.saul.mundomanga3.lib.entities.firestore.FSGeneral;

import java.util.ArrayList;
import java.util.List;

public class MyFirestoreHelper {
    //Metadata
    private static final String COLLECTION_GENERAL = "general";
    private static final String COLLECTION_CHAPTERS = "chapters";
    private static final String COLLECTION_USERS = "users";
    private static final String COLLECTION_DATA = "data";
    private static final String COLLECTION_MANGAS = "mangas";
    private static final String DOCUMENT_BACKUP = "backup";
    private static final String DOCUMENT_CONTENT = "content";
    public static final String PARAM_GENERAL_LAST_TIME_TOP_MANGAS_WERE_UPDATED = "lastTimeTopMangasWereUpdated";

    private static final String PARAM_CHAPTER_CHAPTER_NUMBER = "chapterNumber";


    //Manga entity keys (for firestore access)
    private static final String PARAM_MANGA_STATUS = "status";
    private static final String PARAM_MANGA_KEYNAMES_LIST = "keynamesList";
    private static final String PARAM_MANGA_GENRES_LIST = "genresList";
    public static final String PARAM_MANGA_VIEWS = "views";
    public static final String PARAM_MANGA_TITLE = "title";
    public static final String PARAM_MANGA_LAST_UPDATED = "lastUpdated";//Date
    private static final String PARAM_MANGA_HOT = "hot";
    /**
     * Id of a document stored inside the mangas collection that search drops from every result
     * list.
     */
    private static final String LAST_RELEASED_MANGA_ID = "last-released-manga";
    /**
     * Field of general/content holding the show-content flag; isContentAvaialble and
     * getGeneralData both read it and treat its absence as true.
     */
    private static final String PARAM_CONTENT = "showContent_v_21";

    //Entity params
    public static final String PARAM_USERS_EMAIL_CONFIRMED = "emailConfirmed";
    public static final String PARAM_USERS_LAST_BACKUP_DATE = "lastBackupDate";


    //Metadata
    public static final int MAX_MANGA_LIST_SIZE_WHEN_SEARCHING = 5;
    public static final int LIMIT_SINGLE_CHAPTER = 1;
    public static final int LIMIT_POPULAR_MANGAS_LIST = 20;
    private static final String TAG = "MyFirestoreHelper";


    private FirebaseFirestore db;
    /**
     * Set by the name-based and unfiltered generalSearch overloads and continued by
     * nextGeneralSearch; it stays null until one of those overloads has run.
     */
    private Query generalSearchQuery;
    /**
     * Set only by the genres overload of generalSearch and continued by nextGeneralGenresSearch,
     * so that overload must run first.
     */
    private Query generalSearchGenresQuery;

    public MyFirestoreHelper() {
        db = FirebaseFirestore.getInstance();
    }

    //<editor-fold desc="CONTENT">
    public interface ContentListener {
        void onContent(boolean showContent);
    }

    /**
     * Reports false when the config document is missing or the read fails, and true when the
     * document exists without the flag field.
     */
    public void isContentAvaialble(ContentListener contentListener) {
        db.collection(COLLECTION_GENERAL).document(DOCUMENT_CONTENT).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                if (document.exists()) {
                    Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                    contentListener.onContent(document.getBoolean(PARAM_CONTENT) != null ? document.getBoolean(PARAM_CONTENT) : true);
                } else {
                    Log.d(TAG, "No such document");
                    contentListener.onContent(false);
                }
            } else {
                Log.d(TAG, "get failed with ", task.getException());
                contentListener.onContent(false);
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="UPDATE Config">
    public interface UpdateListener {
        void onGeneralData(FSGeneral fsGeneral);
    }

    /**
     * Maps general/content onto FSGeneral and passes null both for a failed read and for a missing
     * document, so callers cannot tell the two apart.
     */
    public void getGeneralData(UpdateListener updateListener) {
        db.collection(COLLECTION_GENERAL).document(DOCUMENT_CONTENT).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot documentSnapshot = task.getResult();
                FSGeneral fsGeneral = documentSnapshot.toObject(FSGeneral.class);
                if (fsGeneral == null) {
                    // Missing document: report it like a failed request
                    updateListener.onGeneralData(null);
                    return;
                }
                // showContent is copied from the raw field rather than taken from the mapped
                // object, and defaults to true when the field is absent, matching
                // isContentAvaialble.
                if (documentSnapshot.getBoolean(PARAM_CONTENT) != null) {
                    fsGeneral.setShowContent(documentSnapshot.getBoolean(PARAM_CONTENT));
                } else {
                    fsGeneral.setShowContent(true);
                }
                updateListener.onGeneralData(fsGeneral);
            } else {
                updateListener.onGeneralData(null);
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="Top Mangas Last Updated">
    public interface LastUpdateListener {
        void onLastTimeUpdated(long updateTime);
    }

    /**
     * Passes the stored Timestamp as whole epoch seconds, with 0 for a missing field, a missing
     * document or a failed read, so 0 means "unknown".
     */
    public void lastTimeTopMangasWereUpdated(LastUpdateListener callback) {
        db.collection(COLLECTION_GENERAL).document(DOCUMENT_CONTENT)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                // For example, a Timestamp of 1700000000 seconds plus 500000000
                                // nanoseconds is passed on as 1700000000, because getSeconds drops
                                // the fraction.
                                long updateTime = document.getTimestamp(PARAM_GENERAL_LAST_TIME_TOP_MANGAS_WERE_UPDATED) != null ?
                                        document.getTimestamp(PARAM_GENERAL_LAST_TIME_TOP_MANGAS_WERE_UPDATED).getSeconds() : 0;
                                callback.onLastTimeUpdated(updateTime);
                            } else {
                                Log.d(TAG, "No such document");
                                callback.onLastTimeUpdated(0);
                            }
                        } else {
                            Log.d(TAG, "get failed with ", task.getException());
                            callback.onLastTimeUpdated(0);
                        }
                    }
                });
    }
    //</editor-fold>

    //<editor-fold desc="USERS">
    public interface UserRegisterListener {
        void onSuccessRegisteringUser();

        void onFailureRegisteringUser();
    }

    public interface UserDataListener {

        void onSuccessRetrievingBackup(FSBackupData fsBackupData);

        void onFailureRetrievingBackup();

        void onSuccessUserData(UserEntity userEntity);

        void onFailureUserData();

        void onSuccessCreatingBackup();

        void onFailureCreatingBackup();
    }

    /**
     * set writes the whole entity to users/<uid>, replacing any document that is already stored
     * under that uid.
     */
    public void registerNewUser(UserEntity newUser, UserRegisterListener listener) {
        db.collection(COLLECTION_USERS).document(newUser.getUid()).set(newUser).addOnCompleteListener(
                task -> {
                    if (task.isSuccessful()) {
                        listener.onSuccessRegisteringUser();
                    } else {
                        listener.onFailureRegisteringUser();
                    }
                }
        );
    }

    public void requestUserData(String uid, UserDataListener listener) {
        db.collection(COLLECTION_USERS).document(uid).get().addOnCompleteListener(
                task -> {
                    if (task.isSuccessful()) {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        if (documentSnapshot != null) {
                            // For a document that does not exist, toObject gives null, so
                            // onSuccessUserData can receive null even though the read succeeded.
                            listener.onSuccessUserData(documentSnapshot.toObject(UserEntity.class));
                        } else {
                            listener.onFailureUserData();
                        }
                    } else {
                        listener.onFailureUserData();
                    }
                }
        );
    }

    /**
     * Fire-and-forget: no listener is attached, so the caller never learns whether the flag was
     * written.
     */
    public void updateEmailConfirmed(UserEntity user) {
        db.collection(COLLECTION_USERS).document(user.getUid()).update(PARAM_USERS_EMAIL_CONFIRMED, true);
    }

    /**
     * Only stamps lastBackupDate on the user document with the device's current time; the backup
     * content itself is written by setBackup.
     */
    public void createBackup(String uid) {
        db.collection(COLLECTION_USERS).document(uid)
                .update(PARAM_USERS_LAST_BACKUP_DATE, Timestamp.now());
    }

    /**
     * Overwrites users/<uid>/data/backup with the whole FSBackupData and reports the outcome
     * through the creating-backup callbacks.
     */
    public void setBackup(String uid, FSBackupData fsBackupData, UserDataListener listener) {
        db.collection(COLLECTION_USERS).document(uid)
                .collection(COLLECTION_DATA).document(DOCUMENT_BACKUP)
                .set(fsBackupData).addOnSuccessListener(aVoid -> listener.onSuccessCreatingBackup())
                .addOnFailureListener(e -> {
                    e.printStackTrace();
                    listener.onFailureCreatingBackup();
                });
    }

    public void retrieveBackup(String uid, UserDataListener listener) {
        db.collection(COLLECTION_USERS).document(uid)
                .collection(COLLECTION_DATA).document(DOCUMENT_BACKUP)
                .get(Source.SERVER)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        if (documentSnapshot != null) {
                            listener.onSuccessRetrievingBackup(documentSnapshot.toObject(FSBackupData.class));
                        } else {
                            listener.onFailureRetrievingBackup();
                        }
                    } else {
                        listener.onFailureRetrievingBackup();
                    }
                });
    }
    //</editor-fold>

    //<editor-fold desc="MANGAS">
    public interface MangaListener {
        void onMangaList(ArrayList<MangaEntity> listManga);

        void onFailure();
    }

    /**
     * The caller picks the Source here, for example CACHE to show stored hot mangas quickly; every
     * other manga query goes through search with Source.DEFAULT.
     */
    public void getHotMangas(MangaListener listener, int maxSize, Source source) {
        Log.d(TAG, "cache size = " + db.getFirestoreSettings().getHost());
        Log.d(TAG, "Loading top mangas from = " + source.toString());
        search(source, db.collection(COLLECTION_MANGAS)
                .whereEqualTo(PARAM_MANGA_HOT, true)
                .orderBy(MyFirestoreHelper.PARAM_MANGA_LAST_UPDATED, Query.Direction.DESCENDING)
                .limit(maxSize), listener);
    }

    public void getLatestMangas(MangaListener listener) {
        search(
                db.collection(COLLECTION_MANGAS)
                        .orderBy(MyFirestoreHelper.PARAM_MANGA_LAST_UPDATED, Query.Direction.DESCENDING)
                        .limit(MAX_MANGA_LIST_SIZE_WHEN_SEARCHING * 4)
                , listener);
    }

    /**
     * Matches manga documents by document id rather than by a field, returning whichever of the
     * given ids exist.
     */
    public void getMangasByIds(List<String> ids, MangaListener listener) {
        search(db.collection(COLLECTION_MANGAS)
                .whereIn(FieldPath.documentId(), ids), listener);
    }

    public void searchByGenre(String genre, MangaListener listener) {
        search(
                baseGenreQuery(genre)
                , listener);
    }

    /**
     * Continues the genre list after the last seen views value: with page views 900, 800, 700, 600
     * and 500, passing 500 fetches the next five ranked below it.
     */
    public void searchByGenre(String genre, double lastViews, MangaListener listener) {
        search(
                baseGenreQuery(genre)
                        .startAfter(lastViews)
                , listener);
    }

    /**
     * Filtering on genresList while ordering by views works only if a Firestore composite index
     * covering both fields exists.
     */
    private Query baseGenreQuery(String genre) {
        return db.collection(COLLECTION_MANGAS)
                .whereArrayContains(PARAM_MANGA_GENRES_LIST, genre)
                .orderBy(PARAM_MANGA_VIEWS, Query.Direction.DESCENDING)
                .limit(MAX_MANGA_LIST_SIZE_WHEN_SEARCHING);
    }

    /**
     * Combines status, sort order and a keyname match, and stores the result for
     * nextGeneralSearch.
     */
    public void generalSearch(String status, String orderBy, Query.Direction direction, MangaListener listener, String name) {
        generalSearchQuery = baseSearchQuery(status, orderBy, direction)
                .whereArrayContains(PARAM_MANGA_KEYNAMES_LIST, name);
        search(generalSearchQuery, listener);
    }

    /**
     * whereArrayContainsAny matches a manga that has at least one of the given genres, not all of
     * them.
     */
    public void generalSearch(String status, String orderBy, Query.Direction direction, MangaListener listener, ArrayList<String> genres) {
        generalSearchGenresQuery = baseSearchQuery(status, orderBy, direction)
                .whereArrayContainsAny(PARAM_MANGA_GENRES_LIST, genres);
        search(generalSearchGenresQuery, listener);
    }

    /**
     * Stores the unfiltered query in generalSearchQuery, replacing any earlier name search that
     * was kept there.
     */
    public void generalSearch(String status, String orderBy, Query.Direction direction, MangaListener listener) {
        generalSearchQuery = baseSearchQuery(status, orderBy, direction);
        search(generalSearchQuery, listener);
    }

    /**
     * lastObject must be the value of the field the stored query orders by, taken from the last
     * item of the previous page, so the cursor lines up with that ordering.
     */
    public void nextGeneralSearch(MangaListener listener, Object lastObject) {
        search(generalSearchQuery.startAfter(lastObject), listener);
    }

    public void nextGeneralGenresSearch(MangaListener listener, Object lastObject) {
        search(generalSearchGenresQuery.startAfter(lastObject), listener);
    }

    private Query baseSearchQuery(String status, String orderBy, Query.Direction direction) {
        Log.d(TAG, "status; " + status);
        Query baseQuery = db.collection(COLLECTION_MANGAS)
                .orderBy(orderBy, direction)
                .limit(MAX_MANGA_LIST_SIZE_WHEN_SEARCHING);
        if (!status.equals("Todos")) {
            Log.d(TAG, "status; " + status + "++++");
            baseQuery = baseQuery.whereEqualTo(PARAM_MANGA_STATUS, status);
        }
        return baseQuery;
    }

    private void search(Query query, MangaListener listener) {
        search(Source.DEFAULT, query, listener);
    }

    /**
     * Builds a fresh list on each call and hands it to onMangaList, which can be empty; a failed
     * query calls onFailure instead.
     */
    private void search(Source source, Query query, MangaListener listener) {
        query.get(source)
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            ArrayList<MangaEntity> resultMangas = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                if (document != null) {
                                    MangaEntity manga = document.toObject(MangaEntity.class);
                                    //The last-released marker document is not a manga, skip it
                                    if (document.getId().equals(LAST_RELEASED_MANGA_ID)) continue;
                                    manga.setId(document.getId());
                                    // lastUpdated becomes epoch seconds, with 0 when the field is
                                    // missing, so sorting by lastUpdatedLong puts those mangas
                                    // last.
                                    Timestamp lastUpdated = document.getTimestamp(PARAM_MANGA_LAST_UPDATED);
                                    if (lastUpdated == null) {
                                        manga.setLastUpdatedLong(0);
                                    } else {
                                        manga.setLastUpdatedLong(lastUpdated.getSeconds());
                                    }
                                    manga.setId(document.getId());
                                    resultMangas.add(manga);
                                }
                            }
                            listener.onMangaList(resultMangas);
                        } else {
                            Log.d(TAG, "Error getting documents:", task.getException());
                            listener.onFailure();
                        }
                    }
                });
    }
    //</editor-fold>

    //<editor-fold desc="MANGA CHAPTER">
    public interface ChapterListener {
        void onChapters(ArrayList<MangaChapterEntity> chapterList, boolean fromCache);

        void onFailure(boolean fromCache);
    }

    /**
     * Takes the first limit chapters of the manga in the given direction, for example chapters 1,
     * 2, 3 when ascending with a limit of 3.
     */
    public void getChaptersByManga(Source source, String id, int limit, Query.Direction direction, ChapterListener chapterListener) {
        getChapter(source, baseChapterQuery(id, direction).limit(limit), id, chapterListener);
    }

    /**
     * startAfter skips the given number itself: ascending from chapter 3 with a limit of 3 returns
     * chapters 4, 5 and 6.
     */
    public void getNextChapter(Source source, String id, double lastChapterNumber, int limit, Query.Direction direction, ChapterListener chapterListener) {
        getChapter(source, baseChapterQuery(id, direction)
                .startAfter(lastChapterNumber).limit(limit), id, chapterListener);
    }

    /**
     * startAt includes the given number: ascending from chapter 3 with a limit of 3 returns
     * chapters 3, 4 and 5.
     */
    public void getChaptersAt(Source source, String id, double firstChapterNumber, int limit, Query.Direction direction, ChapterListener chapterListener) {
        getChapter(source, baseChapterQuery(id, direction)
                .startAt(firstChapterNumber).limit(limit), id, chapterListener);
    }

    /**
     * Orders by chapterNumber, so the numbers passed to the startAt and startAfter cursors are
     * compared against that field.
     */
    private Query baseChapterQuery(String id, Query.Direction direction) {
        return db.collection(COLLECTION_MANGAS).document(id)
                .collection(COLLECTION_CHAPTERS)
                .orderBy(PARAM_CHAPTER_CHAPTER_NUMBER, direction);
    }

    private void getChapter(Source source, Query query, String mangaId, ChapterListener chapterListener) {
        // fromCache reflects the Source that was asked for, not the metadata of each document, so
        // a DEFAULT read served from the cache still reports false.
        final boolean fromCache = source == Source.CACHE;
        query
                .get(source)
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            ArrayList<MangaChapterEntity> chapters = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                MangaChapterEntity chapter = document.toObject(MangaChapterEntity.class);
                                // The chapter documents do not give their parent's id here, so
                                // mangaId is copied in from the query's arguments.
                                chapter.setMangaId(mangaId);
                                chapters.add(chapter);
                                Log.d("MyFirestoreHelper", "Is From cache: " + document.getMetadata().isFromCache() + " : " + chapter.getChapterNumber());
                            }
                            Log.d(TAG, "Success, size = " + chapters.size());
                            chapterListener.onChapters(chapters, fromCache);
                        } else {
                            Log.d(TAG, "Error getting chapters: ", task.getException());
                            chapterListener.onFailure(fromCache);
                        }
                    }
                });
    }
    //</editor-fold>
}
