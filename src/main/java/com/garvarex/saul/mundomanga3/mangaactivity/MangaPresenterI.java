/*
 * Contract the manga screen calls: lifecycle hooks, manga receipt, chapter paging and jumps,
 * clicks, resume, and the bus callback that delivers the model's MangaEvents.
 */
package com.garvarex.saul.mundomanga3.mangaactivity;

import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.mangaactivity.event.MangaEvent;

import java.util.ArrayList;

public interface MangaPresenterI {

    void onMagaReceived(MangaEntity manga);
    void onNextChaptersRequested(double actualChapterNumber, boolean upperChapters);
    void onChipChapterSelected(String chapterNumber);
    void onClick(int id);
    void onResumen(ArrayList<Object> items);
    void onEventMainThread(MangaEvent event);

    void onCreate();
    void onDestroy();
}
