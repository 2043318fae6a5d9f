package com.garvarex.saul.mundomanga3.lib.entities

/**
 * The chapter request last made from the cache, kept so the models can repeat it on the server:
 * the manga, the reference chapter number, whether it asked for the next chapters (and which way)
 * or for the chapters at that number.
 */
class ChapterRetryRequestData {
    var mangaId: String? = null
    var chapterNumber: Double = 0.0
    var requestNextChapters: Boolean = false
    var upperChapters: Boolean = false
}
