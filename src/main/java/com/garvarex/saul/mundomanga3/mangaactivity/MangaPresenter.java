/*
 * Connects the manga screen to the model. Calls from the view become model requests after a
 * network check, and the model's MangaEvents come back over the event bus and are routed to the
 * view. The presenter keeps the favorite data being edited and saves it in onDestroy. onCreate
 * must register the presenter before any results arrive, and onMagaReceived must run before
 * chapter requests because it sets the model's chapter bounds and the manga id. clearChapterArray
 * tells the view whether the next chapter result replaces or extends the list it shows.
 */
package com.garvarex.saul.mundomanga3.mangaactivity;

import android.util.Log;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.database.AppDatabase;
import com.garvarex.saul.mundomanga3.lib.EventBus;
import com.garvarex.saul.mundomanga3.lib.GreenRobotEventBus;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;
import com.garvarex.saul.mundomanga3.mangaactivity.event.MangaEvent;
import com.garvarex.saul.mundomanga3.mangaactivity.ui.MangaView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class MangaPresenter implements MangaPresenterI{

    private MangaModelI mangaModel;
    private MangaView mangaView;
    private EventBus eventBus;
    private InternetUtils internetUtils;

    private String mangaId;
    private MangaFavoriteEntity favoriteData;

    private boolean clearChapterArray = false;
    private boolean firstTimeOnResume = true;

    public MangaPresenter(MangaView mangaView, InternetUtils internetUtils, AppDatabase appDatabase){
            this.eventBus = GreenRobotEventBus.getInstance();
            this.mangaView = mangaView;
            this.internetUtils = internetUtils;
            mangaModel = new MangaModel(appDatabase);
    }

    @Override
    public void onMagaReceived(MangaEntity manga){
        mangaModel.setFirstLastChapterNumbers(manga);
        // Only the first manga received starts a favorite lookup; the placeholder entity gives
        // onClick and onDestroy an object to use until the lookup's event replaces it.
        if(mangaId == null) {
            favoriteData = new MangaFavoriteEntity(manga.getId());
            mangaModel.requestMangaFavoriteData(manga.getId());
        }
        this.mangaId = manga.getId();
        clearChapterArray = false;
    }

    @Override
    public void onNextChaptersRequested(double actualChapterNumber, boolean loadUpperChapters) {
        mangaView.onRequestChaptersStarted();
        if(internetUtils.isNetworkAvailable()){
            // Paging extends the current list, so the next result must not clear it.
            clearChapterArray = false;
            mangaModel.requestNextChapters(mangaId, loadUpperChapters, actualChapterNumber);
        }
        else{
            mangaView.onRequestChaptersFinished();
            mangaView.onErrorOccurred(R.string.error_no_internet);
        }
    }

    @Override
    public void onChipChapterSelected(String chapterNumber) {
        mangaView.onRequestChaptersStarted();
        if(internetUtils.isNetworkAvailable()){
            // A jump to a chapter replaces the shown list with the page around that chapter.
            clearChapterArray = true;
            mangaModel.requestChaptersAt(mangaId, Double.parseDouble(chapterNumber));
        }
        else{
            mangaView.onRequestChaptersFinished();
            mangaView.onErrorOccurred(R.string.error_no_internet);
        }
    }

    @Override
    public void onClick(int id) {
        switch (id){
            case R.id.btnFav:
                // The toggle changes memory only; it is written to the database in onDestroy.
                favoriteData.setFavorite(!favoriteData.isFavorite());
                changeBtnColors();
                suscribeToNotifications();
                break;
            case R.id.btnMore:
                mangaView.onDetailsRequest();
                break;
        }
    }

    @Override
    public void onResumen(ArrayList<Object> items) {
        if(firstTimeOnResume)
            firstTimeOnResume = false;
        // Pages seen may have changed since the list was shown, so the refreshed chapters replace
        // it; items that are not chapters are filtered out first.
        clearChapterArray = true;
        ArrayList<MangaChapterEntity> chapterArray = new ArrayList<>();
        for(Object o : items)
            if(o instanceof MangaChapterEntity)
                chapterArray.add((MangaChapterEntity)o);
        mangaModel.updatePagesSeen(chapterArray);
    }

    private void suscribeToNotifications(){
        if(favoriteData.isFavorite())
            mangaView.onSubscribe();
    }

    private void changeBtnColors(){
        int labelColor = favoriteData.isFavorite() ? R.color.colorBlack : R.color.colorWhiteFull;
        int btnColor = favoriteData.isFavorite() ? R.color.colorAccent : R.color.colorPrimary9percent;
        mangaView.onFavoriteBtnChange(labelColor, btnColor);
        Log.d("MangaPresenter", "last chapter read: "+favoriteData.getLastChapterRead());
    }

    @Override
    @Subscribe
    public void onEventMainThread(MangaEvent event) {
        if(mangaView == null)
            return;
        // Every event ends the loading indicator, including favorite-data events that no chapter
        // request started.
        mangaView.onRequestChaptersFinished();
        switch (event.getType()){
            case MangaEvent.ON_FAILURE_CHAPTERS: mangaView.onErrorOccurred(R.string.error_try_again_later); break;
            case MangaEvent.ON_SUCCESS_CHAPTERS: mangaView.onChaptersReceived(event.getChapterArray(), clearChapterArray);break;
            case MangaEvent.ON_FAVORITE_DATA_RECEIVED:
                // Replaces the placeholder entity, so any favorite toggle made before this event
                // arrives is lost.
                favoriteData = event.getFavoriteData();
                changeBtnColors();
                mangaView.onLastChapterSeenReceived(favoriteData.getLastChapterRead()); break;
            case MangaEvent.ON_LAST_CHAPTER_REACHED:
                mangaView.onErrorOccurred(R.string.last_chapter_reached); break;
        }
    }

    @Override
    public void onCreate(){
        eventBus.register(this);
    }

    @Override
    public void onDestroy(){
        // Saves the favorite state before unregistering; the model keeps the stored
        // last-chapter-read value instead of this one.
        mangaModel.saveFavoriteData(favoriteData);
        eventBus.unregister(this);
    }
}
