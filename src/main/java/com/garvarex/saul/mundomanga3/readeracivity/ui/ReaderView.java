/*
 * Callbacks that update the reader screen: messages, read mode, webtoon prompt, recreation,
 * appended chapter pages and interstitial timing.
 */
package com.garvarex.saul.mundomanga3.readeracivity.ui;

import com.garvarex.saul.mundomanga3.lib.entities.ChapterReaderEntity;

import java.util.ArrayList;

public interface ReaderView {
    void onForbidden(int stringResource);

    void onReadModeChange(boolean isPagerModeSelected);

    void onWebtoonDetected();

    void onRecreate();

    void onNextChapterReceived(ArrayList<ChapterReaderEntity> chapterReaderEntities);

    void onMessageReceived(int stringResource);

    void onOneHourPassed();
}
