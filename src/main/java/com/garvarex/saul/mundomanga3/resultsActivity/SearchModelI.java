/*
 * Contract the presenter calls to start a filtered search, a genre search or a latest-mangas
 * fetch.
 */
package com.garvarex.saul.mundomanga3.resultsActivity;

import com.garvarex.saul.mundomanga3.lib.entities.SearchMangaRequestEntity;

public interface SearchModelI {

    void search(SearchMangaRequestEntity request);

    void search(String genreId, double views);

    void searchLatestMangas();

}
