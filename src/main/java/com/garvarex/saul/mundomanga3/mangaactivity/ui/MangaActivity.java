/*
 * Shows one manga, passed as a serialized MangaEntity in the intent, with its cover, title, a row
 * of single-selection chapter-number chips and a list of chapters. User actions (checking a chip,
 * pull to refresh, scrolling to the bottom, button clicks) go to the presenter, which answers
 * through the MangaView callbacks with chapter batches, the last-read chapter, button colors and
 * loading state. chapterArray is shared with the adapter and mixes MangaChapterEntity items with
 * inserted native ads. onCreate must build views, presenter and adapter before initAppbarValues,
 * since that step uses all three.
 */
package com.garvarex.saul.mundomanga3.mangaactivity.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.ChaptersNumbersSpliter;
import com.garvarex.saul.mundomanga3.lib.MyAlertDialog;
import com.garvarex.saul.mundomanga3.lib.MyConverter;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.utils.AdUtils;
import com.garvarex.saul.mundomanga3.lib.utils.BillingUtils;
import com.garvarex.saul.mundomanga3.lib.utils.ColorUtils;
import com.garvarex.saul.mundomanga3.lib.utils.GeneralUtils;
import com.garvarex.saul.mundomanga3.lib.utils.ImageUtils;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;
import com.garvarex.saul.mundomanga3.lib.utils.LogEventUtils;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.garvarex.saul.mundomanga3.mangaactivity.MangaPresenter;
import com.garvarex.saul.mundomanga3.mangaactivity.MangaPresenterI;
import com.garvarex.saul.mundomanga3.mangaactivity.adapter.RecyclerViewChapter;
import com.garvarex.saul.mundomanga3.mangaactivity.detailsmangaactivity.DetailsMangaActivity;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

public class MangaActivity extends AppCompatActivity implements MangaView, View.OnClickListener, ChipGroup.OnCheckedChangeListener, AdEventListener {

    /**
     * Extra key for the MangaEntity. It is read in initAppbarValues and onDetailsRequest and
     * passed on to DetailsMangaActivity under the same key.
     */
    public static final String INTENT_MANGA = "intent_manga";

    /**ADS                                                                         **/

    private StartAppNativeAd mStartAppNativeAd;

    private final String TAG = "MangaActivity";
    /**
     * Empty until initAppbarValues sets it, so the collapsed toolbar shows no title before then.
     */
    private String mangaTitle = "";

    private MangaPresenterI mangaPresenter;
    private RecyclerViewChapter chaptersAdapter;
    private RecyclerView rvChapters;
    /**
     * Backing list of the adapter. Besides MangaChapterEntity items it holds NativeAdDetails
     * entries, so any code that casts an element must skip ads.
     */
    private ArrayList<Object> chapterArray;
    private CollapsingToolbarLayout collapsing;
    private ImageView ivCover, ivAlpha;
    private AppBarLayout appbar;
    private TextView tvTitle;
    private SwipeRefreshLayout srlChapters;
    private Button btnFav,btnMore;

    private ChipGroup chipGroup;
    private HorizontalScrollView horizontalSV;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manga);

        // initAppbarValues calls the presenter and the adapter, so it must run after initPresenter
        // and setUpRecycler. The chip listener is registered before any chip exists.
        initToolbar();
        initViews();
        initPresenter();
        setUpRecycler();
        setUpListeners();
        initAppbarValues();
        showFavDlg();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Runs after every chapter batch, so each batch can load and insert one more ad. Pro users and
     * an empty list get none.
     */
    private void initAds() {
        if (BillingUtils.isProUser()) {
            return;
        }

        if (chapterArray.size() == 0) {
            return;
        }

        Log.d(TAG, "Loading native ad");
        mStartAppNativeAd.loadAd(AdUtils.initAd(), this);
    }

    @Override
    public void onReceiveAd(final Ad ad) {
        final ArrayList<NativeAdDetails> ads = mStartAppNativeAd.getNativeAds(); // get NativeAds list
        if (ads == null || ads.size() == 0) {
            Log.d(TAG, "onReceiveAd:ADS EMPTY");
            return;
        }

        addAdsToArray(ads);
    }

    @Override
    public void onFailedToReceiveAd(final Ad ad) {
        Log.d(TAG, "onFailedToReceiveAd: " + ad.getErrorMessage());
    }

    /**
     * Only the first ad is used. With no ad among the first ten items, the ad goes at index 1,
     * right after the first chapter. With 25 items and an ad already near the top, it goes at
     * max(25 - 9, 1) = 16. Index 0 therefore always stays a chapter.
     */
    private void addAdsToArray(final ArrayList<NativeAdDetails> ads) {
        Log.d(TAG, "AD RECEIVED");

        int position = 1;
        if (hasAdAtBegining()) {
            position = Math.max(chapterArray.size() - 9, 1);
        }

        chapterArray.add(position, ads.get(0));
        chaptersAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false whenever the list has ten items or fewer, so short lists always receive the
     * new ad at index 1.
     */
    private boolean hasAdAtBegining() {
        if (chapterArray.size() <= 10) {
            return false;
        }

        for (int i = 0; i < 10; i++) {
            final Object object = chapterArray.get(i);
            if (object instanceof NativeAdDetails) {
                return true;
            }
        }

        return false;
    }
    /**ChipGroup                                                                       **/

    private void requestChapters(final double lastRead) {
        // Picks the chapter to open once the last-read number is known. -10.0, or a last read
        // within ten of the last chip's number, selects the last chip; anything else opens the
        // resume dialog. Example: last chip 120 and lastRead 115 gives 110 < 115, so the last chip
        // is selected, while lastRead 100 opens the dialog.
        if (!BaseApplication.showContent) {
            GeneralUtils.showToast(this, R.string.error_try_again_later);
            return;
        }

        if (chipGroup.getChildCount() == 0) {
            GeneralUtils.showToast(this, R.string.error_try_again_later);
            return;
        }

        // The last chip's label is parsed as the newest available chapter number.
        final int lastChipId = chipGroup.getChildAt(chipGroup.getChildCount() - 1).getId();

        final double lastAvailableChapter = Double.parseDouble(getSelectedChapterFromChip(lastChipId));
        if (lastRead == -10.0) {
            selectLastChip();

        } else if ((lastAvailableChapter - 10.0) < lastRead) {
            selectLastChip();

        } else {
            showChapterDlg(lastRead);
        }
    }

    /**
     * The positive button sends lastRead straight to the presenter without checking any chip. The
     * negative button falls back to the last chip.
     */
    private void showChapterDlg(final double lastRead) {
        final String lastReadF = MyConverter.doubleToStringNoZeroDecimals(lastRead);
        final String msg = getString(R.string.dlg_last_chapter_seen_msg, lastReadF);
        final MyAlertDialog dialog = new MyAlertDialog(this, R.string.dlg_last_chapter_seen_title, msg);
        dialog.setPosBtn(getString(R.string.dlg_last_chapter_seen_btn_pos, MyConverter.doubleToStringNoZeroDecimals(lastRead)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                mangaPresenter.onChipChapterSelected(MyConverter.doubleToStringNoZeroDecimals(lastRead));
            }
        });

        dialog.setNegBtn(R.string.dlg_negative_text_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                selectLastChip();
            }
        });

        dialog.show();
    }

    private void selectLastChip() {
        // chipGroup.check fires onCheckedChanged, which forwards the chapter to the presenter. The
        // scroll is posted so it runs after layout, when the chip's right edge is known.
        final int chipId = chipGroup.getChildAt(chipGroup.getChildCount() - 1).getId();
        final Chip lastChip = findViewById(chipId);

        horizontalSV.post(new Runnable() {
            @Override
            public void run() {
                horizontalSV.smoothScrollTo(lastChip.getRight(), 0);
            }
        });
        chipGroup.check(chipId);
    }

    private void showFavDlg() {
        final PreferenceUtils preference = new PreferenceUtils(this);
        // The flag is cleared only by the OK button, so closing the dialog any other way shows it
        // again next time.
        final boolean needToShow = preference.getBoolean("show_favorite_mangas_advantage_dlg", true);
        if (!needToShow) {
            return;
        }

        final MyAlertDialog dialog = new MyAlertDialog(this, R.string.dlg_favorite_mangas_title, R.string.dlg_favorite_mangas_msg);
        dialog.setPosBtn(R.string.dlg_positive_text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                preference.setBoolean("show_favorite_mangas_advantage_dlg", false);
            }
        });

        dialog.show();
    }
    private void initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initPresenter() {
        final InternetUtils internetUtils = new InternetUtils(this);

        final BaseApplication application = (BaseApplication) getApplication();
        // The presenter gets the application-wide database.
        mangaPresenter = new MangaPresenter(this, internetUtils, application.appDatabase);
        mangaPresenter.onCreate();
    }

    private void initAppbarValues() {
        final MangaEntity manga = (MangaEntity) getIntent().getSerializableExtra(INTENT_MANGA);
        // Without a manga no chips are built, and requestChapters then reports an error.
        if (manga == null) {
            return;
        }

        // The featured image is used when present, otherwise the cover URL.
        final String coverUrl = manga.getFeaturedImageUrl() == null ? manga.getCoverUrl() : manga.getFeaturedImageUrl();
        ImageUtils.useGlideCenter(ivCover, coverUrl);
        tvTitle.setText(manga.getTitle());
        mangaTitle = manga.getTitle();
        // Chips are added before the presenter is told about the manga, so the group is filled
        // before any presenter callback reads it.
        setChipsList(manga.getFirstMangaChapterNumber(), manga.getLastMangaChapterNumber());

        mangaPresenter.onMagaReceived(manga);
        chaptersAdapter.setMangaType(manga.getType());

    }

    private void setChipsList(final double firstChapterNumber, final double lastChapterNumber) {
        final ArrayList<Double> chapters = ChaptersNumbersSpliter.INSTANCE.getChapterNumbers(firstChapterNumber, lastChapterNumber);
        for (int i = 0; i < chapters.size(); i++) {
            final Chip chip = new Chip(this);
            chip.setCheckable(true);
            final String text = MyConverter.doubleToStringNoZeroDecimals(chapters.get(i));
            chip.setText(text);
            chipGroup.addView(chip);
        }

        // Only one chip can be checked at a time, which keeps checkedId a single chapter.
        chipGroup.setSingleSelection(true);
    }

    @Override
    public void onCheckedChanged(final ChipGroup chipGroup, final int checkedId) {
        // Also fired when a chip is checked from code, as in selectLastChip.
        final String chapter = getSelectedChapterFromChip(checkedId);
        mangaPresenter.onChipChapterSelected(chapter);
    }

    private String getSelectedChapterFromChip(final int checkedId) {
        Chip chip;
        // NO_ID means no chip is checked; the last chip is used then. Needs a non-empty group.
        if (checkedId == View.NO_ID) {
            final int lastChildPos = chipGroup.getChildCount();
            chip = (Chip) chipGroup.getChildAt(lastChildPos - 1);
        } else {
            chip = chipGroup.findViewById(checkedId);
        }

        final String chapterSelected = chip.getText().toString();
        Log.d(TAG, "checked chip + " + chapterSelected);
        return chapterSelected;
    }

    /**
     * Disabled while a request runs so no other chapter can be chosen mid-load.
     */
    private void enableChips(final boolean enable) {
        final int childCount = chipGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            chipGroup.getChildAt(i).setEnabled(enable);
        }
    }

    private void initViews() {
        rvChapters = findViewById(R.id.rvChapters);
        ivCover = findViewById(R.id.ivManga);
        ivAlpha = findViewById(R.id.ivAlpha);
        appbar = findViewById(R.id.appbar);
        collapsing = findViewById(R.id.collapsing);
        tvTitle = findViewById(R.id.tvFeaturedMangaHeader);
        srlChapters = findViewById(R.id.srlChapters);
        btnFav = findViewById(R.id.btnFav);
        btnMore = findViewById(R.id.btnMore);

        chipGroup = findViewById(R.id.chipGroup);
        horizontalSV = findViewById(R.id.horizontalSV);

        mStartAppNativeAd = new StartAppNativeAd(this);
    }

    private void setUpRecycler() {
        final LinearLayoutManager linear = new LinearLayoutManager(this);
        linear.setOrientation(LinearLayoutManager.VERTICAL);
        rvChapters.setHasFixedSize(true);
        rvChapters.setLayoutManager(linear);

        // The adapter holds this same list instance, so every change to chapterArray must be
        // followed by notifyDataSetChanged.
        chapterArray = new ArrayList<>();
        chaptersAdapter = new RecyclerViewChapter(chapterArray);
        rvChapters.setAdapter(chaptersAdapter);

        setNested();
    }

    private void setNested() {
        final NestedScrollView nested = findViewById(R.id.nested);
        // Fires on every scroll event while the view sits at the bottom, so onLoadMore can be
        // called repeatedly.
        nested.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // if diff is zero, then the bottom has been reached
                if (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY()) == 0) {
                    onLoadMore();
                }
            }
        });
    }

    /**
     * An empty list requests nothing. Otherwise the presenter is asked for the chapters after the
     * last chapter shown.
     */
    private void onLoadMore() {
        if (chapterArray.size() > 0) {
            int lastChapterPos = chapterArray.size() - 1;
            // A single chapter is followed by its ad, so the chapter before it is taken.
            if (chapterArray.get(lastChapterPos) instanceof NativeAdDetails)
                lastChapterPos--;
            final MangaChapterEntity lastChapter = (MangaChapterEntity) chapterArray.get(lastChapterPos);
            final double lastChapterNumber = lastChapter.getChapterNumber();
            mangaPresenter.onNextChaptersRequested(lastChapterNumber, false);
        }
    }

    @Override
    public void onChaptersReceived(final ArrayList<MangaChapterEntity> chapters, final boolean isRefreshAction) {
        logEvent(chapters.size());

        // Refresh replaces the whole list. Otherwise the batch's first chapter number is compared
        // with the list's first item: a higher number goes to the front, anything else is
        // appended. Example: with the list starting at 50, a batch starting at 60 is prepended and
        // one starting at 40 is appended. The cast at index 0 is valid because ads never sit
        // there, and this branch relies on a non-empty list and batch.
        if (isRefreshAction) {
            chapterArray.clear();
            chapterArray.addAll(chapters);
        } else {
            final double newNumber = chapters.get(0).getChapterNumber();
            final double prevNumber = ((MangaChapterEntity) chapterArray.get(0)).getChapterNumber();
            if (newNumber > prevNumber) {
                chapterArray.addAll(0, chapters);
            } else {
                chapterArray.addAll(chapters);
            }
        }

        // The ad is placed after the new chapters, so its position is computed on the updated
        // list.
        initAds();
        chaptersAdapter.notifyDataSetChanged();
    }

    private void logEvent(final int size) {
        final Bundle bundle = new Bundle();
        bundle.putString("activity_fragment_name7", "MangaActivity");
        bundle.putInt("chapters_amount", size);
        // Records how many chapters arrived in this batch.
        LogEventUtils.INSTANCE.logEvent(this, bundle, "7");
    }

    @Override
    public void onFavoriteBtnChange(final int textColorId, final int bgColorId) {
        // The presenter sends resource ids, which are resolved to colors here.
        final int textColor = ColorUtils.transforToColor(this, textColorId);
        btnFav.setTextColor(textColor);
        final int bgColor = ColorUtils.transforToColor(this, bgColorId);
        btnFav.setBackgroundColor(bgColor);
    }

    @Override
    public void onRequestChaptersStarted() {
        // The spinner shows and the chips are locked until onRequestChaptersFinished.
        srlChapters.setRefreshing(true);
        enableChips(false);
    }

    @Override
    public void onRequestChaptersFinished() {
        srlChapters.setRefreshing(false);
        enableChips(true);
    }

    @Override
    public void onErrorOccurred(final int msgId) {
        GeneralUtils.showToast(this, msgId);
    }

    @Override
    public void onDetailsRequest() {
        final MangaEntity manga = (MangaEntity) getIntent().getSerializableExtra(INTENT_MANGA);
        if (manga == null) {
            return;
        }

        final Intent intent = new Intent(this, DetailsMangaActivity.class);
        intent.putExtra(INTENT_MANGA, manga);
        startActivity(intent);
    }

    @Override
    public void onSubscribe() {
        registerToFirebaseTopic();
    }

    @Override
    public void onLastChapterSeenReceived(final Double lastRead) {
        // The presenter's last-read value starts the chip or dialog choice in requestChapters.
        requestChapters(lastRead);
    }

    private void registerToFirebaseTopic() {
        Log.d(TAG, "registering: ");
        // Subscribes the device to one topic shared by all mangas; the result is only logged.
        final Task<Void> subscribe = FirebaseMessaging.getInstance().subscribeToTopic("TOPIC_MANGA_UPDATES");
        subscribe.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "onComplete: ");
            } else {
                Log.d(TAG, "onFail: ");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mangaPresenter.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume hands the presenter the live list, ads included.
        mangaPresenter.onResumen(chapterArray);
    }

    @Override
    public void onClick(final View v) {
        mangaPresenter.onClick(v.getId());
    }

    private void setUpListeners() {
        btnFav.setOnClickListener(this);
        btnMore.setOnClickListener(this);

        srlChapters.setOnRefreshListener(() -> {
            // With an empty list, the checked chip's chapter is requested again, or the last
            // chip's when none is checked. Otherwise index 0, always a chapter since ads go at 1
            // or later, is the anchor, and the refresh flag makes onChaptersReceived replace the
            // list.
            if (chapterArray.size() == 0) {
                final String selectedChapter = getSelectedChapterFromChip(chipGroup.getCheckedChipId());
                mangaPresenter.onChipChapterSelected(selectedChapter);
            } else {
                final int lastChapterPos = 0;
                final MangaChapterEntity lastChapter = (MangaChapterEntity) chapterArray.get(lastChapterPos);
                final double lastChapterNumber = lastChapter.getChapterNumber();
                mangaPresenter.onNextChaptersRequested(lastChapterNumber, true);
            }
        });

        chipGroup.setOnCheckedChangeListener(this);

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float y = appBarLayout.getY();
                float totalScrollRange = appbar.getTotalScrollRange();
                // y runs from 0 when expanded to minus the scroll range when collapsed, so alpha
                // goes from 1 to 0. Example: range 400 and y -380 gives 0.05, under 0.1, so the
                // overlay is set to half opacity.
                float alpha = 1.f - 1.f * (y / totalScrollRange * -1);
                if (alpha < 0.1) {
                    ivAlpha.setAlpha(.5f);
                } else {
                    ivAlpha.setAlpha(0);
                }
                // The scroll range is read once, on the first offset change.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The title is set only when fully collapsed. isShow limits the reset to one per
                // expansion, and a blank space is used instead of an empty title.
                if (scrollRange + verticalOffset == 0) {
                    collapsing.setTitle(mangaTitle);
                    isShow = true;
                } else if (isShow) {
                    collapsing.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

}
