package com.garvarex.saul.mundomanga3.favoritefragment.ui;

import static org.junit.Assert.assertEquals;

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

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    private ActivityController<MainActivity> main;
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
        TestData.manga(id, "Fav " + id, "Manga", "Finalizado", 10, 5, false, 1, 1, "Drama");
        MangaFavoriteEntity row = new MangaFavoriteEntity(id);
        row.setFavorite(favourite);
        dao.insert(row);
        return row;
    }

    private Set<String> cards() {
        return new HashSet<>(Tabs.rows(main.get().findViewById(R.id.rvFavorites), R.id.tvTitle));
    }

    private static Set<String> titles(int count) {
        Set<String> titles = new HashSet<>();
        for (int i = 1; i <= count; i++)
            titles.add("Fav f" + i);
        return titles;
    }

    private SwipeRefreshLayout refresh() {
        return main.get().findViewById(R.id.srlFavorite);
    }

    private String message() {
        return ((TextView) main.get().findViewById(R.id.tvError)).getText().toString();
    }

    @Test
    public void twelveFavouritesShowAsTwelveCardsAndAPullAsksAgain() throws Exception {
        for (int i = 1; i <= 12; i++)
            favourite("f" + i, true);
        MangaFavoriteEntity notYet = favourite("f13", false);
        main = Tabs.open(R.id.nav_favorites);
        assertEquals(titles(12), cards());

        notYet.setFavorite(true);
        dao.update(notYet);
        Tabs.pull(refresh());
        assertEquals(titles(13), cards());
    }

    @Test
    public void noFavouritesAFailureAndNoNetworkShowTheirMessage() throws Exception {
        main = Tabs.open(R.id.nav_favorites);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlg_favorite_mangas_msg), message());
        assertEquals(0, cards().size());

        favourite("f1", true);
        // A server error: the presenter's helper answers onFailure, as Firestore's does.
        Fragment fragment = main.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getFragments().get(0);
        Object presenter = field(fragment, "favoritePrensenter").get(fragment);
        field(presenter, "helper").set(presenter, new MyFirestoreHelper() {
            @Override
            public void getMangasByIds(List<String> ids, MangaListener listener) {
                listener.onFailure();
            }
        });
        Tabs.pull(refresh());
        assertEquals("Inténtalo de nuevo más tarde", message());

        Tabs.offline();
        Tabs.pull(refresh());
        assertEquals("Sin conexión a internet", message());
    }

    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
