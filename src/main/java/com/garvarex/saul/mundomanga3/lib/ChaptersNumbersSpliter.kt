package com.garvarex.saul.mundomanga3.lib

object ChaptersNumbersSpliter {

    private const val CHAPTERS_PER_CHIP = 10

    /**
     * The chip numbers in rising order: first, first + 10, ... while below last, and then last
     * itself. First 1 and last 25 give 1, 11, 21, 25; first equal to last gives only last.
     */
    fun getChapterNumbers(firstChapterNumber: Double, lastChapterNumber: Double): ArrayList<Double> {
        val chapterNumbers = ArrayList<Double>()
        var chip = 0
        var chapterNumber = firstChapterNumber
        while (chapterNumber < lastChapterNumber) {
            chapterNumbers.add(chapterNumber)
            chip++
            // Multiplied rather than added up, so decimals don't drift from chip to chip.
            chapterNumber = firstChapterNumber + chip * CHAPTERS_PER_CHIP
        }
        chapterNumbers.add(lastChapterNumber)
        return chapterNumbers
    }
}
