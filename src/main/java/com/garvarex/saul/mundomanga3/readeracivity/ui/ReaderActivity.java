/*
 * Shows a manga chapter's pages in either a vertical RecyclerView or a right-to-left ViewPager2,
 * both fed by one adapter over one shared list of pages and native ads. onCreate finds the views,
 * builds the presenter, then the adapter, fills the list from the intent and attaches the adapter
 * to both scrolling views. The presenter drives the screen through the ReaderView callbacks: read
 * mode, appended chapters, messages and interstitial timing. The adapter reports page, chapter and
 * progress changes back, which update the title, seekbar and page counter. Taps on an image switch
 * between visible controls and an immersive mode that shows the banner.
 */
package com.garvarex.saul.mundomanga3.readeracivity.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.MyAlertDialog;
import com.garvarex.saul.mundomanga3.lib.MyConverter;
import com.garvarex.saul.mundomanga3.lib.entities.ChapterReaderEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.utils.AdUtils;
import com.garvarex.saul.mundomanga3.lib.utils.BillingUtils;
import com.garvarex.saul.mundomanga3.lib.utils.GeneralUtils;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;
import com.garvarex.saul.mundomanga3.lib.utils.LogEventUtils;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.garvarex.saul.mundomanga3.readeracivity.ReaderPresenter;
import com.garvarex.saul.mundomanga3.readeracivity.ReaderPresenterI;
import com.garvarex.saul.mundomanga3.readeracivity.adapter.RecyclerViewReader;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

public class ReaderActivity extends AppCompatActivity implements ReaderView, RecyclerViewReader.ReaderCallback,
        SeekBar.OnSeekBarChangeListener, RecyclerViewReader.OnLoadMoreListener, AdEventListener, AdDisplayListener {
    public static final String INTENT_CHAPTER_FROM_NOTIFICATION = "intent_chapter_from_notification";
    public static final String INTENT_CHAPTER = "intent_chapter";
    /**
     * Milliseconds between the first and second stage of hide() and show(), passed to postDelayed.
     */
    private static final int UI_ANIMATION_DELAY = 300;

    /**
     * True while the action bar and controls are shown; toggle() picks hide or show from it, and
     * showAd leaves the banner alone while it is true.
     */
    private boolean areControlViewsVisible;

    private AppCompatSeekBar seekbar;
    private ViewPager2 viewPager;
    private View mControlsView;
    private StartAppNativeAd mStartAppNativeAd;
    private RecyclerViewReader readerAdapter;
    /**
     * Passed to the adapter in initAdapter and later changed in place, each change followed by
     * notifyDataSetChanged; entries are ChapterReaderEntity pages or NativeAdDetails ads, so
     * readers of it check instanceof before casting.
     */
    private ArrayList<Object> chapterReaderArray;

    private ReaderPresenterI readerPresenter;
    private RecyclerView rvImage;
    private TextView tvPages;
    private Banner startAppBanner;
    private StartAppAd interstitialAd;
    /**
     * One handler carries all three runnables, so hide() and show() can cancel the other's pending
     * second stage with removeCallbacks.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Second stage of hide(): the flags go on both viewPager and rvImage because only one of them
     * is visible, depending on read mode.
     */
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Delayed removal of status and navigation bar
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            rvImage.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    /**
     * Second stage of show(), run UI_ANIMATION_DELAY after the system bars are restored.
     */
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            mControlsView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Wraps hide() so delayedHide can post and cancel it on the handler.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Runs first because every later step uses the views, and setImagesUrls may reach initAds,
        // which needs mStartAppNativeAd.
        initViews();
        // Runs before initAdapter, which reads the quality setting from the presenter.
        initPresenter();
        initAdapter();
        setImagesUrls();
        setUpRecycler();
        setUpViewpager();
        setUpListeners();

        // Last step, once the presenter exists.
        requestInterstitial();
    }

    private void requestInterstitial() {
        // Only users for whom isProUser is false ask the presenter for an ad.
        if(!BillingUtils.isProUser()){
            readerPresenter.onRequestAd();
        }

    }

    private void initAdapter() {
        chapterReaderArray = new ArrayList<>();
        // The list is created empty here and filled afterwards by setImagesUrls.
        readerAdapter = new RecyclerViewReader(chapterReaderArray, this);
        readerAdapter.setOnLoadMoreListener(this);
        readerAdapter.setHighQuality(readerPresenter.isHighQualitySelected());
    }

    private void initPresenter() {
        BaseApplication app = (BaseApplication) getApplication();
        readerPresenter = new ReaderPresenter(this, new InternetUtils(this),
                new PreferenceUtils(this), app.appDatabase);
        readerPresenter.onCreate();
    }

    /**
     * Reads the chapter from INTENT_CHAPTER and builds one entry per image URL; with only the
     * notification extra, the chapter goes to the presenter and no entries are built here. With
     * neither extra it returns before setting the title, the manga type or the log.
     */
    private void setImagesUrls() {
        MangaChapterEntity chapter = (MangaChapterEntity) getIntent().getSerializableExtra(INTENT_CHAPTER);
        if (chapter == null) {
            chapter = (MangaChapterEntity) getIntent().getSerializableExtra(INTENT_CHAPTER_FROM_NOTIFICATION);
            if (chapter == null) return;
            readerPresenter.cameFromNotification(chapter);
        } else {

            chapterReaderArray.clear();
            // Numbering starts at 1, so a chapter with 3 URLs gets pages 1, 2 and 3, each with a
            // total of 3.
            int pos = 1;
            for (String imgUrl : chapter.getImagesUrlList()) {

                ChapterReaderEntity chapterReader = new ChapterReaderEntity(chapter.getMangaId(),
                        chapter.getChapterNumber(), imgUrl);
                chapterReader.setPos(pos++);
                chapterReader.setTotalIamges(chapter.getImagesUrlList().size());
                chapterReaderArray.add(chapterReader);
            }
            // Only this path loads a native ad at open; the notification path leaves the list as
            // it is.
            initAds();
        }

        setTitle(getString(R.string.card_chapter_number, MyConverter.doubleToStringNoZeroDecimals(chapter.getChapterNumber())));


        // The presenter receives the manga type on both paths.
        readerPresenter.onMangaType(chapter.getMangaType());
        sendLog();
    }

    /**
     * Logs event "8" with this class's simple name; called once a chapter opens and again each
     * time a further chapter is appended.
     */
    private void sendLog() {
        Bundle bundle = new Bundle();
        bundle.putString("activity_fragment_name8", this.getClass().getSimpleName());
        LogEventUtils.INSTANCE.logEvent(ReaderActivity.this, bundle, "8");
    }

    private void initAds() {
        if (BillingUtils.isProUser()) return;
        // Needs at least two entries so the ad, inserted before the last entry, has at least one
        // entry ahead of it.
        if(chapterReaderArray.size()<2) return;

        Log.d("READER","Loading native ad");
        mStartAppNativeAd.loadAd(AdUtils.initAd(), this);
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // Only the first native ad of the batch is used; a null or empty batch changes nothing.
        ArrayList<NativeAdDetails> nativeAds = mStartAppNativeAd.getNativeAds();
        if(nativeAds == null || nativeAds.size() == 0){
            Log.d("READER", "onReceiveAd:ADS EMPTY");
            return;
        }
        addAdsToArray(nativeAds);
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        Log.d("READER", "onFailedToReceiveAd: "+ad.getErrorMessage());
    }

    private void addAdsToArray(ArrayList<NativeAdDetails> ads) {
        Log.d("READER", "AD RECEIVED");

        // Inserts the ad just before the last entry: with 12 entries it goes to index 11 and the
        // former last page moves to index 12.
        chapterReaderArray.add(chapterReaderArray.size() - 1, ads.get(0));
        readerAdapter.notifyDataSetChanged();
    }



    @Override
    public void onBackPressed() {
        // The interstitial exists only once onOneHourPassed has created it; showing it reports
        // back through adDisplayed before back navigation goes on.
        if(interstitialAd != null) interstitialAd.showAd((AdDisplayListener) this);
        super.onBackPressed();
    }

    private void setUpListeners() {
        seekbar.setOnSeekBarChangeListener(this);
    }

    private void setUpRecycler() {
        // Vertical list for scroll mode; the adapter's scroll listener is attached before the
        // adapter is set.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvImage.setHasFixedSize(true);
        rvImage.setLayoutManager(layoutManager);
        readerAdapter.addOnScrollListener(rvImage);
        rvImage.setAdapter(readerAdapter);
    }

    private void setUpViewpager() {
        // Right-to-left direction makes swipes advance pages from right to left in pager mode.
        viewPager.setLayoutDirection(ViewPager2.LAYOUT_DIRECTION_RTL);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        readerAdapter.addOnScrollViewPagerListener(viewPager);
        viewPager.setAdapter(readerAdapter);
    }

    @Override
    public void onLoadMore(ChapterReaderEntity chapter) {
        GeneralUtils.showToast(this, R.string.loading_chapter);
        readerPresenter.onNextChapterRequested(chapter);

    }

    @Override
    public void onNextChapterReceived(ArrayList<ChapterReaderEntity> chapterReaderEntities) {
        // New pages are appended at the end; initAds may then insert an ad before the new last
        // page, and setLoaded lets the adapter request another chapter.
        chapterReaderArray.addAll(chapterReaderEntities);
        initAds();
        readerAdapter.notifyDataSetChanged();
        readerAdapter.setLoaded();
        sendLog();
    }

    @Override
    public void onMessageReceived(int stringRes) {
        GeneralUtils.showToast(this, stringRes);
        // A failed request may be made again; after the last chapter nothing more is asked for.
        if (stringRes == R.string.error_try_again_later)
            readerAdapter.setLoaded();
    }

    @Override
    public void onReadModeChange(boolean isPagerModeSelected) {
        // Only one of the two views is visible, and the same adapter switches its page and ad card
        // layouts to match the mode.
        viewPager.setVisibility(isPagerModeSelected ? View.VISIBLE : View.GONE);
        rvImage.setVisibility(isPagerModeSelected ? View.GONE : View.VISIBLE);
        if (isPagerModeSelected) {
            readerAdapter.setLayouts(R.layout.card_view_reader_viewpager, R.layout.card_view_reader_native_ad_viewpager);
        } else {
            readerAdapter.setLayouts(R.layout.card_view_reader, R.layout.card_view_reader_native_ad);
        }
    }

    @Override
    public void onWebtoonDetected() {

        // The dialog has only a positive button, whose press is passed to the presenter.
        MyAlertDialog dlg = new MyAlertDialog( this, R.string.quality_dlg_title, R.string.quality_dlg_msg);
        dlg.setPosBtn(R.string.dlg_positive_text_ok, (dialog, which) -> readerPresenter.onQuelityDlgAccepted());
        dlg.show();
    }

    @Override
    public void onRecreate() {
        recreate();
    }

    /**
     * Shows the message; only the no-internet message resets the adapter's loading state, and
     * other messages leave it as it is.
     */
    @Override
    public void onForbidden(int strRes) {
        GeneralUtils.showToast(this, strRes);
        if (strRes == R.string.error_no_internet)
            readerAdapter.setLoaded();
    }

    @Override
    public void onOneHourPassed() {
        // Creates and preloads a video interstitial; it is shown later on back or up navigation,
        // and both load callbacks only log.
        interstitialAd = new StartAppAd(this);
        interstitialAd.loadAd(StartAppAd.AdMode.VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                Log.d("READER","Interstial Ad Received");
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.d("READER","Error while loading Interstial: "+ad.getErrorMessage());
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from onProgressChange arrive with fromUser false, so only user drags
        // scroll the pages.
        if(!fromUser) return;
        int body=0;
        int header=0;
        // Finds the first and the last entry of the chapter the adapter reports as current; body
        // counts the entries between them, the chapter's ad included. Ads are skipped because they
        // have no chapter number.
        for(int position=0; position<chapterReaderArray.size(); position++){
            if(chapterReaderArray.get(position) instanceof NativeAdDetails) continue;
            ChapterReaderEntity page = (ChapterReaderEntity) chapterReaderArray.get(position);
            // The chapter number is compared as a double with ==, against the value the adapter
            // holds.
            if(page.getChapterNumber() == readerAdapter.getCurrentChapter()){
                if(body == 0) header = position;
                body = position - header + 1;
            }
        }
        // Maps the seekbar percent onto the current chapter's pages, from its first entry (header)
        // to its last. Example: header 20, body 11, progress 50 gives (10 * 50 / 100) + 20 = 25.
        int positionScroll = (int) ((body-1) * progress / 100f) + header;
        // The pager animates to the position, while the list jumps straight to it.
        if(viewPager.getVisibility() == View.VISIBLE){
            viewPager.setCurrentItem(positionScroll, true);
        }else{
            rvImage.scrollToPosition(positionScroll);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClickImage() {
        toggle();
    }

    /**
     * Sets the action bar title to the chapter number, with zero decimals dropped by MyConverter.
     */
    @Override
    public void onTitleChange(double currentChapter) {
        setTitle(getString(R.string.card_chapter_number, MyConverter.doubleToStringNoZeroDecimals(currentChapter)));
    }

    @Override
    public void onProgressChange(int percent) {
        // Mirrors the adapter's reading percent on the seekbar without triggering a scroll, since
        // fromUser is false here.
        seekbar.setProgress(percent);
    }

    @Override
    public void onProgressPagesChange(int pageShown, int totalPages) {
        tvPages.setText(getString(R.string.chip_pages_seen, pageShown, totalPages));
    }

    @Override
    public void onSelectedPageChange(ChapterReaderEntity page) {
        // Forwards each page the adapter shows to the presenter.
        readerPresenter.onSelectedPage(page);
    }

    @Override
    public void showAd(boolean toShow) {
        // While controls are visible the banner stays as show() left it; users for whom isProUser
        // is true get it hidden whatever toShow says.
        if (areControlViewsVisible) return;

        if (BillingUtils.isProUser()) {
            startAppBanner.setVisibility(View.GONE);
            return;
        }

        startAppBanner.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reader, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens the dialog; the home item shows the interstitial, if loaded,
        // before the superclass handles the item.
        if (item.getItemId() == R.id.action_reader_settings) {
            showCustomDialog();
        }else if(item.getItemId() == android.R.id.home){
            if(interstitialAd != null) interstitialAd.showAd((AdDisplayListener) this);
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCustomDialog() {
        // The presenter supplies the id of the radio button to pre-check and the switch starts
        // from the adapter's quality. On confirm, quality goes to both adapter and presenter, the
        // chosen read mode goes to the presenter, and the adapter rebinds its items.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this,
                R.style.AlertDialogMaterialTheme);
        View dlgView = LayoutInflater.from(this).inflate(R.layout.alert_dlg_reader_settings, null);

        RadioGroup radioReading = dlgView.findViewById(R.id.radiogroup);
        SwitchCompat swImgQuality = dlgView.findViewById(R.id.swImproveImg);
        RadioButton rbtnSelected = dlgView.findViewById(readerPresenter.getCheckedRadioButtonId());

        rbtnSelected.setChecked(true);
        swImgQuality.setChecked(readerAdapter.isHighQuality());

        builder.setPositiveButton(R.string.reader_dlg_btn_possitive, (di, i) -> {

            readerAdapter.setHighQuality(swImgQuality.isChecked());
            readerPresenter.onQualityChanged(swImgQuality.isChecked());
            readerPresenter.onReadSettingsDialogConfirmed(radioReading.getCheckedRadioButtonId());
            readerAdapter.notifyDataSetChanged();
            di.cancel();
        });

        // Cancel has no handler, so nothing changes.
        builder.setNegativeButton(R.string.reader_dlg_btn_cancel, null);
        builder.setView(dlgView);
        builder.show();

    }

    private void initViews() {
        // Starts true because the controls are laid out visible; onPostCreate hides them 100 ms
        // later.
        areControlViewsVisible = true;
        mControlsView = findViewById(R.id.fullscreen_content_controls);
        viewPager = findViewById(R.id.viewPager);
        seekbar = findViewById(R.id.seekbar);
        tvPages = findViewById(R.id.tvPages);
        rvImage = findViewById(R.id.rvImage);
        startAppBanner = findViewById(R.id.startAppBanner);
        // Created here so initAds, reached from setImagesUrls, has an ad object to load into.
        mStartAppNativeAd = new StartAppNativeAd(this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Trigger the initial hide() shortly after the activity has been created
        delayedHide(100);
    }

    /**
     * Tapping an image flips between the two states, using the current areControlViewsVisible.
     */
    private void toggle() {
        if (areControlViewsVisible) {
            hide();
        } else {
            show();
        }
    }


    /**
     * First stage hides the action bar and controls at once and shows the banner unless isProUser
     * is true. The pending show stage is cancelled so it cannot restore the controls after this
     * hide.
     */
    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mControlsView.setVisibility(View.GONE);
        areControlViewsVisible = false;
        startAppBanner.setVisibility(BillingUtils.isProUser() ? View.GONE : View.VISIBLE);

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    @SuppressLint("InlinedApi")
    private void show() {
        // Show the system bar
        viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        rvImage.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        areControlViewsVisible = true;

        startAppBanner.setVisibility(View.GONE);

        // Schedule a runnable to display UI elements after a delay
        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Removing first keeps at most one pending hide, so repeated calls restart the delay.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }



    @Override
    protected void onPause() {
        // The presenter is told before the superclass pauses.
        readerPresenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        readerPresenter.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Interstitial state is saved and restored only when one has been created.
        if(interstitialAd != null) interstitialAd.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(interstitialAd != null) interstitialAd.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void adDisplayed(Ad ad) {
        // Only the interstitial showAd calls pass this as display listener, so this reports shown
        // interstitials to the presenter.
        readerPresenter.onInterstitialAdShown();
    }

    @Override
    public void adHidden(Ad ad) {

    }

    @Override
    public void adClicked(Ad ad) {

    }

    @Override
    public void adNotDisplayed(Ad ad) {

    }
}
