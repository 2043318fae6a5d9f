/*
 * Callbacks the presenter uses to drive MangaActivity: chapter batches with a refresh flag,
 * favorite button colors, request start and finish, error messages, details navigation, topic
 * subscription and the last-read chapter.
 */
package com.garvarex.saul.mundomanga3.mangaactivity.ui;

import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;

import java.util.ArrayList;

public interface MangaView {
    void onChaptersReceived(ArrayList<MangaChapterEntity> _chaptersArray, boolean _isRefreshAction);
    void onFavoriteBtnChange(int _textColorId, int _bgColorId);
    void onRequestChaptersStarted();
    void onRequestChaptersFinished();
    void onErrorOccurred(int _msgId);
    void onDetailsRequest();
    void onSubscribe();
    void onLastChapterSeenReceived(Double _lastRead);
}
