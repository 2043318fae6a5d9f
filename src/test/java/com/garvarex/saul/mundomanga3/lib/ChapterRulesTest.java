/*
 * Plain JUnit checks, with no Android runner, of ChaptersNumbersSpliter, MyConverter and
 * CompareChapters, fed lists that group builds in the order given.
 */
package com.garvarex.saul.mundomanga3.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The chip numbers, their texts and the cache checks that MangaActivity and MangaModel rest on. */
public class ChapterRulesTest {

    /** A group as MangaModel leaves it: newest first. */
    private static ArrayList<MangaChapterEntity> group(double... numbers) {
        ArrayList<MangaChapterEntity> chapters = new ArrayList<>();
        // Every entity belongs to manga "m1" with 0 as its third constructor value; only the
        // chapter number varies.
        for (double n : numbers) chapters.add(new MangaChapterEntity("m1", n, 0));
        return chapters;
    }

    @Test
    public void chipsFromADecimalFirstChapterAndForASingleChapter() {
        // From 0.5 to 12 the chips step by ten from the first number and end on the last; a range
        // of one chapter gives a single chip.
        assertEquals(Arrays.asList(0.5, 10.5, 12.0), ChaptersNumbersSpliter.INSTANCE.getChapterNumbers(0.5, 12));
        assertEquals(Arrays.asList(5.0), ChaptersNumbersSpliter.INSTANCE.getChapterNumbers(5, 5));
        assertEquals("10.5", MyConverter.doubleToStringNoZeroDecimals(10.5));
    }

    @Test
    public void neighbourGroupsMustFollowTheReferenceChapter() {
        // A group above reference 10 is accepted when its lowest chapter is 11; starting at 12
        // leaves 11 out and is rejected.
        assertTrue(CompareChapters.INSTANCE.areUpperChaptersCorrect(10, group(20, 19, 18, 17, 16, 15, 14, 13, 12, 11), 25));
        assertFalse(CompareChapters.INSTANCE.areUpperChaptersCorrect(10, group(21, 20, 19, 18, 17, 16, 15, 14, 13, 12), 25));
        // Below reference 11 a top of 10.5 is accepted. A top of 9 skips 10, and a group holding
        // 12 and 11.5 reaches past the reference, so both of those fail.
        assertTrue(CompareChapters.INSTANCE.areLowerChaptersCorrect(11, group(10.5, 10, 9, 8, 7, 6, 5, 4, 3, 2), 25));
        assertFalse(CompareChapters.INSTANCE.areLowerChaptersCorrect(11, group(9, 8, 7, 6, 5, 4, 3, 2, 1, 0), 25));
        assertFalse(CompareChapters.INSTANCE.areLowerChaptersCorrect(11, group(12, 11.5, 10, 9, 8, 7, 6, 5, 4, 3), 25));
        // 4.5 right after 4 is accepted, while 6 after 4 is not.
        assertTrue(CompareChapters.INSTANCE.isChapterCorrect(4, 4.5));
        assertFalse(CompareChapters.INSTANCE.isChapterCorrect(4, 6));
    }
}
