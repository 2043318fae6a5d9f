/*
 * Adapter for a mixed list in which each MangaChapterEntity is shown as a chapter card and every
 * other element as a native ad. getItemViewType picks the kind by checking the element's class,
 * and onCreateViewHolder and onBindViewHolder follow that choice. The adapter keeps the list it is
 * given, so later changes to that list show up on the next bind. When a chapter card is tapped, it
 * opens ReaderActivity with that chapter. Call setMangaType before any tap, or the chapter is sent
 * with a null type.
 */
package com.garvarex.saul.mundomanga3.mangaactivity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.MyConverter;
import com.garvarex.saul.mundomanga3.lib.ViewHolderNativeAd;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.utils.ImageUtils;
import com.garvarex.saul.mundomanga3.readeracivity.ui.ReaderActivity;
import com.startapp.sdk.ads.nativead.NativeAdDetails;

import java.util.ArrayList;

public class RecyclerViewChapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Object> chapterArray;
    private String mangaType;
    /**
     * Any element that is not a MangaChapterEntity is treated as an ad, so such elements must be
     * NativeAdDetails, because that is what onBindViewHolder casts them to.
     */
    private final int LAYOUT_TYPE_AD = 0;
    private final int LAYOUT_TYPE_CHAPTER = 1;

    public RecyclerViewChapter(ArrayList<Object> chapterArray) {
        this.chapterArray = chapterArray;
    }

    public void setMangaType(String mangaType) {
        this.mangaType = mangaType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type other than the ad type gets the chapter card layout.
        if(viewType != LAYOUT_TYPE_AD){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_chapter, parent, false);
            return new ViewHolderChapter(view);
        }

        return ViewHolderNativeAd.Companion.from(parent, R.layout.card_view_native_ad_chapters);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the element itself, so the cast below matches the
        // holder that onCreateViewHolder made for this position.
        int viewType = getItemViewType(position);
        if(viewType == LAYOUT_TYPE_CHAPTER){
            ((ViewHolderChapter)holder).bind((MangaChapterEntity) chapterArray.get(position));
        }else{
            ((ViewHolderNativeAd)holder).bind((NativeAdDetails) chapterArray.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(chapterArray.get(position) instanceof MangaChapterEntity){
            return LAYOUT_TYPE_CHAPTER;
        }else{
            return LAYOUT_TYPE_AD;
        }
    }

    @Override
    public int getItemCount() {
        return chapterArray.size();
    }

    class ViewHolderChapter extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivCover;
        private TextView tvChapterNumber, tvPubDate, tvChapterName;
        private Chip chipPagesSeen;

        private ViewHolderChapter(@NonNull View itemView) {
            super(itemView);

            ivCover = itemView.findViewById(R.id.ivCover);
            tvChapterNumber = itemView.findViewById(R.id.tvChapterNumber);
            tvPubDate = itemView.findViewById(R.id.tvPubDate);
            tvChapterName = itemView.findViewById(R.id.tvChapterName);
            chipPagesSeen = itemView.findViewById(R.id.chipPagesSeen);
            chipPagesSeen.setEnabled(true);

            itemView.setOnClickListener(this);
        }

        public void bind(MangaChapterEntity item){
            Context context = itemView.getContext();
            tvChapterName.setText(item.getChapterName(context));
            tvPubDate.setText(item.getPubDate());
            tvChapterNumber.setText(context.getString(R.string.card_chapter_number, MyConverter.doubleToStringNoZeroDecimals(item.getChapterNumber())));

            // use the middle page as the chapter cover
            int pos = item.getImagesUrlList().size()/2;
            // Integer division picks the middle page: 5 pages gives index 2, and 4 pages also
            // gives index 2. The chapter must have at least one image URL, or get(0) on an empty
            // list throws.
            ImageUtils.useGlideCenter(ivCover, item.getImagesUrlList().get(pos));
            chipPagesSeen.setText(context.getString(R.string.chip_pages_seen, item.getPagesSeen(), item.getImagesUrlList().size()));
            // The chip reads seen/total pages. It gets the accent colour only when every page has
            // been seen: 12 of 12 takes colorAccent, while 11 of 12 takes colorAccent2.
            if(item.getPagesSeen() == item.getImagesUrlList().size()){
                chipPagesSeen.setChipBackgroundColorResource(R.color.colorAccent);
            }else{
                chipPagesSeen.setChipBackgroundColorResource(R.color.colorAccent2);
            }
        }

        @Override
        public void onClick(View view) {
            // RecyclerView returns NO_POSITION while this holder is being removed or the data
            // changes before layout, and using it would call get(-1).
            if(getAdapterPosition() == RecyclerView.NO_POSITION){
                return;
            }
            Context context = view.getContext();
            Intent intent = new Intent(context, ReaderActivity.class);
            MangaChapterEntity chapter = (MangaChapterEntity) chapterArray.get(getAdapterPosition());
            // This sets the type on the shared list element itself, before that element goes into
            // the intent extra read by ReaderActivity.
            chapter.setMangaType(mangaType);
            intent.putExtra("intent_chapter", chapter);
            context.startActivity(intent);
        }
    }
}
