package com.garvarex.saul.mundomanga3.readeracivity.event;

import com.garvarex.saul.mundomanga3.lib.entities.ChapterReaderEntity;

import java.util.ArrayList;

/**
 * Result of a reader chapter request. getType returns one of the constants below; only the
 * success type carries pages, the others carry null.
 */
public class ReaderEvent {
    public static final int ON_FAILURE_CHAPTER = 0;
    public static final int ON_SUCCESS_CHAPTER = 1;
    public static final int ON_LAST_CHAPTER_REACHED = 2;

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
