/*
 * Actions the home view forwards to its presenter, plus the event-bus callback and the lifecycle
 * hooks that register and unregister it.
 */
package com.garvarex.saul.mundomanga3.homefragment;

import com.garvarex.saul.mundomanga3.homefragment.event.HomeEvent;

public interface HomePresenterI {

    void onMangaRequested();
    void onSwipeRefreshStarted();
    void onMangafeaturedTimer();

    void onEventMainThread(HomeEvent event);

    void onCreate();
    void onDestroy();
}
