/*
 * Helpers shared by the main-screen tab tests. reset also nulls the FakeData lists, open starts
 * MainActivity on a drawer item and idles until the tab has loaded, and rows binds every adapter
 * position to read one text per row. openedManga and offline check a started MangaActivity and cut
 * the network.
 */
package com.garvarex.saul.mundomanga3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvarex.saul.mundomanga3.lib.FakeData;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.mangaactivity.ui.MangaActivity;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the main-screen tab tests (Home, Favourites, Latest, Genres). */
public final class Tabs {

    private Tabs() {
    }

    public static void reset() {
        TestData.reset();
        // FakeData is a singleton that outlives a test, so its featured and popular lists are
        // cleared here.
        FakeData.INSTANCE.setFeaturedMangas(null);
        FakeData.INSTANCE.setPopularMangas(null);
    }

    /** Starts MainActivity (Home is the graph's start) and picks the drawer item, if any. */
    public static ActivityController<MainActivity> open(int navItem) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Passing 0 stays on Home, the start destination.
        if (navItem != 0)
            ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        // Idles after the switch so that the tab's loads are delivered before the caller reads the
        // views.
        TestData.idle();
        return main;
    }

    /** Every row, bound through the adapter: the text of the first of ids it holds. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<String> rows(RecyclerView list, int... ids) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            // Creates and binds a fresh holder for each position instead of reading the
            // RecyclerView's children, so rows off screen are counted too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(p));
            adapter.bindViewHolder(holder, p);
            // Null for a row that holds none of the ids, such as an ad row.
            rows.add(text(holder.itemView, ids));
        }
        return rows;
    }

    public static String text(View view, int... ids) {
        // The ids are tried in order and the first one present wins; that view must be a TextView.
        for (int id : ids)
            if (view.findViewById(id) != null)
                return ((TextView) view.findViewById(id)).getText().toString();
        return null;
    }

    /** The id of the manga the activity last opened MangaActivity with. */
    public static String openedManga(Activity activity) {
        // Takes the started intent off the queue, so each call needs a new start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MangaActivity.class.getName(), next.getComponent().getClassName());
        // The manga arrives as a serializable MangaEntity under intent_manga.
        return ((MangaEntity) next.getSerializableExtra("intent_manga")).getId();
    }

    public static void offline() {
        // Without active network info, the screens read the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
