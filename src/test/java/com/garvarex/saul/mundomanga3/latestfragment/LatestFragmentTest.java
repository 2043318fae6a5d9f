/*
 * Robolectric test of the latest-updates tab. It seeds four mangas whose update times spread over
 * three days, opens the tab through Tabs, and checks two things: rows come grouped under day
 * headers, newest first, and tapping a title opens that manga. Tabs.reset runs before the test,
 * and the activity stored in main is destroyed after it.
 */
package com.garvarex.saul.mundomanga3.latestfragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.garvarex.saul.mundomanga3.MainActivity;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.Tabs;
import com.garvarex.saul.mundomanga3.TestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LatestFragmentTest {

    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one.
     */
    private static final String[] WEEKDAYS = {"Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"};
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        Tabs.reset();
    }

    @After
    public void tearDown() {
        main.destroy();
    }

    /** A manga updated daysAgo days ago at the given hour (0 days: now). */
    private static Calendar updated(String id, String title, int daysAgo, int hour) {
        Calendar time = Calendar.getInstance();
        if (daysAgo > 0) {
            time.add(Calendar.DAY_OF_MONTH, -daysAgo);
            time.set(Calendar.HOUR_OF_DAY, hour);
            time.set(Calendar.MINUTE, 0);
        }
        // Hours between now and the chosen time: a manga moved one day back to 12:00 while the
        // clock reads 15:30 gets 27.5.
        double hoursAgo = (System.currentTimeMillis() - time.getTimeInMillis()) / 3600000.0;
        TestData.manga(id, title, "Manga", "Finalizado", 10, hoursAgo, false, 1, 2, "Drama");
        return time;
    }

    @Test
    public void latestMangasComeUnderDayHeadersNewestFirstAndATapOpensTheManga() {
        updated("old", "Antiguo", 3, 12);
        updated("noon", "Mediodía", 1, 12);
        updated("evening", "Tarde", 1, 18);
        int weekday = updated("new", "Nuevo", 0, 0).get(Calendar.DAY_OF_WEEK) - 1;
        main = Tabs.open(R.id.nav_latest);

        RecyclerView list = main.get().findViewById(R.id.rvLatest);
        // (weekday + 4) % 7 is the weekday three days back: on Wednesday, index 3, it gives 0,
        // Sunday.
        assertEquals(asList("Hoy", "Nuevo", "Ayer", "Tarde", "Mediodía", WEEKDAYS[(weekday + 4) % 7], "Antiguo"),
                Tabs.rows(list, R.id.tvHeader, R.id.tvTitle));

        // Position 3 is "Tarde", since the headers take positions 0 and 2, and "Tarde" belongs to
        // "evening".
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("evening", Tabs.openedManga(main.get()));
    }
}
