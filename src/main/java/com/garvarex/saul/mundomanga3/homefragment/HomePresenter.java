/*
 * Sits between the home view and HomeModel. View actions trigger a network check and a model
 * request, and results come back as HomeEvent objects on the event bus, which this presenter
 * receives only between onCreate and onDestroy. A successful popular list saves the current time
 * divided by 1000 under the same preference key that requestMangas reads, so the model can decide
 * next time whether to refetch. A separate timer hook cycles the featured pager through its three
 * pages.
 */
package com.garvarex.saul.mundomanga3.homefragment;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.homefragment.event.HomeEvent;
import com.garvarex.saul.mundomanga3.homefragment.ui.HomeView;
import com.garvarex.saul.mundomanga3.lib.EventBus;
import com.garvarex.saul.mundomanga3.lib.GreenRobotEventBus;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.garvarex.saul.mundomanga3.lib.utils.TimeUtils;

import org.greenrobot.eventbus.Subscribe;

public class HomePresenter implements HomePresenterI {

    private HomeView homeView;
    private HomeModelI homeModel;
    private EventBus eventBus;
    private InternetUtils internetUtils;
    private PreferenceUtils preferenceUtils;

    /**
     * Cycles 0, 1, 2 to match the three featured mangas that HomeModel posts.
     */
    private int currentPageOfViewPageOfFeaturedImages = 0;

    public HomePresenter(HomeView homeView, InternetUtils internetUtils, PreferenceUtils preferenceUtils) {
        this.homeView = homeView;
        this.internetUtils = internetUtils;
        this.preferenceUtils = preferenceUtils;
        this.homeModel = new HomeModel();
        this.eventBus = GreenRobotEventBus.getInstance();
    }

    //------------------------------
    // HomePresenterI.
    //------------------------------

    @Override
    public void onMangaRequested() {
        homeView.onRequestMangaStarted();
        requestMangas();
    }

    @Override
    public void onSwipeRefreshStarted() {
        requestMangas();
    }

    private void requestMangas() {
        if (internetUtils.isNetworkAvailable()) {
            homeModel.requestMangas(preferenceUtils.getLong("last_time_top_mangas_were_loaded", 0l));
        }
        else {
            // With no network, no event will arrive to stop the loading indicator, so it is
            // stopped here right away.
            homeView.onRequestMangaFinished();
            homeView.onErrorOcurred(R.string.error_no_internet);
        }
    }

    @Override
    public void onMangafeaturedTimer() {

        if (homeView == null) {
            return;
        }

        // Wraps before showing, so successive ticks show 0, 1, 2, 0, 1, and so on. The counter
        // holds the next page to show.
        if (currentPageOfViewPageOfFeaturedImages == 3) {
            currentPageOfViewPageOfFeaturedImages = 0;
        }

        homeView.onMangaFeaturedChange(currentPageOfViewPageOfFeaturedImages);

        currentPageOfViewPageOfFeaturedImages++;
    }

    //------------------------------
    // EventBus.
    //------------------------------

    @Subscribe
    @Override
    public void onEventMainThread(HomeEvent event) {

        if (homeView == null) {
            return;
        }

        // Runs for every event, including both success events of one load, so the loading
        // indicator stops whichever event arrives first.
        homeView.onRequestMangaFinished();

        switch (event.getType()) {

            case HomeEvent.ON_SUCCESS_TOP_MANGAS:
                homeView.onTopMangasReceived(event.getMangaArray());
                break;

            case HomeEvent.ON_SUCCESS_POPULAR_MANGAS:
                homeView.onPopularMangaReceived(event.getMangaArray());
                // Only the popular-list success records the load time. A failure leaves the old
                // time, so the next request compares against it.
                saveLastTimeTopMangasWereLoaded();
                break;

            case HomeEvent.ON_FAILURE_MANGAS:
                homeView.onErrorOcurred(R.string.error_try_again_later);
                break;
        }
    }

    private void saveLastTimeTopMangasWereLoaded() {
        preferenceUtils.setLong("last_time_top_mangas_were_loaded", TimeUtils.currentTime() / 1000l);
    }

    //------------------------------
    // View Lifecycle.
    //------------------------------

    @Override
    public void onCreate() {
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
    }
}
