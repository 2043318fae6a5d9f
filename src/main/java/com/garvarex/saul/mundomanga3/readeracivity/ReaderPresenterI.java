/*
 * Contract between the reader view and its presenter. It covers lifecycle hooks for event-bus
 * registration and saving progress, reading-mode, image-quality and ad callbacks, chapter
 * requests, page selection, and the handler for chapter results.
 */
package com.garvarex.saul.mundomanga3.readeracivity;

import com.garvarex.saul.mundomanga3.lib.entities.ChapterReaderEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.readeracivity.event.ReaderEvent;

public interface  ReaderPresenterI {
    void onCreate();
    void onDestroy();

    void onMangaType(String type);
    void onNextChapterRequested(ChapterReaderEntity chapterReaderEntity);
    void cameFromNotification(MangaChapterEntity chapter);
    void onReadSettingsDialogConfirmed(int checkedId);
    void onQualityChanged(boolean isSelected);

    boolean isHighQualitySelected();
    void onSelectedPage(ChapterReaderEntity chapterReaderEntity);

    int getCheckedRadioButtonId();
    void onQuelityDlgAccepted();
    void onRequestAd();

    void onInterstitialAdShown();
    void onPause();

    void onEventMainThread(ReaderEvent event);
}
