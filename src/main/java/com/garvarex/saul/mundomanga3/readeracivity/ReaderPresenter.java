/*
 * Drives the reader screen. It turns view callbacks into model requests, keeps reading mode, image
 * quality, dialog and ad timing in PreferenceUtils, and tracks reading progress in memory. Each
 * page shown is folded into pagesSeenArray, one entry per chapter, and onPause hands that list to
 * the model. Chapter results return as ReaderEvent posts from the model, which reach
 * onEventMainThread only between onCreate and onDestroy. onMangaType must run before any read mode
 * change because changeReadMode reads mangaType.
 */
package com.garvarex.saul.mundomanga3.readeracivity;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.database.AppDatabase;
import com.garvarex.saul.mundomanga3.lib.EventBus;
import com.garvarex.saul.mundomanga3.lib.GreenRobotEventBus;
import com.garvarex.saul.mundomanga3.lib.entities.ChapterReaderEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.garvarex.saul.mundomanga3.lib.utils.TimeUtils;
import com.garvarex.saul.mundomanga3.readeracivity.event.ReaderEvent;
import com.garvarex.saul.mundomanga3.readeracivity.ui.ReaderView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ReaderPresenter implements ReaderPresenterI {

    private ReaderView readerView;
    private InternetUtils internetUtils;
    private ReaderModelI readerModel;
    private PreferenceUtils preferences;
    private EventBus eventBus;
    private String mangaType;
    /**
     * One entry per chapter number, in order of the first page seen, each holding the highest page
     * position seen.
     */
    private ArrayList<MangaChapterEntity> pagesSeenArray;
    /**
     * In-memory mode. It can differ from the stored "read_mode" when a webcomic forces waterfall
     * over a stored horizontal choice.
     */
    private int readMode = READ_MODE_AUTO;

    private static final int READ_MODE_AUTO = 0;
    private static final int READ_MODE_HORIZONTAL = 1;
    private static final int READ_MODE_WATERFALL = 2;


    public ReaderPresenter(ReaderView readerView,
                           InternetUtils internetUtils,
                           PreferenceUtils preferences,
                           AppDatabase appDatabase){

        this.readerView = readerView;
        this.internetUtils = internetUtils;
        this.preferences = preferences;
        this.readerModel = new ReaderModel(appDatabase);
        this.eventBus = GreenRobotEventBus.getInstance();
        pagesSeenArray = new ArrayList<>();
    }

    @Override
    public void onMangaType(String type) {
        mangaType = type;
        readMode = preferences.getInt("read_mode" , READ_MODE_AUTO);
        changeReadMode();
        showDialog();
    }

    private void showDialog() {
        // Shown on every manga load until onQuelityDlgAccepted stores false.
        if(preferences.getBoolean("show_quality_dlg" , true)){
            readerView.onWebtoonDetected();
        }
    }

    @Override
    public void onNextChapterRequested(ChapterReaderEntity chapterReaderEntity) {
        if(internetUtils.isNetworkAvailable()){
            readerModel.requestNextChapter(chapterReaderEntity);
        }
        else{
            readerView.onForbidden(R.string.error_no_internet);
        }
    }

    @Override
    public void cameFromNotification(MangaChapterEntity mangaChapterEntity) {
        if(internetUtils.isNetworkAvailable()){
            readerModel.requestCurrentChapter(mangaChapterEntity);
        }
        else{
            readerView.onForbidden(R.string.error_no_internet);
        }
    }

    @Override
    public void onReadSettingsDialogConfirmed(int checkedId) {
        int selectedMode = getReadModeById(checkedId);
        // A webcomic's forced waterfall is not stored, so picking waterfall then still saves it.
        if(selectedMode == readMode && selectedMode == preferences.getInt("read_mode" , READ_MODE_AUTO)){
            return;
        }
        readMode = selectedMode;
        preferences.setInt("read_mode", readMode);
        // Waterfall recreates the view instead of applying changeReadMode directly.
        if(readMode == READ_MODE_WATERFALL){
            readerView.onRecreate();
        }
        else{
            changeReadMode();
        }

    }

    @Override
    public void onQualityChanged(boolean isSelected) {
        preferences.setBoolean("show_high_quality_images", isSelected);
    }

    @Override
    public boolean isHighQualitySelected() {
        return preferences.getBoolean("show_high_quality_images", false);
    }

    @Override
    public void onSelectedPage(ChapterReaderEntity chapterReaderEntity) {
        addPagesSeen(chapterReaderEntity);
    }

    private void addPagesSeen(ChapterReaderEntity chapterReaderEntity) {
        MangaChapterEntity current = checkIFChapterIsSaved(chapterReaderEntity.getChapterNumber());
        if(current == null){
            MangaChapterEntity mce = new MangaChapterEntity(chapterReaderEntity.getMangaId() ,
                    chapterReaderEntity.getChapterNumber() ,
                    chapterReaderEntity.getPos());
            pagesSeenArray.add(mce);
        }
        else{
            // Keeps the highest position, so going back to page 2 after page 8 still records 8.
            current.setPagesSeen
                    (
                            Math.max(current.getPagesSeen(), chapterReaderEntity.getPos())
                    );
        }
    }

    private MangaChapterEntity checkIFChapterIsSaved(double chapterNumber) {
        for(MangaChapterEntity mangaChapterEntity : pagesSeenArray){
            // Exact double comparison: chapter numbers must match exactly to share an entry.
            if(chapterNumber == mangaChapterEntity.getChapterNumber()){
                return mangaChapterEntity;
            }
        }
        return null;
    }

    @Override
    public int getCheckedRadioButtonId() {
        int radioButtonId;
        switch (readMode){
            case READ_MODE_HORIZONTAL:
                radioButtonId = R.id.rbHorizontal;
                break;
            case READ_MODE_WATERFALL:
                radioButtonId = R.id.rbWaterfall;
                break;
            // Auto and any unexpected mode both check the auto button.
            default:
                radioButtonId = R.id.rbAuto;
                break;
        }
        return radioButtonId;
    }

    @Override
    public void onQuelityDlgAccepted() {
        preferences.setBoolean("show_quality_dlg", false);
    }

    @Override
    public void onRequestAd() {
        // Defaults to 0 when no ad has been shown yet.
        long lastTimeAnAdWasShown = preferences.getLong("last_time_an_ad_was_shown" , 0);
        boolean isTime = TimeUtils.isOneHourPassed(lastTimeAnAdWasShown);
        if(isTime){
            readerView.onOneHourPassed();
        }
    }

    @Override
    public void onInterstitialAdShown() {
        long currentAdTime = TimeUtils.currentTime();
        // Stored as currentTime divided by 1000. onRequestAd passes the stored value to
        // isOneHourPassed unchanged, so both must use this scale.
        preferences.setLong("last_time_an_ad_was_shown", currentAdTime/1000);
    }

    @Override
    public void onPause() {
        // pagesSeenArray is not cleared, so every pause resends all entries. comparePagesSeenArray
        // updates only the rows whose count grew.
        readerModel.saveSeenPages(pagesSeenArray);
        readerModel.saveLastChapterSeen(pagesSeenArray);
    }

    private void changeReadMode() {
        if(readMode == READ_MODE_AUTO){
            // In auto mode, true is passed only for type "Manga"; every other type gets false.
            if(mangaType.equals("Manga")){
                readerView.onReadModeChange(true);
            }
            else{
                readerView.onReadModeChange(false);
            }
        }
        else if(readMode == READ_MODE_HORIZONTAL){
            // A webcomic cannot use horizontal mode. readMode becomes waterfall in memory only,
            // while the stored preference stays horizontal.
            if(mangaType.equals("Webcomic")){
                readMode = READ_MODE_WATERFALL;
                readerView.onForbidden(R.string.reader_mode_forbidden);
                readerView.onReadModeChange(false);
            }
            else{
                readerView.onReadModeChange(true);
            }

        }
        else {
            readerView.onReadModeChange(false);
        }
    }

    @Override
    @Subscribe
    public void onEventMainThread(ReaderEvent event) {

        // Events posted after the view is gone are dropped.
        if(readerView == null){
            return;
        }

        // Type codes match ReaderModel's posts: 0 error, 1 next chapter's pages, 2 last chapter
        // reached. Any other type is ignored.
        switch(event.getType()){
            case 0:
                readerView.onMessageReceived(R.string.error_try_again_later);
                break;

            case 1:
                readerView.onNextChapterReceived(event.getChapterReaderArray());
                break;

            case 2:
                readerView.onMessageReceived(R.string.last_chapter_reached);
                break;

        }
    }

    @Override
    public void onCreate() {
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
    }

    private int getReadModeById(int checkedRadioButton) {
        int readMode = READ_MODE_AUTO;
        // Any id other than the horizontal or waterfall button maps to auto.
        switch (checkedRadioButton){
            case R.id.rbHorizontal:
                readMode  = READ_MODE_HORIZONTAL;
                break;

            case R.id.rbWaterfall:
                readMode  = READ_MODE_WATERFALL;
                break;
        }
        return readMode;
    }
}
