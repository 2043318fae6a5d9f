package com.garvarex.saul.mundomanga3.favoritefragment;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.database.AppDatabase;
import com.garvarex.saul.mundomanga3.favoritefragment.ui.FavoriteView;
import com.garvarex.saul.mundomanga3.lib.MyFirestoreHelper;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the favorite manga ids from Room and asks Firestore for them in groups, calling the helper
 * directly (there is no favorites model or event). The database allows main-thread queries (see
 * BaseApplication), so the ids are read here; helper results arrive on the main looper.
 */
public class FavoritePrensenter implements FavoritePrensenterI {

    /**
     * The most ids getMangasByIds accepts in one call (Firestore's whereIn cap).
     */
    private static final int MAX_IDS_PER_REQUEST = 10;

    private FavoriteView favoriteView;
    private InternetUtils internetUtils;
    private AppDatabase appDatabase;
    private MyFirestoreHelper helper;

    public FavoritePrensenter(FavoriteView favoriteView, InternetUtils internetUtils, AppDatabase appDatabase) {
        this.favoriteView = favoriteView;
        this.internetUtils = internetUtils;
        this.appDatabase = appDatabase;
        this.helper = new MyFirestoreHelper();
    }

    //------------------------------
    // FavoritePrensenterI.
    //------------------------------

    @Override
    public void onFavoriteMangasRequested(boolean refresh) {
        if (favoriteView == null) {
            return;
        }
        favoriteView.onRequestStarted();

        // Offline, Firestore is not asked; the loading state ends and no-internet is shown.
        if (!internetUtils.isNetworkAvailable()) {
            favoriteView.onRequesFinished();
            favoriteView.onError(R.string.error_no_internet);
            return;
        }

        List<String> ids = appDatabase.getMangaFavoriteDAO().getAllFavoriteMangas(true);
        // No favorites: the grid is emptied (a manga may have just been removed) and the message
        // telling how to add favorites is shown.
        if (ids == null || ids.isEmpty()) {
            favoriteView.onMangaListReceived(new ArrayList<>());
            favoriteView.onRequesFinished();
            favoriteView.onError(R.string.dlg_favorite_mangas_msg);
            return;
        }

        // Groups of at most MAX_IDS_PER_REQUEST ids, each one never empty.
        final ArrayList<List<String>> groups = new ArrayList<>();
        for (int i = 0; i < ids.size(); i += MAX_IDS_PER_REQUEST) {
            groups.add(new ArrayList<>(ids.subList(i, Math.min(i + MAX_IDS_PER_REQUEST, ids.size()))));
        }

        final ArrayList<MangaEntity> mangas = new ArrayList<>();
        final int[] pending = {groups.size()};
        final boolean[] failed = {false};

        for (List<String> group : groups) {
            helper.getMangasByIds(group, new MyFirestoreHelper.MangaListener() {
                @Override
                public void onMangaList(ArrayList<MangaEntity> listManga) {
                    mangas.addAll(listManga);
                    onGroupDone();
                }

                @Override
                public void onFailure() {
                    failed[0] = true;
                    onGroupDone();
                }

                private void onGroupDone() {
                    pending[0]--;
                    // Wait for every group; ignore replies after onDestroy.
                    if (pending[0] > 0 || favoriteView == null) {
                        return;
                    }
                    favoriteView.onRequesFinished();
                    if (failed[0]) {
                        favoriteView.onError(R.string.error_try_again_later);
                        return;
                    }
                    favoriteView.onMangaListReceived(mangas);
                }
            });
        }
    }

    //------------------------------
    // View Lifecycle.
    //------------------------------

    @Override
    public void onCreate() {
        // Nothing to register: the helper answers through listeners, not the event bus.
    }

    @Override
    public void onDestroy() {
        // Replies still in flight find no view and are dropped.
        favoriteView = null;
    }
}
