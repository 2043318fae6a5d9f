/*
 * Shows a vertically scrolling, paged list of manga and opens a manga's detail screen when one is
 * tapped. The list comes either from a custom search request carried in the intent or from a
 * single genre name. onCreate builds the views, then the presenter, then the adapter, and then
 * sends the first request; the presenter answers through the SearchView callbacks. Results and up
 * to one native ad per received page share a single Object list that the adapter reads, so each
 * insertion is followed by a notify call. When the adapter asks for more, the last row's views,
 * update time and title become the cursor for the next page.
 */
package com.garvarex.saul.mundomanga3.resultsActivity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.entities.SearchMangaRequestEntity;
import com.garvarex.saul.mundomanga3.lib.utils.AdUtils;
import com.garvarex.saul.mundomanga3.lib.utils.BillingUtils;
import com.garvarex.saul.mundomanga3.lib.utils.GeneralUtils;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;
import com.garvarex.saul.mundomanga3.lib.utils.LogEventUtils;
import com.garvarex.saul.mundomanga3.mangaactivity.ui.MangaActivity;
import com.garvarex.saul.mundomanga3.resultsActivity.SearchModel;
import com.garvarex.saul.mundomanga3.resultsActivity.SearchPresenter;
import com.garvarex.saul.mundomanga3.resultsActivity.SearchPresenterI;
import com.garvarex.saul.mundomanga3.resultsActivity.adapter.RecyclerViewResults;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

public class ResultsActivity extends AppCompatActivity implements SearchView, RecyclerViewResults.OnLoadMoreListener, AdEventListener {

    public static final String INTENT_COMES_FROM_SEARCH_ACTIVITY = "SearchActivity";
    public static final String INTENT_GENRE = "genre";

    public static final String INTENT_TITLE = "title";
    public static final String INTENT_STATUS = "status";
    public static final String INTENT_ORDER_BY_ID = "orderById";
    public static final String INTENT_GENRES_LIST = "genresList";

    /**
     * Rows the adapter shows: MangaEntity results mixed with NativeAdDetails ads. It is created in
     * setUpRecycler and handed to the adapter, so it must be changed in place and never replaced.
     */
    private ArrayList<Object> mangaArray;

    private RecyclerView rvResults;
    private RecyclerViewResults resultsAdapter;
    private SearchPresenterI searchPresenter;
    private ProgressBar progressBar;

    private StartAppNativeAd mStartAppNativeAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        // initRequest uses both the presenter and the adapter, so it has to run after
        // initPresenter and setUpRecycler.
        initViews();
        initPresenter();
        setUpRecycler();
        initRequest();
    }

    /**
     * Starts loading an ad only for non-pro users and only once rows exist, so an ad never appears
     * alone in an empty list. The ad arrives later through onReceiveAd or onFailedToReceiveAd.
     */
    private void initAds() {

        if (BillingUtils.isProUser()) {
            return;
        }

        if (mangaArray.size() == 0) {
            return;
        }

        Log.d("ResultActivity", "Loading native ad");
        mStartAppNativeAd.loadAd(AdUtils.initAd(), this);

    }

    @Override
    public void onReceiveAd(Ad ad) {
        ArrayList<NativeAdDetails> ads = mStartAppNativeAd.getNativeAds();

        // The ad SDK may report success yet hand back a null or empty list, and that case is
        // ignored.
        if (ads == null || ads.size() == 0) {
            Log.d("ResultActivity", "onReceiveAd:ADS EMPTY");
            return;
        }

        addAdsToArray(ads);
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        Log.d("ResultActivity", "onFailedToReceiveAd: " + ad.getErrorMessage());
    }


    /**
     * Only the first ad is inserted, four rows above the end but never at index 0. With 10 rows it
     * goes at index 6; with 3 rows, max(-1, 1) places it at index 1, after the first manga.
     */
    private void addAdsToArray(ArrayList<NativeAdDetails> ads) {
        Log.d("ResultActivity", "AD RECEIVED");
        int sizeCorrector = 4;
        int index = Math.max(mangaArray.size() - sizeCorrector, 1);
        mangaArray.add(index, ads.get(0));
        resultsAdapter.notifyDataSetChanged();
    }


    private void setUpRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        rvResults.setHasFixedSize(true);
        rvResults.setLayoutManager(linearLayoutManager);
        mangaArray = new ArrayList<>();
        // A tap opens MangaActivity with the manga put into the intent under "intent_manga".
        resultsAdapter = new RecyclerViewResults(mangaArray, manga -> {
            Intent intent = new Intent(ResultsActivity.this, MangaActivity.class);
            intent.putExtra("intent_manga", manga);
            startActivity(intent);

        });
        rvResults.setAdapter(resultsAdapter);

    }

    private void initViews() {
        rvResults = findViewById(R.id.rvResults);
        progressBar = findViewById(R.id.progressBar);
        // The native ad object is created here so that initAds can load into it later.
        mStartAppNativeAd = new StartAppNativeAd(ResultsActivity.this);
    }

    private void initRequest() {
        // Whether the serialized request extra is present decides which of the two request paths
        // is used, here and in onLoadMore and logEvent.
        if (getIntent().getSerializableExtra(INTENT_COMES_FROM_SEARCH_ACTIVITY) != null) {
            SearchMangaRequestEntity searchMangaRequestEntity = getMangaRequest();

            // The screen title falls back from the typed title, to the first chosen genre, to the
            // status. For example, an empty title with genres [Action, Drama] shows "Action".
            if (!searchMangaRequestEntity.getTitle().isEmpty()) {
                setTitle(searchMangaRequestEntity.getTitle());
            } else {
                if (searchMangaRequestEntity.getGenresArray().size() > 0) {
                    setTitle(searchMangaRequestEntity.getGenresArray().get(0));
                } else {
                    setTitle(searchMangaRequestEntity.getStatus());
                }
            }

            searchPresenter.onSearch(searchMangaRequestEntity);

        } else {
            String genre = getIntent().getStringExtra(INTENT_GENRE);
            setTitle(genre);
            // The first genre page is requested with HAS_NO_VIEWS. Later pages pass the views of the last
            // listed manga.
            searchPresenter.onSearch(genre, SearchModel.HAS_NO_VIEWS);
        }

        // Load-more is wired up only after the first request is sent, so scrolling can ask for the
        // next page only once a first page has been requested.
        resultsAdapter.setOnLoadMoreListener(this);
        resultsAdapter.addOnScrollListener(rvResults);
    }

    private SearchMangaRequestEntity getMangaRequest() {
        return (SearchMangaRequestEntity) getIntent().getSerializableExtra(INTENT_COMES_FROM_SEARCH_ACTIVITY);
    }

    private void initPresenter() {
        searchPresenter = new SearchPresenter(this, new InternetUtils(this));
        searchPresenter.onCreate();
    }

    @Override
    public void onLoadMore() {
        // Checked before the cast: a single result is followed by its ad row, and an empty list
        // has no last row.
        if (mangaArray.isEmpty() || shouldNotLoadMoreContent())
            return;
        // This cast relies on the guard above: with at least 5 rows, an ad inserted at max(size -
        // 4, 1) sits before the end, so the last row is a manga.
        int index = mangaArray.size() - 1;
        MangaEntity manga = (MangaEntity) mangaArray.get(index);

        if (getIntent().getSerializableExtra(INTENT_COMES_FROM_SEARCH_ACTIVITY) != null) {
            SearchMangaRequestEntity searchMangaRequestEntity = getMangaRequest();
            // The last manga's views, update time and title are written into the request as the
            // position to continue from.
            searchMangaRequestEntity.setViews(manga.getViews());
            searchMangaRequestEntity.setLastUpdated(manga.getLastUpdatedLong());
            searchMangaRequestEntity.setNewTitle(manga.getTitle());

            searchPresenter.onSearch(searchMangaRequestEntity);

        } else {
            String genre = getIntent().getStringExtra(INTENT_GENRE);
            // Genre pages continue from the views of the last listed manga only.
            double views = manga.getViews();
            searchPresenter.onSearch(genre, views);
        }
    }

    private boolean shouldNotLoadMoreContent() {
        // Fewer than 5 rows, ads included, is taken to mean the previous page was short, so no
        // more are requested.
        if (mangaArray.size() > 0 && mangaArray.size() < 5) {
            GeneralUtils.showToast(this, R.string.error_no_more_results);
            return true;
        }
        return false;
    }

    @Override
    public void onMangaListReceived(ArrayList<MangaEntity> mangaList) {
        // New rows are appended before initAds runs, so its size check sees this page. setLoaded
        // then lets the adapter fire onLoadMore again.
        mangaArray.addAll(mangaList);
        initAds();
        resultsAdapter.notifyDataSetChanged();
        resultsAdapter.setLoaded();
        // The logged amount is this page's manga count, not counting ads or earlier pages.
        logEvent(mangaList.size());

    }

    private void logEvent(int amount) {
        Bundle bundle = new Bundle();
        // Custom searches and genre listings are logged as separate events, "6" and "5", each with
        // its own keys.
        if (getIntent().getSerializableExtra(INTENT_COMES_FROM_SEARCH_ACTIVITY) != null) {
            bundle.putString("activity_fragment_name6", INTENT_COMES_FROM_SEARCH_ACTIVITY);
            bundle.putInt("custom_search_amount", amount);
            LogEventUtils.INSTANCE.logEvent(this, bundle, "6");

        } else {
            bundle.putString("activity_fragment_name5", "Genres");
            bundle.putInt("mangas_by_genre_amount", amount);
            LogEventUtils.INSTANCE.logEvent(this, bundle, "5");
        }

    }

    @Override
    public void onMangaRequestStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMangaRequestFinished() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(int messageId) {
        // If rows are already shown, a no-match error means the end was reached. setLoaded is not
        // called, so no further pages are asked for. With no rows at all, the error text is shown
        // in place of the list.
        if (mangaArray.size() > 0 && messageId == R.string.error_search_match_not_found) {
            GeneralUtils.showToast(this, R.string.error_no_more_results);
        } else if (mangaArray.size() > 0) {
            GeneralUtils.showToast(this, messageId);
            // The failed page may be asked for again once the list is scrolled.
            resultsAdapter.setLoaded();
        } else {
            TextView tvError = findViewById(R.id.tvError);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(messageId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release what it set up in its own onCreate.
        searchPresenter.onDestroy();
    }

}
