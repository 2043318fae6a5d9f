/*
 * Callbacks through which a search request reports its start and end, a received page of manga, or
 * an error given as a string resource id.
 */
package com.garvarex.saul.mundomanga3.resultsActivity.ui;

import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;

import java.util.ArrayList;

public interface SearchView {
	void onMangaListReceived(ArrayList<MangaEntity> mangaList);
	void onMangaRequestStarted();
	void onMangaRequestFinished();
	void onError(int messageId);
}
