package com.garvarex.saul.mundomanga3.readeracivity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.request.target.Target;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.ViewHolderNativeAd;
import com.garvarex.saul.mundomanga3.lib.entities.ChapterReaderEntity;
import com.garvarex.saul.mundomanga3.lib.utils.ImageUtils;
import com.startapp.sdk.ads.nativead.NativeAdDetails;

import java.util.ArrayList;

/**
 * One adapter behind both the vertical RecyclerView and the ViewPager2 of the reader. Items are
 * ChapterReaderEntity pages and NativeAdDetails ads. The view type is the item's layout, so after
 * setLayouts holders inflated from the other mode's layouts are never reused.
 */
public class RecyclerViewReader extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Pages are decoded at most this many times the screen width; high quality doubles it. The
     * height is left to the image's proportions, so tall webcomic pages keep their width.
     */
    private static final int WIDTH_FACTOR_NORMAL = 1;
    private static final int WIDTH_FACTOR_HIGH_QUALITY = 2;

    private ArrayList<Object> itemArray;
    private ReaderCallback readerCallback;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean highQuality;

    private int pageLayout = R.layout.card_view_reader;
    private int adLayout = R.layout.card_view_reader_native_ad;

    /**
     * Blocks repeated onLoadMore calls until setLoaded is called.
     */
    private boolean isLoading;
    /**
     * The item last reported as shown, so scrolling within it reports nothing again.
     */
    private Object shownItem;
    /**
     * Chapter of the page last shown; -1 until a page is shown.
     */
    private double currentChapter = -1;

    public RecyclerViewReader(ArrayList<Object> itemArray, ReaderCallback readerCallback) {
        this.itemArray = itemArray;
        this.readerCallback = readerCallback;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Takes effect on the next bind; the caller notifies the data change.
     */
    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    /**
     * Item layouts of the current read mode: the pager's or the vertical list's. Takes effect on the
     * next data change notification.
     */
    public void setLayouts(int pageLayout, int adLayout) {
        this.pageLayout = pageLayout;
        this.adLayout = adLayout;
    }

    /**
     * Must be called once a requested chapter has been added or its request has failed, or the
     * end of the list never asks for another one.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * The chapter number of the page shown now, or of the first page before any is reported.
     */
    public double getCurrentChapter() {
        if (currentChapter == -1) {
            for (Object item : itemArray) {
                if (item instanceof ChapterReaderEntity) {
                    return ((ChapterReaderEntity) item).getChapterNumber();
                }
            }
        }
        return currentChapter;
    }

    public void addOnScrollListener(RecyclerView recyclerView) {
        // The RecyclerView must use a LinearLayoutManager, or this cast throws.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                // The top item on screen is the one being read; at the bottom of the list, where
                // the last items can't reach the top, the lowest one counts instead.
                int shown = recyclerView.canScrollVertically(1)
                        ? linearLayoutManager.findFirstVisibleItemPosition() : lastVisible;
                onPositionShown(shown, lastVisible);
            }
        });
    }

    public void addOnScrollViewPagerListener(ViewPager2 viewPager) {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onPositionShown(position, position);
            }
        });
    }

    /**
     * position is the item shown; lastVisiblePosition the lowest item on screen, which asks for the
     * next chapter once it is the last item.
     */
    private void onPositionShown(int position, int lastVisiblePosition) {
        if (position < 0 || position >= itemArray.size()) {
            return;
        }
        Object item = itemArray.get(position);
        if (item != shownItem) {
            shownItem = item;
            if (item instanceof ChapterReaderEntity) {
                onPageShown((ChapterReaderEntity) item);
            } else {
                // The banner steps aside while an ad page is on screen.
                readerCallback.showAd(false);
            }
        }

        if (!isLoading && lastVisiblePosition == itemArray.size() - 1) {
            ChapterReaderEntity lastPage = getLastPage();
            if (lastPage != null) {
                // Set before the call, so a reply that arrives at once can clear it.
                isLoading = true;
                if (onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore(lastPage);
                }
            }
        }
    }

    private void onPageShown(ChapterReaderEntity page) {
        readerCallback.showAd(true);
        readerCallback.onSelectedPageChange(page);
        if (page.getChapterNumber() != currentChapter) {
            currentChapter = page.getChapterNumber();
            readerCallback.onTitleChange(currentChapter);
        }
        // The inverse of ReaderActivity's seek bar mapping: the first page is 0 %, the last 100 %.
        int total = page.getTotalIamges();
        int percent = total > 1 ? (page.getPos() - 1) * 100 / (total - 1) : 100;
        readerCallback.onProgressChange(percent);
        readerCallback.onProgressPagesChange(page.getPos(), total);
    }

    private ChapterReaderEntity getLastPage() {
        for (int i = itemArray.size() - 1; i >= 0; i--) {
            if (itemArray.get(i) instanceof ChapterReaderEntity) {
                return (ChapterReaderEntity) itemArray.get(i);
            }
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == adLayout) {
            return ViewHolderNativeAd.Companion.from(parent, viewType);
        }
        View itemLayout = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ViewHolderPage(itemLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = itemArray.get(position);
        if (item instanceof ChapterReaderEntity) {
            ((ViewHolderPage) holder).bind((ChapterReaderEntity) item);
        } else {
            ((ViewHolderNativeAd) holder).bind((NativeAdDetails) item);
        }
    }

    @Override
    public int getItemCount() {
        return itemArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a page is treated as an ad and must be a NativeAdDetails.
        if (itemArray.get(position) instanceof ChapterReaderEntity) {
            return pageLayout;
        }
        return adLayout;
    }

    // Page holder.
    public class ViewHolderPage extends RecyclerView.ViewHolder {

        private ImageView ivPage;

        public ViewHolderPage(View itemView) {
            super(itemView);
            ivPage = itemView.findViewById(R.id.ivPage);
            itemView.setOnClickListener(v -> readerCallback.onClickImage());
        }

        void bind(ChapterReaderEntity page) {
            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int width = screenWidth * (highQuality ? WIDTH_FACTOR_HIGH_QUALITY : WIDTH_FACTOR_NORMAL);
            ImageUtils.useGlideLarge(ivPage, page.getImageUrl(), width, Target.SIZE_ORIGINAL);
        }
    }

    public interface ReaderCallback {
        void onClickImage();

        void onTitleChange(double currentChapter);

        void onProgressChange(int percent);

        void onProgressPagesChange(int pageShown, int totalPages);

        void onSelectedPageChange(ChapterReaderEntity page);

        void showAd(boolean toShow);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(ChapterReaderEntity lastPage);
    }
}
