/*
 * Binds a list of mangas into grid cards with cover, title, last chapter number and a "new" label,
 * and opens MangaActivity for the tapped manga. The Context given to the constructor is used both
 * to format the chapter string while binding and to start the activity on a click. The inner
 * holder reads the adapter's list by its current position, so a tap acts on whatever manga sits at
 * that spot at that moment.
 */
package com.garvarex.saul.mundomanga3.homefragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.MyConverter;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.utils.ImageUtils;
import com.garvarex.saul.mundomanga3.lib.utils.TimeUtils;
import com.garvarex.saul.mundomanga3.mangaactivity.ui.MangaActivity;

import java.util.ArrayList;

public class RecyclerViewManga extends RecyclerView.Adapter<RecyclerViewManga.ViewHolderManga> {

    /**
     * Kept by reference, so the adapter must be notified after the caller changes it.
     */
    private ArrayList<MangaEntity> mangaArray;
    private Context context;

    public RecyclerViewManga(Context context, ArrayList<MangaEntity> mangaArray) {
        this.mangaArray = mangaArray;
        this.context = context;
    }

    @Override
    public ViewHolderManga onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_manga_grid, parent, false);
        return new ViewHolderManga(itemLayout);
    }

    @Override
    public void onBindViewHolder(ViewHolderManga holder, int position) {

        // Read once and reused for every field of this card.
        final MangaEntity manga = mangaArray.get(position);

        ImageUtils.useGlideCenter(holder.ivManga, manga.getCoverUrl());
        String chapterNumber = context.getString(R.string.card_chapter_number, MyConverter.doubleToStringNoZeroDecimals(manga.getLastChapterNumber()));
        holder.tvChapterNumber.setText(chapterNumber);
        holder.tvTitle.setText(manga.getTitle());
        // Whether the label shows depends only on the manga's last-updated time, as judged by
        // TimeUtils.
        boolean isNewChapter = TimeUtils.isANewChapter(manga.getLastUpdatedLong());
        if (isNewChapter == false) {
            // GONE rather than INVISIBLE, so the hidden label leaves no empty space in the card.
            holder.tvNew.setVisibility(View.GONE);
        }
        else {
            // Recycled holders may have the label hidden from a previous item.
            holder.tvNew.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mangaArray.size();
    }

    // Holder.
    public class ViewHolderManga extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivManga;
        private TextView tvChapterNumber;
        private TextView tvTitle;
        private TextView tvNew;

        public ViewHolderManga(View itemView) {
            super(itemView);
            ivManga = itemView.findViewById(R.id.ivManga);
            tvChapterNumber = itemView.findViewById(R.id.tvChaptersNumber);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvNew = itemView.findViewById(R.id.tvNew);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if(getAdapterPosition() < 0) {
                // This item has already been deleted.
                return;
            }

            Intent openMangaActivity = new Intent(context, MangaActivity.class);
            // Same "intent_manga" key the featured pager uses, so MangaActivity receives a
            // MangaEntity from either screen.
            openMangaActivity.putExtra("intent_manga", mangaArray.get(getAdapterPosition()));
            context.startActivity(openMangaActivity);
        }
    }
}
