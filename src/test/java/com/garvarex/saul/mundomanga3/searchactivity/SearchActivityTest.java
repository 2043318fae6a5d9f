/*
 * Follows a search end to end: from the main screen's search action to SearchActivity, its results
 * in ResultsActivity, and a tapped row opening MangaActivity. It also checks that the tip dialog
 * shows only on the first start and that more than ten genres blocks the search. It reuses AD,
 * rows and scrollToEnd from ResultsActivityTest.
 */
package com.garvarex.saul.mundomanga3.searchactivity;

import static com.garvarex.saul.mundomanga3.resultsActivity.ui.ResultsActivityTest.AD;
import static com.garvarex.saul.mundomanga3.resultsActivity.ui.ResultsActivityTest.rows;
import static com.garvarex.saul.mundomanga3.resultsActivity.ui.ResultsActivityTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garvarex.saul.mundomanga3.MainActivity;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.TestData;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.mangaactivity.ui.MangaActivity;
import com.garvarex.saul.mundomanga3.resultsActivity.ui.ResultsActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The search job: main screen's search action → SearchActivity → ResultsActivity → MangaActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        TestData.reset();
        // Seven "Cafe i" mangas with views 100 - i, so Cafe 1 ranks first. Only Cafe 3 is in
        // progress.
        for (int i = 1; i <= 7; i++)
            TestData.manga("m" + i, "Cafe " + i, "Manga", i == 3 ? "En emisión" : "Finalizado", 100 - i, i, false, 1, 2, "Drama");
        // Sol has the most views but should never match the title.
        TestData.manga("x", "Sol", "Manga", "Finalizado", 500, 1, false, 1, 2, "Drama");
    }

    @Test
    public void searchListsPagesAndOpensManga() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_search);
        // The intent the main screen started is reused to start SearchActivity, as the system
        // would.
        Intent toSearch = shadowOf(main.get()).getNextStartedActivity();
        main.destroy();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) search.get().findViewById(R.id.edtTitle)).setText(" CAFÉ");
        // Finished only, so Cafe 3 is left out.
        search.get().<android.widget.RadioButton>findViewById(R.id.rbStatusFinished).setChecked(true);
        shadowOf(search.get()).clickMenuItem(R.id.action_search);
        Intent toResults = shadowOf(search.get()).getNextStartedActivity();
        search.destroy();

        ActivityController<ResultsActivity> results = Robolectric.buildActivity(ResultsActivity.class, toResults).setup();
        TestData.idle();
        // Views 99, 98, 96, 95 and 94 fill the first page with five mangas. Cafe 7 at 93 comes on
        // the next.
        assertEquals(Arrays.asList("Cafe 1", AD, "Cafe 2", "Cafe 4", "Cafe 5", "Cafe 6"), rows(results.get()));
        assertEquals(Arrays.asList("Cafe 1", AD, "Cafe 2", AD, "Cafe 4", "Cafe 5", "Cafe 6", "Cafe 7"),
                scrollToEnd(results.get()));
        // Cleared so the assertion sees only the toast from this extra scroll past the last page.
        ShadowToast.reset();
        scrollToEnd(results.get());
        assertEquals("No hay más resultados", ShadowToast.getTextOfLatestToast());

        RecyclerView rv = results.get().findViewById(R.id.rvResults);
        rv.scrollToPosition(0);
        TestData.idle();
        // Child 0 after scrolling to the top is Cafe 1, so the intent carries m1.
        rv.getChildAt(0).performClick();
        Intent toManga = shadowOf(results.get()).getNextStartedActivity();
        assertEquals(MangaActivity.class.getName(), toManga.getComponent().getClassName());
        assertEquals("m1", ((MangaEntity) toManga.getSerializableExtra(MangaActivity.INTENT_MANGA)).getId());
        results.destroy();
    }

    @Test
    public void tipOnceAndAtMostTenGenres() {
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        Dialog tip = ShadowDialog.getLatestDialog();
        first.destroy();
        ActivityController<SearchActivity> again = Robolectric.buildActivity(SearchActivity.class).setup();
        // The same dialog is still the latest, so the second start opened no tip.
        assertSame(tip, ShadowDialog.getLatestDialog());
        ChipGroup genres = again.get().findViewById(R.id.chipGenres);
        // Eleven chips checked: one more than allowed.
        for (int i = 0; i < 11; i++)
            ((Chip) genres.getChildAt(i)).setChecked(true);
        shadowOf(again.get()).clickMenuItem(R.id.action_search);
        // The search is refused: no activity starts, and a toast explains the limit.
        assertNull(shadowOf(again.get()).getNextStartedActivity());
        assertEquals("Elige como máximo 10 géneros", ShadowToast.getTextOfLatestToast());
        again.destroy();
    }
}
