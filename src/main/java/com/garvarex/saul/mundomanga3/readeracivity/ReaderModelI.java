/*
 * Operations the reader presenter calls on its model: fetch the next chapter or a given chapter,
 * and save pages seen and the last chapter read.
 */
package com.garvarex.saul.mundomanga3.readeracivity;

import com.garvarex.saul.mundomanga3.lib.entities.ChapterReaderEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;

import java.util.ArrayList;

public interface ReaderModelI {
    void requestNextChapter(ChapterReaderEntity chapterReaderEntity);

    void requestCurrentChapter(MangaChapterEntity chapter);

    void saveSeenPages(ArrayList<MangaChapterEntity> pagesSeenArray);

    void saveLastChapterSeen(ArrayList<MangaChapterEntity> pagesSeenArray);
}
