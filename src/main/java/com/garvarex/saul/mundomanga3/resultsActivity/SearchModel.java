/*
 * Builds manga queries from a search request and sends them to MyFirestoreHelper, which answers
 * through onMangaList or onFailure. Every result then goes out as a SearchEvent on the GreenRobot
 * bus. A request with both a title and genres fires two queries. The mangaArray, title and
 * genreArray fields hold the first answer and the criteria until the second answer arrives and the
 * two are intersected. After any non-empty result, later search(request) calls fetch the next page
 * instead of starting over.
 */
package com.garvarex.saul.mundomanga3.resultsActivity;

import android.util.Log;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.Query;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.GreenRobotEventBus;
import com.garvarex.saul.mundomanga3.lib.MyFirestoreHelper;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.entities.SearchMangaRequestEntity;
import com.garvarex.saul.mundomanga3.resultsActivity.event.SearchEvent;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;

/**
 * Runs manga searches through MyFirestoreHelper and reports every outcome as a SearchEvent on the
 * event bus.
 */
public class SearchModel implements SearchModelI, MyFirestoreHelper.MangaListener {

    /**
     * Passing this as views picks the searchByGenre overload that takes no views value.
     */
    public static final int HAS_NO_VIEWS = -1;
    /**
     * True while one search has two queries out; onMangaList then waits for both answers before
     * posting.
     */
    private boolean madeTwoRequests = false;
    /**
     * Holds the first of two answers, then the merged list; it is reset to null before each
     * request.
     */
    private ArrayList<MangaEntity> mangaArray;
    /**
     * Set once a non-empty list is posted; from then on every search(request) takes the next-page
     * path.
     */
    private boolean loadNextMangas = false;
    private String title;
    private ArrayList<String> genreArray;
    private MyFirestoreHelper helper;

    public SearchModel() {
        helper = new MyFirestoreHelper();
    }

    @Override
    public void search(SearchMangaRequestEntity request) {

        if (loadNextMangas) {
            searchNextMangas(request);
            return;
        }

        String searchTitle = removeNonEnglishChars(request.getTitle());
        String status = request.getStatus();
        ArrayList<String> genresList = request.getGenresArray();
        // The order field and its direction both come from the chosen chip id.
        String orderBy = getOrderString(request.getOrderBy());
        Query.Direction direction = getOrderDirection(request.getOrderBy());
        // Reset before querying so onMangaList does not combine an answer left over from an
        // earlier request with this one.
        madeTwoRequests = false;
        mangaArray = null;

        if (searchTitle.isEmpty() && genresList.size() == 0)
            helper.generalSearch(status, orderBy, direction, this);
        else if (genresList.size() == 0)
            helper.generalSearch(status, orderBy, direction, this, searchTitle);
        else if (searchTitle.isEmpty())
            helper.generalSearch(status, orderBy, direction, this, genresList);
        else {
            // Title and genres are searched as two separate queries, and mergeMangaArrays keeps
            // only their overlap; the criteria are stored for that merge.
            madeTwoRequests = true;
            title = searchTitle;
            genreArray = genresList;
            helper.generalSearch(status, orderBy, direction, this, searchTitle);
            helper.generalSearch(status, orderBy, direction, this, genreArray);
        }
    }

    private void searchNextMangas(SearchMangaRequestEntity request) {

        // The cursor is the last shown manga's value in the order field, typed to match that
        // field.
        Object startAfter = getStartAfterValue(request);
        // The same cleaned title as search(request), so the next page follows the first one's query.
        String searchTitle = removeNonEnglishChars(request.getTitle());
        madeTwoRequests = false;
        mangaArray = null;

        // The unfiltered and title-only cases both continue the general query; only genre cases
        // continue the genres query.
        if (searchTitle.isEmpty() && request.getGenresArray().size() == 0)
            helper.nextGeneralSearch(this, startAfter);
        else if (request.getGenresArray().size() == 0)
            helper.nextGeneralSearch(this, startAfter);
        else if (searchTitle.isEmpty())
            helper.nextGeneralGenresSearch(this, startAfter);
        else {
            madeTwoRequests = true;
            genreArray = request.getGenresArray();
            helper.nextGeneralSearch(this, startAfter);
            helper.nextGeneralGenresSearch(this, startAfter);
        }
    }

    /**
     * Trims and lowercases, splits accented letters into a base letter plus a mark (NFD), then
     * strips every non-ASCII char, so "  Pokémon " becomes "pokemon". Letters with no ASCII base
     * are removed entirely.
     */
    private String removeNonEnglishChars(String toNormalize) {
        return Normalizer.normalize(toNormalize.trim().toLowerCase(), Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }

    @Override
    public void search(String genreId, double views) {
        Log.d("SearchModel", "search: " + genreId + "; views: " + views);
        madeTwoRequests = false;
        if (views == HAS_NO_VIEWS)
            helper.searchByGenre(genreId, this);
        else
            helper.searchByGenre(genreId, views, this);
    }

    @Override
    public void searchLatestMangas() {
        madeTwoRequests = false;
        helper.getLatestMangas(this);
    }

    @Override
    public void onMangaList(ArrayList<MangaEntity> mangaList) {
        // The first answer is only stored. The second is appended to it, intersected and posted,
        // so the order in which the two answers arrive does not matter.
        if (madeTwoRequests)
            if (mangaArray == null)
                mangaArray = mangaList;
            else {
                mangaArray.addAll(mangaList);
                mergeMangaArrays();
                sendEvent(mangaArray);
            }
        else
            sendEvent(mangaList);
    }

    /**
     * An empty list posts ON_SUCCESS_MANGA_LIST_EMPTY with a null list, which the presenter shows as not found.
     */
    private void sendEvent(ArrayList<MangaEntity> mangaList) {
        SearchEvent event;
        if (mangaList.size() == 0)
            event = new SearchEvent(SearchEvent.ON_SUCCESS_MANGA_LIST_EMPTY, null);
        else {
            loadNextMangas = true;
            event = new SearchEvent(SearchEvent.ON_SUCCESS_MANGA_LIST, mangaList);
        }
        postEvent(event);
    }

    @Override
    public void onFailure() {
        SearchEvent event = new SearchEvent(SearchEvent.ON_FAILURE_MANGA_LIST, null);
        postEvent(event);
    }

    private void postEvent(SearchEvent event) {
        GreenRobotEventBus.getInstance().post(event);
    }

    // Keeps only mangas matching both the title and at least one genre, without duplicates.
    private void mergeMangaArrays() {

        ArrayList<MangaEntity> bothArrays = new ArrayList<>();

        // A manga counts if one of its keynames equals the cleaned title and one of its genres is
        // among the searched genres. The plain break stops at the first matching keyname, so each
        // entry is added at most once here.
        for (int i = 0; i < mangaArray.size(); i++) {
            for (String keyname : mangaArray.get(i).getKeynamesList())
                if (keyname.equals(title)) {
                    ArrayList<String> mangaGenres = mangaArray.get(i).getGenresList();
                    genreSearch:
                    for (String searchedGenre : genreArray)
                        for (String mangaGenre : mangaGenres)
                            if (searchedGenre.equals(mangaGenre)) {
                                bothArrays.add(mangaArray.get(i));
                                break genreSearch;
                            }
                    break;
                }
        }

        // A manga returned by both queries appears twice. When a later entry has the same title,
        // it is removed and i steps back so entry i is checked again. For example, titles A, B, A,
        // A shrink to A, B, A and then to A, B, keeping the first of each.
        for (int i = 0; i < bothArrays.size(); i++) {
            MangaEntity mangaEntity1 = bothArrays.get(i);
            duplicateSearch:
            for (int j = i + 1; j < bothArrays.size(); j++) {
                MangaEntity mangaEntity2 = bothArrays.get(j);
                if (mangaEntity1.getTitle().equals(mangaEntity2.getTitle())) {
                    bothArrays.remove(j);
                    i--;
                    break duplicateSearch;
                }
            }
        }

        mangaArray = bothArrays;
    }

    /**
     * Only A-Z sorts ascending; views and latest sort descending, so the largest count or newest
     * update comes first.
     */
    private Query.Direction getOrderDirection(int orderId) {

        Query.Direction direction;

        switch (orderId) {
            case (R.id.chipAZ):
                direction = Query.Direction.ASCENDING;
                break;
            default:
                direction = Query.Direction.DESCENDING;
        }
        return direction;
    }

    private Object getStartAfterValue(SearchMangaRequestEntity request) {
        Object startAfter;
        switch (request.getOrderBy()) {
            case R.id.chipAZ:
                startAfter = request.getNewTitle();
                break;
            case R.id.chipLatest:
                // lastUpdated is in seconds and Date takes milliseconds, so a value of 5 becomes
                // 5000 ms; the multiply is done as a long.
                Date date = new Date(request.getLastUpdated().longValue() * 1000L);
                startAfter = new Timestamp(date);
                break;
            default:  // chipViews
                startAfter = request.getViews();
        }
        return startAfter;
    }

    /**
     * Any chip id other than A-Z or views orders by lastUpdated.
     */
    private String getOrderString(int orderId) {

        String orderBy;

        switch (orderId) {
            case (R.id.chipAZ):
                orderBy = "title";
                break;
            case (R.id.chipViews):
                orderBy = "views";
                break;
            default:
                orderBy = "lastUpdated";
        }
        return orderBy;
    }

}
