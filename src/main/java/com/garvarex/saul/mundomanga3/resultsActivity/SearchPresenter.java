/*
 * Checks the network before passing each search to SearchModel, and turns each SearchEvent from
 * the GreenRobot bus into view calls. Each event first ends the loading indicator, then shows the
 * list or an error message. The view reference lives between onResume and onPause, while the bus
 * registration lives between onCreate and onDestroy, so events that arrive while paused are
 * dropped.
 */
package com.garvarex.saul.mundomanga3.resultsActivity;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.EventBus;
import com.garvarex.saul.mundomanga3.lib.GreenRobotEventBus;
import com.garvarex.saul.mundomanga3.lib.entities.SearchMangaRequestEntity;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;
import com.garvarex.saul.mundomanga3.resultsActivity.event.SearchEvent;
import com.garvarex.saul.mundomanga3.resultsActivity.ui.SearchView;

import org.greenrobot.eventbus.Subscribe;

public class SearchPresenter implements SearchPresenterI {

    private EventBus eventBus;
    private SearchView searchView;
    private SearchModelI searchModel;
    private InternetUtils internetUtils;

    public SearchPresenter(SearchView searchView, InternetUtils internetUtils) {
        this.searchView = searchView;
        this.internetUtils = internetUtils;
        // The model posts its results to the same singleton bus that this presenter registers on.
        this.searchModel = new SearchModel();
        this.eventBus = GreenRobotEventBus.getInstance();
    }

    @Override
    public void onSearch(SearchMangaRequestEntity request) {

        // Without a network the model is never called, so no event will come and the indicator is
        // closed here instead.
        if (internetUtils.isNetworkAvailable()) {
            searchView.onMangaRequestStarted();
            searchModel.search(request);
        } else {
            searchView.onError(R.string.error_no_internet);
            searchView.onMangaRequestFinished();
        }
    }

    @Override
    public void onSearch(String genreId, double views) {

        if (internetUtils.isNetworkAvailable()) {
            searchView.onMangaRequestStarted();
            searchModel.search(genreId, views);
        } else {
            searchView.onError(R.string.error_no_internet);
            searchView.onMangaRequestFinished();
        }
    }

    @Override
    public void onSearchLatestMangas(boolean refresh) {
        // On a swipe refresh, the loading indicator is not started again.
        if (internetUtils.isNetworkAvailable()) {
            if (!refresh)
                searchView.onMangaRequestStarted();
            searchModel.searchLatestMangas();
        } else {
            searchView.onMangaRequestFinished();
            searchView.onError(R.string.error_no_internet);
        }
    }

    @Override
    @Subscribe
    public void onEventMainThread(SearchEvent event) {

        // Null while paused; the event is discarded, not kept for later.
        if (searchView == null)
            return;

        // Ends the indicator for every event type, before each type's own handling.
        searchView.onMangaRequestFinished();
        switch (event.getType()) {
            case SearchEvent.ON_SUCCESS_MANGA_LIST:
                searchView.onMangaListReceived(event.getMangaArray());
                break;
            case SearchEvent.ON_SUCCESS_MANGA_LIST_EMPTY:
                searchView.onError(R.string.error_search_match_not_found);
                break;
            case SearchEvent.ON_FAILURE_MANGA_LIST:
                searchView.onError(R.string.error_try_again_later);
        }
    }

    @Override
    public void onCreate() {
        eventBus.register(this);
    }

    @Override
    public void onResume(SearchView searchView) {

        // An existing view is kept; only a view cleared by onPause is replaced.
        if (this.searchView == null)
            this.searchView = searchView;
    }

    @Override
    public void onPause() {
        searchView = null;
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
    }

}
