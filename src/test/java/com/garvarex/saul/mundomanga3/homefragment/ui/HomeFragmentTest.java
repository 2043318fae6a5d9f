/*
 * Checks the Home tab. It shows a grid of hot mangas, most recently updated first, and a
 * three-page ViewPager of the newest three that advances on its own timer. It also shows an ad
 * card, and a tap opens MangaActivity. setUp marks the top mangas as updated one hour ago, and the
 * cache test places the stored last-load time before or after that. With content hidden the tab
 * shows FakeData until showContent turns true.
 */
package com.garvarex.saul.mundomanga3.homefragment.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.MainActivity;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.Tabs;
import com.garvarex.saul.mundomanga3.TestData;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The newest three titles in order; the pager's come out this way because pages() sorts them
     * by title.
     */
    private static final String NEWEST_THREE = "[Hot 1, Hot 2, Hot 3]";
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        Tabs.reset();
        // Top mangas were last updated on the server one hour ago.
        TestData.set("general/content", "packageName", "com.garvarex.saul.mundomanga3", "latestVersion", 21.0,
                "lastTimeTopMangasWereUpdated", TestData.hoursAgo(1));
    }

    @After
    public void tearDown() {
        main.destroy();
    }

    /** Hot mangas "Hot from".."Hot to", "Hot 1" the newest. */
    private static void hot(int from, int to) {
        for (int i = from; i <= to; i++)
            TestData.manga("h" + i, "Hot " + i, "Manga", "Finalizado", 10, i, true, 1, 2, "Acción");
    }

    private List<String> grid() {
        return Tabs.rows(main.get().findViewById(R.id.rvManga), R.id.tvTitle);
    }

    private ViewPager pager() {
        return main.get().findViewById(R.id.viewPager);
    }

    /** The pager's page views (the middle page shown, so all three are made), by title. */
    private Map<String, View> pages() {
        pager().setCurrentItem(1, false);
        Map<String, View> pages = new TreeMap<>();
        for (int i = 0; i < pager().getChildCount(); i++)
            pages.put(Tabs.text(pager().getChildAt(i), R.id.tvTitle), pager().getChildAt(i));
        return pages;
    }

    /** Waits real time (the pager's Timer thread) for a page change. */
    private void assertPagesOnItsTimer() throws InterruptedException {
        int page = pager().getCurrentItem();
        // Waits at most 60 times 100 ms, about six seconds, idling each time so that the page
        // change posted by the timer runs.
        for (int i = 0; i < 60 && pager().getCurrentItem() == page; i++) {
            Thread.sleep(100);
            TestData.idle();
        }
        assertNotEquals(page, pager().getCurrentItem());
    }

    @Test
    public void homeShowsTheNewestHotMangasPagesOnItsTimerShowsTheAdAndOpensATappedManga() throws Exception {
        hot(1, 5);
        // "Cold" is newer than every hot manga but not hot, so it must stay out of the grid.
        TestData.manga("cold", "Cold", "Manga", "Finalizado", 10, 0.5, false, 1, 2, "Acción");
        main = Tabs.open(0);

        assertEquals(asList("Hot 1", "Hot 2", "Hot 3", "Hot 4", "Hot 5"), grid());
        assertEquals(NEWEST_THREE, pages().keySet().toString());
        View ad = main.get().findViewById(R.id.id_ad_card);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Anuncio de muestra", Tabs.text(ad, R.id.tv_ad_title));
        assertPagesOnItsTimer();

        ((RecyclerView) main.get().findViewById(R.id.rvManga)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("h2", Tabs.openedManga(main.get()));
        pages().get("Hot 3").performClick();
        assertEquals("h3", Tabs.openedManga(main.get()));
    }

    @Test
    public void topMangasComeFromTheServerOnlyWhenItWasUpdatedAfterTheLastLoad() {
        hot(1, 6);
        // The client has received nothing (a fresh install), then only h4..h6: its cache differs.
        TestData.store("received").clear();
        hot(4, 6);
        PreferenceUtils prefs = new PreferenceUtils(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis() / 1000;

        // The last load is now, after the server update an hour ago, so the tab answers from the
        // cache: h4 to h6 only.
        prefs.setLong(PreferenceUtils.LAST_TIME_TOP_MANGAS_WERE_LOADED, now);
        main = Tabs.open(0);
        assertEquals(asList("Hot 4", "Hot 5", "Hot 6"), grid());

        main.destroy();
        // Cleared, as TestData.reset does, so that the restarted activity loads top mangas again.
        MainActivity.alreadyLoadedTopMangas = false;
        // Two hours ago, before the server update, so the server is read: all six, and the stored
        // load time moves to now or later.
        prefs.setLong(PreferenceUtils.LAST_TIME_TOP_MANGAS_WERE_LOADED, now - 7200);
        main = Tabs.open(0);
        assertEquals(asList("Hot 1", "Hot 2", "Hot 3", "Hot 4", "Hot 5", "Hot 6"), grid());
        assertTrue(prefs.getLong(PreferenceUtils.LAST_TIME_TOP_MANGAS_WERE_LOADED, 0) >= now);
    }

    @Test
    public void fewerThanThreeHotMangasOrNoNetworkShowTheirToast() {
        // Only two hot mangas, fewer than three, so the load shows the try-again toast and leaves
        // the grid empty.
        hot(1, 2);
        main = Tabs.open(0);
        assertEquals("Inténtalo de nuevo más tarde", ShadowToast.getTextOfLatestToast());
        assertTrue(grid().isEmpty());

        main.destroy();
        // There are three hot mangas now, but offline the no-connection toast shows and the grid
        // stays empty.
        hot(3, 3);
        Tabs.offline();
        main = Tabs.open(0);
        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
        assertTrue(grid().isEmpty());
    }

    @Test
    public void hiddenContentShowsFakeDataUntilContentIsShown() throws Exception {
        hot(1, 3);
        // With content hidden, the grid shows six FakeData entries and the pager shows the first
        // three.
        BaseApplication.showContent = false;
        main = Tabs.open(0);
        assertEquals(asList("Manga 1", "Manga 2", "Manga 3", "Manga 4", "Manga 5", "Manga 6"), grid());
        assertEquals("[Manga 1, Manga 2, Manga 3]", pages().keySet().toString());

        // Turned on without any reload call; after the next timer tick both the grid and the pager
        // hold the three real hot mangas.
        BaseApplication.showContent = true;
        assertPagesOnItsTimer();
        assertEquals(NEWEST_THREE, grid().toString());
        assertEquals(NEWEST_THREE, pages().keySet().toString());
    }
}
