/*
 * Checks, against the app database under Robolectric, how ReaderModel merges per-chapter page
 * counts into the pages_seen table and records the last chapter read on an existing favourite row.
 * The test seeds a favourite and stored counts, then runs saveSeenPages and saveLastChapterSeen on
 * the same list, in that order. Finally it reads both tables back.
 */
package com.garvarex.saul.mundomanga3.readeracivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.TestData;
import com.garvarex.saul.mundomanga3.database.AppDatabase;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReaderModelTest {

    @Test
    public void savingPagesSeenNeverLowersAStoredCountAndKeepsTheFavourite() {
        // The assertion below reads every pages_seen row, not only m1's, so the test starts from
        // TestData's reset state.
        TestData.reset();
        AppDatabase db = ((BaseApplication) RuntimeEnvironment.getApplication()).appDatabase;
        MangaFavoriteEntity favourite = new MangaFavoriteEntity("m1");
        favourite.setFavorite(true);
        db.getMangaFavoriteDAO().insert(favourite);
        // Stored counts: chapter 1 has 5 pages seen, chapter 2 has 2.
        db.getPagesSeenDAO().insert(seen(1, 5, 2, 2));
        // Chapter 1 reports 3, below the stored 5, so it must stay 5. Chapter 2 reports 4, above
        // 2, so it becomes 4. Chapter 3 is new at 1.
        ArrayList<MangaChapterEntity> read = seen(1, 3, 2, 4, 3, 1);

        ReaderModel model = new ReaderModel(db);
        model.saveSeenPages(read);
        model.saveLastChapterSeen(read);

        StringBuilder rows = new StringBuilder();
        for (MangaChapterEntity row : db.getPagesSeenDAO().getAllPagesSeen())
            rows.append(row.getChapterNumber()).append(':').append(row.getPagesSeen()).append(' ');
        // Chapter numbers print as "1.0" because they are stored as floating values.
        assertEquals("1.0:5 2.0:4 3.0:1 ", rows.toString());
        MangaFavoriteEntity stored = db.getMangaFavoriteDAO().getMangaPreferencesWithId("m1");
        // The highest chapter in the list, 3, becomes the last chapter read, and the favourite
        // flag set before the save survives it.
        assertEquals(3.0, stored.getLastChapterRead(), 0);
        assertTrue(stored.isFavorite());
    }

    /** pages_seen rows of m1: chapter, pages, chapter, pages, ... */
    private static ArrayList<MangaChapterEntity> seen(int... chapterAndPages) {
        // Reads the varargs in pairs, so an odd count throws at chapterAndPages[i + 1].
        ArrayList<MangaChapterEntity> rows = new ArrayList<>();
        for (int i = 0; i < chapterAndPages.length; i += 2)
            rows.add(new MangaChapterEntity("m1", chapterAndPages[i], chapterAndPages[i + 1]));
        return rows;
    }
}
