/*
 * Checks that tapping a genre card opens ResultsActivity titled with that genre. The results list
 * that genre's mangas by views, highest first, five at first and more on each scroll, until a load
 * comes back empty. Robolectric doesn't launch the started activity, so the test builds
 * ResultsActivity from the intent that MainActivity started. titles() drops ad rows before
 * comparing.
 */
package com.garvarex.saul.mundomanga3.genresfragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.garvarex.saul.mundomanga3.MainActivity;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.Tabs;
import com.garvarex.saul.mundomanga3.TestData;
import com.garvarex.saul.mundomanga3.resultsActivity.ui.ResultsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class GenresFragmentTest {

    private ActivityController<MainActivity> main;
    private ActivityController<ResultsActivity> results;

    @Before
    public void setUp() {
        Tabs.reset();
    }

    @After
    public void tearDown() {
        results.destroy();
        main.destroy();
    }

    /** The manga rows' titles (ad rows left out). */
    private List<String> titles() {
        List<String> rows = Tabs.rows(results.get().findViewById(R.id.rvResults), R.id.tvTitle);
        // Ad rows have no tvTitle, so rows returns null for them.
        rows.removeIf(Objects::isNull);
        return rows;
    }

    private void scrollDown() {
        ((RecyclerView) results.get().findViewById(R.id.rvResults)).scrollBy(0, 10000);
        TestData.idle();
    }

    @Test
    public void aGenreCardOpensItsMangasByViewsPagedUntilNoMoreComeBack() {
        for (int i = 1; i <= 7; i++)
            TestData.manga("a" + i, "Acción " + i, "Manga", "Finalizado", 100 * i, i, false, 1, 1, "Drama", "Acción");
        TestData.manga("d", "Solo drama", "Manga", "Finalizado", 5000, 1, false, 1, 1, "Drama");
        main = Tabs.open(R.id.nav_genres);
        RecyclerView grid = main.get().findViewById(R.id.rvGenres);
        // The genre grid must hold 37 cards.
        assertEquals(37, grid.getAdapter().getItemCount());

        // Position 0 is the Acción card, as the results title confirms.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        results = Robolectric.buildActivity(ResultsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        TestData.idle();
        assertEquals("Acción", results.get().getTitle().toString());
        // The first page holds the five most viewed, a7 down to a3.
        assertEquals(asList("Acción 7", "Acción 6", "Acción 5", "Acción 4", "Acción 3"), titles());

        scrollDown();
        List<String> all = asList("Acción 7", "Acción 6", "Acción 5", "Acción 4", "Acción 3", "Acción 2", "Acción 1");
        assertEquals(all, titles());
        // Nothing is left, so the load returns empty and toasts the no-more-results message while
        // keeping the list.
        scrollDown();
        assertEquals("No hay más resultados", ShadowToast.getTextOfLatestToast());
        // A further scroll must not add or repeat rows.
        scrollDown();
        assertEquals(all, titles());
    }
}
