package com.garvarex.saul.mundomanga3.resultsActivity;

import com.garvarex.saul.mundomanga3.lib.entities.SearchMangaRequestEntity;
import com.garvarex.saul.mundomanga3.resultsActivity.event.SearchEvent;
import com.garvarex.saul.mundomanga3.resultsActivity.ui.SearchView;

/**
 * The contract the results screen calls. The Activity must forward its lifecycle callbacks to it.
 */
public interface SearchPresenterI {

    //Activity State Changes.
    void onCreate();

    void onResume(SearchView view);

    void onPause();

    void onDestroy();

    void onEventMainThread(SearchEvent event);

    void onSearch(SearchMangaRequestEntity request);

    void onSearch(String genreId, double views);

    /**
     * When refresh is true, the list is requested again by a swipe and no new loading indicator
     * is shown.
     */
    void onSearchLatestMangas(boolean refresh);

}
