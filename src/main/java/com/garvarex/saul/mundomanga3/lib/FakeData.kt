package com.garvarex.saul.mundomanga3.lib

import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity

/**
 * While content is hidden the home and latest tabs show these placeholders, and the real lists
 * received meanwhile are kept here so HomeFragment can show them once content is allowed. The
 * kept lists stay null until a list arrives.
 */
object FakeData {

    private const val FAKE_TOP_SIZE = 3
    private const val FAKE_POPULAR_SIZE = 6

    var featuredMangas: ArrayList<MangaEntity>? = null
    var popularMangas: ArrayList<MangaEntity>? = null

    /**
     * Three entries, one per page of the featured pager.
     */
    fun getFakeTopData(): ArrayList<MangaEntity> {
        return createFakeMangas(FAKE_TOP_SIZE)
    }

    fun getFakePopularData(): ArrayList<MangaEntity> {
        return createFakeMangas(FAKE_POPULAR_SIZE)
    }

    /**
     * New entries on every call, with no images (the image views show the error drawable) and an
     * empty genre list.
     */
    private fun createFakeMangas(size: Int): ArrayList<MangaEntity> {
        val mangas = ArrayList<MangaEntity>()
        for (i in 1..size) {
            val manga = MangaEntity()
            manga.id = "fake-manga-$i"
            manga.title = "Manga $i"
            manga.sinopsis = ""
            manga.genresList = ArrayList()
            manga.lastChapterNumber = 1.0
            manga.firstMangaChapterNumber = 1.0
            manga.lastMangaChapterNumber = 1.0
            mangas.add(manga)
        }
        return mangas
    }
}
