/*
 * Runs ResultsActivity on seven seeded mangas and reads the bound rows back through Tabs.rows. It
 * covers the order chips, the status filter, title and genres together, the next-page cursor, a
 * retry after going offline, the not-found and offline errors, the ad row and pro users. One test
 * drives SearchPresenter directly through a SearchView stub. AD, rows and scrollToEnd are public
 * for reuse by SearchActivityTest, and every controller opened through open() or added to started
 * is destroyed after each test.
 */
package com.garvarex.saul.mundomanga3.resultsActivity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.Tabs;
import com.garvarex.saul.mundomanga3.TestData;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.entities.SearchMangaRequestEntity;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;
import com.garvarex.saul.mundomanga3.resultsActivity.SearchModel;
import com.garvarex.saul.mundomanga3.resultsActivity.SearchPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules under a search's results: order, status, genres, paging cursor, retry, not found, the ad row. */
@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {

    /**
     * Controllers from open() and the hand-built one, destroyed in tearDown so no activity
     * outlives its test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        TestData.reset();
        // title, status, views, hours ago, genre: A-Z, views and latest give three different orders
        TestData.manga("a", "Luna Azul", "Manga", "Finalizado", 40, 5, false, 1, 2, "Drama");
        TestData.manga("b", "Luna Blanca", "Manga", "En emisión", 60, 1, false, 1, 2, "Comedia");
        TestData.manga("c", "Luna Clara", "Manga", "Finalizado", 10, 3, false, 1, 2, "Drama", "Comedia");
        TestData.manga("d", "Luna Dorada", "Webcomic", "En emisión", 50, 6, false, 1, 2, "Acción");
        TestData.manga("e", "Luna Eterna", "Manga", "Finalizado", 30, 2, false, 1, 2, "Drama");
        TestData.manga("f", "Luna Fría", "Manga", "En emisión", 20, 4, false, 1, 2, "Drama");
        TestData.manga("s", "Sol Rojo", "Manga", "Finalizado", 90, 7, false, 1, 2, "Drama");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started)
            controller.destroy();
    }

    private ResultsActivity open(String title, String status, int order, String... genres) {
        SearchMangaRequestEntity request = new SearchMangaRequestEntity(title, status, order,
                new ArrayList<>(Arrays.asList(genres)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class)
                .putExtra(ResultsActivity.INTENT_COMES_FROM_SEARCH_ACTIVITY, request);
        ActivityController<ResultsActivity> controller = Robolectric.buildActivity(ResultsActivity.class, intent).setup();
        started.add(controller);
        TestData.idle();
        return controller.get();
    }

    /** An ad row's text in rows: the title of the ad stand-in's one ad. */
    public static final String AD = "Anuncio de muestra";

    /** The list's rows as the adapter binds them: manga titles, the ad's title for an ad row. */
    public static List<String> rows(ResultsActivity activity) {
        return Tabs.rows(activity.findViewById(R.id.rvResults), R.id.tvTitle, R.id.tv_ad_title);
    }

    public static List<String> scrollToEnd(ResultsActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.rvResults);
        // Scrolling to the last row is what asks for the next page in these tests. rows() then
        // reflects whatever arrived during idle.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestData.idle();
        return rows(activity);
    }

    @Test
    public void orderStatusAndNextPageCursor() {
        // Views order: b 60, d 50, a 40, e 30, f 20, then c 10. Both "luna" and "Luna" match, and
        // Sol Rojo is left out by its title.
        assertEquals(Arrays.asList("Luna Blanca", AD, "Luna Dorada", "Luna Azul", "Luna Eterna", "Luna Fría"),
                rows(open("luna", "Todos", R.id.chipViews)));
        ResultsActivity latest = open("Luna", "Todos", R.id.chipLatest);
        // Hours ago: b 1, e 2, c 3, f 4, a 5, d 6, so Luna Dorada is not on the first page.
        assertEquals(Arrays.asList("Luna Blanca", AD, "Luna Eterna", "Luna Clara", "Luna Fría", "Luna Azul"), rows(latest));
        // a next page asked for offline is asked for again once back online
        ConnectivityManager cm = (ConnectivityManager) latest.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(latest);
        // The offline scroll only shows a toast, and Luna Dorada does not arrive yet.
        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        ((RecyclerView) latest.findViewById(R.id.rvResults)).scrollToPosition(0);
        TestData.idle();
        // the next page starts after the last row's lastUpdated
        assertEquals(Arrays.asList("Luna Blanca", AD, "Luna Eterna", AD, "Luna Clara", "Luna Fría", "Luna Azul",
                "Luna Dorada"), scrollToEnd(latest));
        ResultsActivity az = open("luna", "Finalizado", R.id.chipAZ);
        // Finalizado leaves a, c and e among the Luna titles, in A-Z order.
        assertEquals(Arrays.asList("Luna Azul", AD, "Luna Clara", "Luna Eterna"), rows(az));
    }

    @Test
    public void genresAnyTitleAndGenresBoth() {
        // With no title, Comedia or Drama matches every manga except Luna Dorada, ordered by views
        // from Sol Rojo's 90 down.
        assertEquals(Arrays.asList("Sol Rojo", AD, "Luna Blanca", "Luna Azul", "Luna Eterna", "Luna Fría"),
                rows(open("", "Todos", R.id.chipViews, "Comedia", "Drama")));
        // a manga in both replies is listed once; Sol Rojo lacks the title, Luna Dorada the genres
        assertEquals(Arrays.asList("Luna Blanca", AD, "Luna Azul", "Luna Eterna", "Luna Fría"),
                rows(open("luna", "Todos", R.id.chipViews, "Comedia", "Drama")));
        // a title that cleans to nothing pages as the genres search it was
        assertEquals(Arrays.asList("Sol Rojo", AD, "Luna Blanca", AD, "Luna Azul", "Luna Eterna", "Luna Fría",
                "Luna Clara"), scrollToEnd(open("  ", "Todos", R.id.chipViews, "Comedia", "Drama")));
    }

    @Test
    public void aGenreSearchAfterATitleAndGenresSearchListsTheGenre() {
        List<String> replies = new ArrayList<>();
        // onError appends the message text to the same list, so the final assertion also shows
        // that neither search failed.
        SearchPresenter presenter = new SearchPresenter(new SearchView() {
            public void onMangaListReceived(ArrayList<MangaEntity> mangaList) {
                for (MangaEntity manga : mangaList) replies.add(manga.getTitle());
            }
            public void onMangaRequestStarted() { }
            public void onMangaRequestFinished() { }
            public void onError(int messageId) { replies.add(RuntimeEnvironment.getApplication().getString(messageId)); }
        }, new InternetUtils(RuntimeEnvironment.getApplication()));
        // onCreate before any search and onDestroy after the last, as the activity would call
        // them.
        presenter.onCreate();
        presenter.onSearch(new SearchMangaRequestEntity("sol", "Todos", R.id.chipViews, new ArrayList<>(Arrays.asList("Drama"))));
        TestData.idle();
        // A genre-only search for Acción must not keep the earlier "sol" title. Its one match is
        // Luna Dorada.
        presenter.onSearch("Acción", SearchModel.HAS_NO_VIEWS);
        TestData.idle();
        presenter.onDestroy();
        assertEquals(Arrays.asList("Sol Rojo", "Luna Dorada"), replies);
    }

    @Test
    public void notFoundNoInternetSingleResultAndProUser() {
        ResultsActivity none = open("zzz", "Todos", R.id.chipViews);
        assertEquals("No se encontró ningún manga", ((TextView) none.findViewById(R.id.tvError)).getText().toString());

        // page and ad arrive before the list is first laid out: the ad is the last row
        SearchMangaRequestEntity request = new SearchMangaRequestEntity("sol", "Todos", R.id.chipViews, new ArrayList<>());
        // Only create() runs, and idle lets the page and the ad arrive before start, resume and
        // visible lay the list out.
        ActivityController<ResultsActivity> single = Robolectric.buildActivity(ResultsActivity.class,
                new Intent().putExtra(ResultsActivity.INTENT_COMES_FROM_SEARCH_ACTIVITY, request)).create();
        started.add(single);
        TestData.idle();
        single.start().postCreate(null).resume().visible();
        TestData.idle();
        assertEquals(Arrays.asList("Sol Rojo", AD), scrollToEnd(single.get()));
        // With one match, scrolling to the end finds no further page.
        assertEquals("No hay más resultados", ShadowToast.getTextOfLatestToast());

        BaseApplication.isProUser = true;
        // A pro user's results carry no ad row.
        assertEquals(Arrays.asList("Sol Rojo"), rows(open("sol", "Todos", R.id.chipViews)));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Left offline, so the first page fails and the error view shows the message.
        shadowOf(cm).setActiveNetworkInfo(null);
        ResultsActivity offline = open("luna", "Todos", R.id.chipViews);
        assertEquals("Sin conexión a internet", ((TextView) offline.findViewById(R.id.tvError)).getText().toString());
    }
}
