/*
 * Shows the user's favorite mangas in a three-column grid as the view side of a presenter.
 * onCreateView binds the views, builds the presenter with this fragment, an InternetUtils and the
 * application database, prepares the grid, then requests the list unless
 * BaseApplication.showContent is false. The presenter answers through the FavoriteView callbacks,
 * which drive the refresh spinner, replace the grid's contents and show error text. A swipe
 * requests the list again.
 */
package com.garvarex.saul.mundomanga3.favoritefragment.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.favoritefragment.FavoritePrensenter;
import com.garvarex.saul.mundomanga3.favoritefragment.FavoritePrensenterI;
import com.garvarex.saul.mundomanga3.homefragment.adapter.RecyclerViewManga;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.utils.GeneralUtils;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;
import com.garvarex.saul.mundomanga3.lib.utils.LogEventUtils;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements FavoriteView {
    private RecyclerView rvFavorites;
    private SwipeRefreshLayout srlFavorite;
    private TextView tvError;
    private FavoritePrensenterI favoritePrensenter;
    private RecyclerViewManga favoritesAdapter;
    private ArrayList<MangaEntity> mangaArray;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Order matters: views are bound before anything touches them, and the presenter and
        // adapter exist before initRequest can trigger callbacks.
        initViews(v);
        initPresenter();
        setUpRecycler();
        initRequest();

        setListener();

        return v;
    }

    private void setListener(){
        srlFavorite.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe-to-refresh passes true, while the first load from initRequest passes
                // false.
                favoritePrensenter.onFavoriteMangasRequested(true);
            }
        });
    }

    private void initRequest() {
        // When showContent is false no request is made and only a toast appears, so the grid stays
        // empty, though a swipe still reaches the presenter.
        if (BaseApplication.showContent){
            favoritePrensenter.onFavoriteMangasRequested(false);
        }else{
            GeneralUtils.showToast(getContext(), R.string.error_try_again_later);
        }
    }

    private void initPresenter() {
        // Assumes the fragment is attached and its application is a BaseApplication, since both
        // the activity and the cast are used unchecked.
        BaseApplication baseApplication = (BaseApplication) getActivity().getApplication();
        favoritePrensenter = new FavoritePrensenter(this,new InternetUtils(getContext()), baseApplication.appDatabase);
        favoritePrensenter.onCreate();
    }

    private void initViews(View v){
        rvFavorites = v.findViewById(R.id.rvFavorites);
        srlFavorite = v.findViewById(R.id.srlFavorite);
        tvError = v.findViewById(R.id.tvError);
    }

    private void setUpRecycler(){
        GridLayoutManager gmanager = new GridLayoutManager(this.getContext(), 3);
        rvFavorites.setHasFixedSize(true);
        rvFavorites.setLayoutManager(gmanager);
        mangaArray = new ArrayList<>();
        favoritesAdapter = new RecyclerViewManga(getContext(), mangaArray);
        rvFavorites.setAdapter(favoritesAdapter);
    }

    @Override
    public void onMangaListReceived(ArrayList<MangaEntity> mangas) {
        // The list given to the adapter at setup is cleared and refilled rather than replaced, so
        // the field keeps pointing at it; notifyDataSetChanged then redraws every tile.
        mangaArray.clear();
        mangaArray.addAll(mangas);
        favoritesAdapter.notifyDataSetChanged();
        logEvent(mangaArray.size());
    }

    private void logEvent(int mangaAmount){
        // An empty result logs nothing; 5 favorites would send event "2" with fav_mangas_amount 5
        // and this class's simple name.
        if(mangaAmount == 0)
            return;
        Bundle params = new Bundle();
        params.putString("activity_fragment_name2", this.getClass().getSimpleName());
        params.putInt("fav_mangas_amount", mangaAmount);
        LogEventUtils.INSTANCE.logEvent(getActivity(), params, "2");
    }

    @Override
    public void onError(int idError) {
        tvError.setVisibility(View.VISIBLE);
        // idError is a string resource id, so setText(int) looks up the text instead of showing
        // the number.
        tvError.setText(idError);
    }

    @Override
    public void onRequestStarted() {
        srlFavorite.setRefreshing(true);
        tvError.setVisibility(View.GONE);
    }

    @Override
    public void onRequesFinished() {
        tvError.setVisibility(View.GONE);
        srlFavorite.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The refresh layout reference is dropped before the base teardown, and the presenter's
        // onDestroy runs after it, closing the lifecycle opened by onCreate in initPresenter.
        srlFavorite = null;
        super.onDestroyView();
        favoritePrensenter.onDestroy();
    }
}
