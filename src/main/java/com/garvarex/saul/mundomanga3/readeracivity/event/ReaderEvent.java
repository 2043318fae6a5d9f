package com.garvarex.saul.mundomanga3.readeracivity.event;

import com.garvarex.saul.mundomanga3.lib.entities.ChapterReaderEntity;

import java.util.ArrayList;

/**
 * Result of a reader chapter request. getType returns 0 (failure), 1 (success) or 2 (last chapter
 * reached); only the success type carries pages, the others carry null.
 */
public class ReaderEvent {
    private int type;
    private ArrayList<ChapterReaderEntity> chapterReaderArray;

    public ReaderEvent(int type, ArrayList<ChapterReaderEntity> chapterReaderArray) {
        this.type = type;
        this.chapterReaderArray = chapterReaderArray;
    }

    public int getType() {
        return type;
    }

    public ArrayList<ChapterReaderEntity> getChapterReaderArray() {
        return chapterReaderArray;
    }
}
