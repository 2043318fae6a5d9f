/*
 * Loads the popular manga list through MyFirestoreHelper and reports the result as HomeEvent
 * objects on the event bus. When MainActivity's static flag says the list is already loaded, a
 * request reads only Firestore's cache. Otherwise it first asks for the server's last-update time
 * and allows a server fetch only if that time is newer than the caller's last load. Results come
 * back through the MangaListener callbacks below.
 */
package com.garvarex.saul.mundomanga3.homefragment;

import com.google.firebase.firestore.Source;
import com.garvarex.saul.mundomanga3.MainActivity;
import com.garvarex.saul.mundomanga3.homefragment.event.HomeEvent;
import com.garvarex.saul.mundomanga3.lib.GreenRobotEventBus;
import com.garvarex.saul.mundomanga3.lib.MyFirestoreHelper;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;

import java.util.ArrayList;

public class HomeModel implements HomeModelI, MyFirestoreHelper.MangaListener {

    private long lastTimeTopMangasWereLoaded = 0l;
    private MyFirestoreHelper helper;

    public HomeModel() {
        this.helper = new MyFirestoreHelper();
    }

    //------------------------------
    // HomeModelI.
    //------------------------------

    @Override
    public void requestMangas(long lastTimeTopMangasWereLoaded) {
        this.lastTimeTopMangasWereLoaded = lastTimeTopMangasWereLoaded;
        requestLastTimeTopMangasWereUpdated();
    }

    private void requestLastTimeTopMangasWereUpdated() {

        if (MainActivity.alreadyLoadedTopMangas == true) {
            requestPopularMangas(Source.CACHE);
        }
        else {
            // Example: an update time of 1000 against a stored 900 fetches with Source.DEFAULT, so
            // Firestore may go to the server, while 900 against 900 reads only the cache. With the
            // presenter's default of 0, any positive update time fetches.
            helper.lastTimeTopMangasWereUpdated(lastWebUpdateTime->{
                if (lastWebUpdateTime > lastTimeTopMangasWereLoaded) {
                    requestPopularMangas(Source.DEFAULT);
                }
                else {
                    requestPopularMangas(Source.CACHE);
                }
            });
        }
    }

    private void requestPopularMangas(Source source) {
        helper.getHotMangas(this, 40, source);
    }

    //------------------------------
    // MyFirestoreHelper.MangaListener.
    //------------------------------

    @Override
    public void onMangaList(ArrayList<MangaEntity> mangaArray) {
        // Fewer than three results cannot fill the three featured pages, so the call is treated as
        // a failure.
        if (mangaArray.size() < 3) {
            onFailure();
        }
        else {
            ArrayList<MangaEntity> featuredMangaArray = new ArrayList<>();
            featuredMangaArray.add(mangaArray.get(0));
            featuredMangaArray.add(mangaArray.get(1));
            featuredMangaArray.add(mangaArray.get(2));
            // The featured event goes first, then the full list, which still includes those three
            // mangas. The flag is set only after both are posted, so later requests read the
            // cache.
            postEvent(new HomeEvent(HomeEvent.ON_SUCCESS_TOP_MANGAS, featuredMangaArray ));
            postEvent(new HomeEvent(HomeEvent.ON_SUCCESS_POPULAR_MANGAS, mangaArray));
            MainActivity.alreadyLoadedTopMangas = true;
        }
    }

    @Override
    public void onFailure() {
        // Clearing the flag makes the next request check the server's update time again.
        MainActivity.alreadyLoadedTopMangas = false;
        postEvent(new HomeEvent(HomeEvent.ON_FAILURE_MANGAS, null));
    }

    private void postEvent(HomeEvent event) {
        GreenRobotEventBus.getInstance().post(event);
    }
}
