/*
 * Checks the favourites tab. favourite() writes both a mangas document and a Room row, Tabs.open
 * shows the tab, and cards() reads the ids back from the bound card titles. A pull to refresh
 * reloads the rows and their documents. The error view shows the no-favourites, failure and
 * offline messages in turn. Each test opens main, and tearDown destroys it.
 */
package com.garvarex.saul.mundomanga3.favoritefragment.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.MainActivity;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.Tabs;
import com.garvarex.saul.mundomanga3.TestData;
import com.garvarex.saul.mundomanga3.database.MangaFavoriteDAO;
import com.garvarex.saul.mundomanga3.lib.MyFirestoreHelper;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    private ActivityController<MainActivity> main;
    /**
     * The app's own Room DAO, so the rows inserted here are the ones the tab reads.
     */
    private final MangaFavoriteDAO dao = ((BaseApplication) RuntimeEnvironment.getApplication()).appDatabase.getMangaFavoriteDAO();

    @Before
    public void setUp() {
        Tabs.reset();
    }

    @After
    public void tearDown() {
        main.destroy();
    }

    private MangaFavoriteEntity favourite(String id, boolean favourite) {
        // Titles are "Fav " plus the id; cards() strips those four characters to get the id back.
        TestData.manga(id, "Fav " + id, "Manga", "Finalizado", 10, 5, false, 1, 1, "Drama");
        MangaFavoriteEntity row = new MangaFavoriteEntity(id);
        row.setFavorite(favourite);
        dao.insert(row);
        return row;
    }

    /** The cards' manga ids, sorted. */
    private Set<String> cards() {
        Set<String> ids = new TreeSet<>();
        for (String title : Tabs.rows(main.get().findViewById(R.id.rvFavorites), R.id.tvTitle))
            ids.add(title.substring(4));
        return ids;
    }

    private SwipeRefreshLayout refresh() {
        return main.get().findViewById(R.id.srlFavorite);
    }

    private String message() {
        TextView error = main.get().findViewById(R.id.tvError);
        // Null while the error view is hidden, so a missing message makes assertEquals fail.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void twelveFavouritesShowAsTwelveCardsAndAPullAsksAgain() {
        Set<String> ids = new TreeSet<>();
        // f10 to f21: twelve favourites.
        for (int i = 10; i < 22; i++)
            ids.add(favourite("f" + i, true).getMangaId());
        // f22 is stored but is not a favourite, so the first load leaves it out.
        MangaFavoriteEntity notYet = favourite("f22", false);
        main = Tabs.open(R.id.nav_favorites);
        assertEquals(ids, cards());

        notYet.setFavorite(true);
        // Changed only in Room; the pull has to read the rows again for the f22 card to appear.
        dao.update(notYet);
        TestData.pull(refresh());
        ids.add("f22");
        assertEquals(ids, cards());
    }

    @Test
    public void noFavouritesAFailureAndNoNetworkShowTheirMessage() {
        main = Tabs.open(R.id.nav_favorites);
        // With no favourite rows, the tab shows its empty-list message and no cards.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlg_favorite_mangas_msg), message());
        assertEquals(0, cards().size());

        favourite("f1", true);
        // A server error: the presenter's helper answers onFailure, as Firestore's does.
        Fragment fragment = main.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getFragments().get(0);
        // Swaps the helper held by favoritePrensenter for one that answers onFailure, so the next
        // pull fails.
        ReflectionHelpers.setField(ReflectionHelpers.getField(fragment, "favoritePrensenter"), "helper", new MyFirestoreHelper() {
            @Override
            public void getMangasByIds(List<String> ids, MangaListener listener) {
                listener.onFailure();
            }
        });
        TestData.pull(refresh());
        assertEquals("Inténtalo de nuevo más tarde", message());

        // With the network off, the same pull shows the no-connection message.
        Tabs.offline();
        TestData.pull(refresh());
        assertEquals("Sin conexión a internet", message());
    }
}
