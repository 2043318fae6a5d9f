/*
 * Builds the home screen: a paged featured carousel of top mangas, a three-column grid of popular
 * mangas, a swipe-to-refresh wrapper and a native ad card. onCreateView binds the views, creates
 * the presenter, sets up both adapters and starts the carousel timer, attaches the refresh
 * listener, then asks the presenter for mangas and loads an ad. The presenter answers through the
 * HomeView callbacks. Both lists are held by reference in their adapters, so incoming data is
 * cleared and refilled into the same instances. A Timer posts to a main-thread Handler every 2
 * seconds so the presenter can move the carousel, and onDestroyView cancels it.
 */
package com.garvarex.saul.mundomanga3.homefragment.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.homefragment.HomePresenter;
import com.garvarex.saul.mundomanga3.homefragment.HomePresenterI;
import com.garvarex.saul.mundomanga3.homefragment.adapter.FeaturedPagerAdapter;
import com.garvarex.saul.mundomanga3.homefragment.adapter.RecyclerViewManga;
import com.garvarex.saul.mundomanga3.lib.FakeData;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.utils.AdUtils;
import com.garvarex.saul.mundomanga3.lib.utils.BillingUtils;
import com.garvarex.saul.mundomanga3.lib.utils.GeneralUtils;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;
import com.garvarex.saul.mundomanga3.lib.utils.LogEventUtils;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment implements HomeView, AdEventListener {

    private HomePresenterI homePresenter;
    private ViewPager viewPager;
    private FeaturedPagerAdapter adapter;
    private ArrayList<MangaEntity> topMangaArray;
    private RecyclerView rvManga;
    private RecyclerViewManga mangaAdapter;
    private ArrayList<MangaEntity> popularMangaArray;
    private SwipeRefreshLayout srlMangas;
    private TabLayout tabDots;
    private Timer swipeTimer;
    private StartAppNativeAd mStartAppNativeAd;
    private CardView cardView;
    private TextView tvTitle, tvDescription;
    private ImageView ivIcon;

    /**
     * Lets onMangaFeaturedChange replay the stored FakeData lists at most once; it starts true and
     * is only ever set to false.
     */
    private boolean showData = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // Order matters: initViews must run first because every later step uses its views or
        // mStartAppNativeAd, and both lists must exist before initRequest can trigger callbacks
        // that fill them.
        initViews(root);
        initPresenter();
        setUpRecycler();
        setupAdapter();
        setUpListeners();
        initRequest();
        initAd();
        logEvent();

        return root;
    }

    private void logEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("activity_fragment_name1",getClass().getSimpleName());
        // Records the fragment's simple class name under its own bundle key with event id "1".
        LogEventUtils.INSTANCE.logEvent(getActivity(),bundle,"1");
    }

    private void initRequest() {
        homePresenter.onMangaRequested();
    }

    private void initAd() {

        // Pro users never request an ad, so the card keeps whatever visibility it was inflated
        // with.
        if (BillingUtils.isProUser()){
            return;
        }

        // This fragment is the listener, so the result arrives in onReceiveAd or
        // onFailedToReceiveAd.
        mStartAppNativeAd.loadAd(AdUtils.initAd(),this);
    }

    @Override
    public void onReceiveAd(@NonNull Ad ad) {

        ArrayList<NativeAdDetails> ads = mStartAppNativeAd.getNativeAds();
        // A null or empty ad list is handled like a failed load and hides the card.
        if (ads == null || ads.size() == 0) {
            onFailedToReceiveAd(null);
        } else {
            // Only the first native ad is displayed, even if more were returned.
            displayAd(ads.get(0));
        }
    }

    @Override
    public void onFailedToReceiveAd(@Nullable Ad ad) {
        cardView.setVisibility(View.GONE);
    }

    private void displayAd(NativeAdDetails ad) {
        cardView.setVisibility(View.VISIBLE);
        ivIcon.setImageBitmap(ad.getImageBitmap());
        tvTitle.setText(ad.getTitle());
        tvDescription.setText(ad.getDescription());
        // Registers the whole card with the ad, so the card's views act as the ad's interaction
        // area.
        ad.registerViewForInteraction(cardView);
    }

    private void setUpListeners() {
        srlMangas.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only re-requests data when at least one list is empty. For example, 12
                // popular and 5 top items just dismiss the spinner, while 0 top items calls
                // onSwipeRefreshStarted.
                if (popularMangaArray.size() > 0 && topMangaArray.size() > 0) {
                    srlMangas.setRefreshing(false);
                } else {
                    homePresenter.onSwipeRefreshStarted();
                }
            }
        });
    }

    private void initPresenter() {
        // The presenter gets this view plus internet and preference helpers built from the
        // fragment's context, and onCreate is called straight away.
        homePresenter = new HomePresenter(this, new InternetUtils(getContext()), new PreferenceUtils(getContext()));
        homePresenter.onCreate();
    }

    private void setupAdapter() {
        // The adapter keeps this exact list, so later updates must mutate it rather than reassign
        // the field.
        topMangaArray = new ArrayList<>();
        adapter = new FeaturedPagerAdapter(topMangaArray);
        viewPager.setAdapter(adapter);

        // The dot indicator follows the pager's pages, one dot per featured manga.
        tabDots.setupWithViewPager(viewPager);

        // The timer starts before the first request, so early ticks can arrive while the carousel
        // is still empty.
        initTimer();
    }

    private void initViews(View rootView) {
        rvManga = rootView.findViewById(R.id.rvManga);
        viewPager = rootView.findViewById(R.id.viewPager);
        tabDots = rootView.findViewById(R.id.tabDots);
        srlMangas = rootView.findViewById(R.id.srlMangas);
        cardView = rootView.findViewById(R.id.id_ad_card);
        tvTitle = cardView.findViewById(R.id.tv_ad_title);
        tvDescription = cardView.findViewById(R.id.tv_ad_description);
        ivIcon = cardView.findViewById(R.id.iv_ad_icon);
        // Created here so that initAd, which runs later, has an ad object to load into.
        mStartAppNativeAd = new StartAppNativeAd(getContext());
    }

    private void setUpRecycler() {
        // Lays out the popular mangas in 3 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);

        rvManga.setHasFixedSize(true);
        rvManga.setLayoutManager(layoutManager);

        popularMangaArray = new ArrayList<>();
        mangaAdapter = new RecyclerViewManga(getContext(), popularMangaArray);

        rvManga.setAdapter(mangaAdapter);
    }


    @Override
    public void onTopMangasReceived(ArrayList<MangaEntity> mangaArray) {
        // Refills the adapter's own list in place: clear first, then add.
        topMangaArray.clear();
        topMangaArray.addAll(mangaArray);

        // While showContent is false, the real list is saved in FakeData and the screen shows
        // FakeData's top list instead. onMangaFeaturedChange can later replay the saved list.
        if (!BaseApplication.showContent){
            FakeData.INSTANCE.setFeaturedMangas(mangaArray);

            topMangaArray.clear();
            topMangaArray.addAll(FakeData.INSTANCE.getFakeTopData());
        }

        // Notified once, after the list holds its final contents for this call.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPopularMangaReceived(ArrayList<MangaEntity> mangaArray) {
        // Same in-place refill as the top list, so mangaAdapter keeps seeing the shared instance.
        popularMangaArray.clear();
        popularMangaArray.addAll(mangaArray);

        if (!BaseApplication.showContent){
            FakeData.INSTANCE.setPopularMangas(mangaArray);
            popularMangaArray.clear();
            popularMangaArray.addAll(FakeData.INSTANCE.getFakePopularData());

        }

        mangaAdapter.notifyDataSetChanged();
        Log.d("Homefragment", "show content: "+BaseApplication.showContent);
    }

    @Override
    public void onMangaFeaturedChange(int newPosition) {
        // Moves the carousel to the page the presenter chose, with a smooth scroll.
        viewPager.setCurrentItem(newPosition, true);

        // On the first tick after showContent becomes true, if FakeData holds both saved lists,
        // they are pushed back through the two receive methods. Because showContent is now true,
        // those methods keep the real data. Clearing showData stops the replay from repeating on
        // later ticks.
        if (BaseApplication.showContent && showData){

            if (FakeData.INSTANCE.getPopularMangas() != null && FakeData.INSTANCE.getFeaturedMangas() != null){
                onTopMangasReceived(FakeData.INSTANCE.getFeaturedMangas());
                onPopularMangaReceived(FakeData.INSTANCE.getPopularMangas());

                Log.d("Homefragment", "Visible due to timer");
                showData = false;
            }

        }
    }

    @Override
    public void onRequestMangaStarted() {
        srlMangas.setRefreshing(true);
    }

    @Override
    public void onRequestMangaFinished() {
        srlMangas.setRefreshing(false);
    }

    @Override
    public void onErrorOcurred(int errorCode) {
        // The error code goes to GeneralUtils.showToast together with the context.
        GeneralUtils.showToast(getContext(), errorCode);
    }

    @Override
    public void onDestroyView() {
        // Tears down in this order: drop the refresh layout, destroy the presenter, stop the
        // timer, then call super.
        srlMangas = null;
        homePresenter.onDestroy();
        stopTimer();
        super.onDestroyView();
    }

    private void stopTimer() {
        // Null check because swipeTimer is only created in setupAdapter. cancel stops future
        // ticks.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    private void initTimer() {
        //Create handler for UI thread
        final Handler handler = new Handler();
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                // Guards against the presenter not being set when a tick runs.
                if (homePresenter != null) {
                    homePresenter.onMangafeaturedTimer();
                }
            }
        };

        //This is a thread for running at a fixed rate
        swipeTimer = new Timer();
        // TimerTask runs on the Timer's own thread: first after 2000 ms, then every 2000 ms. It
        // only posts to the handler, so the presenter and views are used on the main thread.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 2000, 2000);

    }


}
