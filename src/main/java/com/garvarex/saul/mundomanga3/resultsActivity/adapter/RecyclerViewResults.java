/*
 * Adapter over a mixed list of MangaEntity and native ad objects that picks the card layout for
 * each item by its runtime type. addOnScrollListener asks onLoadMoreListener for more items once
 * the last visible row gets near the end of the list. isLoading then blocks further requests until
 * the caller calls setLoaded after the new page has been added.
 */
package com.garvarex.saul.mundomanga3.resultsActivity.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.ViewHolderNativeAd;
import com.garvarex.saul.mundomanga3.lib.ViewHolderResults;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.startapp.sdk.ads.nativead.NativeAdDetails;

import java.util.ArrayList;

public class RecyclerViewResults extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder.
     */
    private final int LAYOUT_TYPE_AD = 0;
    private final int LAYOUT_TYPE_MANGA = 1;
    /**
     * The caller's list is held by reference, and every count, type and bind reads it directly.
     */
    private ArrayList<Object> mangaArray;
    private ViewHolderResults.ClickListener clickListener;

    /**
     * How close to the end a load is triggered: with 20 items and threshold 1, last visible
     * position 19 triggers because 20 <= 19 + 1, but position 18 does not.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;

    private OnLoadMoreListener onLoadMoreListener;

    public RecyclerViewResults(ArrayList<Object> mangaArray, ViewHolderResults.ClickListener clickListener) {
        this.mangaArray = mangaArray;
        this.clickListener = clickListener;
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void addOnScrollListener(RecyclerView recyclerView) {

        // Read once here, so the RecyclerView must already have a LinearLayoutManager set; any
        // other manager type fails this cast.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // Set even without a listener, so scrolling triggers nothing until setLoaded,
                    // and before the call, so a setLoaded made within it holds.
                    isLoading = true;
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == LAYOUT_TYPE_AD)
            return ViewHolderNativeAd.Companion.from(parent, R.layout.card_view_native_ad_results);
        else
            return ViewHolderResults.Companion.from(parent, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Any item that is not a MangaEntity is treated as an ad and cast to NativeAdDetails, so
        // the list must hold only these two types.
        if (getItemViewType(position) == LAYOUT_TYPE_MANGA) {
            ViewHolderResults viewHolder = (ViewHolderResults) holder;
            MangaEntity mangaObject = (MangaEntity) mangaArray.get(position);
            viewHolder.bind(mangaObject);
        } else {
            ViewHolderNativeAd viewHolderNativeAd = (ViewHolderNativeAd) holder;
            NativeAdDetails adDetails = (NativeAdDetails) mangaArray.get(position);
            viewHolderNativeAd.bind(adDetails);
        }

    }

    @Override
    public int getItemCount() {
        return mangaArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mangaArray.get(position) instanceof MangaEntity) {
            return LAYOUT_TYPE_MANGA;
        }
        return LAYOUT_TYPE_AD;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
