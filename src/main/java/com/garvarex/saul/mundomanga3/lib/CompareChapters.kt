package com.garvarex.saul.mundomanga3.lib

import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity

/**
 * Checks on chapters read from the Firestore cache. The cache holds only what was received
 * before, so a cached answer may skip chapters or miss the newest ones; every check returning
 * false makes the caller ask the server. Groups come sorted newest first, as MangaModel leaves
 * them, and are never empty.
 */
object CompareChapters {

    /**
     * Neighbouring chapters may differ by at most one; a bigger step means a chapter is missing.
     */
    private const val MAX_CHAPTER_GAP = 1.0

    /**
     * The chapter found after chapterNumberRef is its next one: above it and at most one away.
     */
    fun isChapterCorrect(chapterNumberRef: Double, chapterNumber: Double): Boolean {
        return chapterNumber > chapterNumberRef && chapterNumber - chapterNumberRef <= MAX_CHAPTER_GAP
    }

    /**
     * The chapters after chapterNumberRef: the lowest one (the last in the group) follows it.
     */
    fun areUpperChaptersCorrect(chapterNumberRef: Double, chapters: ArrayList<MangaChapterEntity>,
                                lastUpdatedChapterNumber: Double): Boolean {
        return isChapterCorrect(chapterNumberRef, chapters[chapters.size - 1].chapterNumber) &&
            isComplete(chapters) && isCurrent(chapters, lastUpdatedChapterNumber)
    }

    /**
     * The chapters before chapterNumberRef: the highest one (the first in the group) comes just
     * below it.
     */
    fun areLowerChaptersCorrect(chapterNumberRef: Double, chapters: ArrayList<MangaChapterEntity>,
                                lastUpdatedChapterNumber: Double): Boolean {
        val highest = chapters[0].chapterNumber
        return highest < chapterNumberRef && chapterNumberRef - highest <= MAX_CHAPTER_GAP &&
            isComplete(chapters) && isCurrent(chapters, lastUpdatedChapterNumber)
    }

    /**
     * The newest group: it starts at the manga's last chapter (chapterNumberRef) and holds the
     * last updated one.
     */
    fun isLastGroupCorrect(chapterNumberRef: Double, chapters: ArrayList<MangaChapterEntity>,
                           lastUpdatedChapterNumber: Double): Boolean {
        return chapters[0].chapterNumber == chapterNumberRef && isComplete(chapters) &&
            holds(chapters, lastUpdatedChapterNumber)
    }

    /**
     * The group read from chapterNumberRef upwards: its lowest chapter is that very one.
     */
    fun areChaptersAtCorrect(chapterNumberRef: Double, chapters: ArrayList<MangaChapterEntity>,
                             lastUpdatedChapterNumber: Double): Boolean {
        return chapters[chapters.size - 1].chapterNumber == chapterNumberRef &&
            isComplete(chapters) && isCurrent(chapters, lastUpdatedChapterNumber)
    }

    /**
     * Falling chapter numbers with no step bigger than MAX_CHAPTER_GAP.
     */
    private fun isComplete(chapters: ArrayList<MangaChapterEntity>): Boolean {
        for (i in 0 until chapters.size - 1) {
            val gap = chapters[i].chapterNumber - chapters[i + 1].chapterNumber
            if (gap <= 0 || gap > MAX_CHAPTER_GAP) {
                return false
            }
        }
        return true
    }

    /**
     * A group below the last updated chapter is followed by newer ones anyway. A group that
     * reaches it must hold it, or the cache is behind the manga.
     */
    private fun isCurrent(chapters: ArrayList<MangaChapterEntity>, lastUpdatedChapterNumber: Double): Boolean {
        return chapters[0].chapterNumber < lastUpdatedChapterNumber || holds(chapters, lastUpdatedChapterNumber)
    }

    private fun holds(chapters: ArrayList<MangaChapterEntity>, chapterNumber: Double): Boolean {
        return chapters.any { it.chapterNumber == chapterNumber }
    }
}
