/*
 * Binds a list of genres into grid cards that show each genre's name and image, and opens the
 * results screen for a genre when its card is tapped. The adapter keeps the list it was given.
 * Each holder is an inner class, so at click time it reads that same list by its current adapter
 * position and passes that genre's name to ResultsActivity under the "genre" extra.
 */
package com.garvarex.saul.mundomanga3.genresfragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.entities.GenreEntity;
import com.garvarex.saul.mundomanga3.lib.utils.ImageUtils;
import com.garvarex.saul.mundomanga3.resultsActivity.ui.ResultsActivity;

import java.util.ArrayList;

public class RecyclerViewGenres extends RecyclerView.Adapter<RecyclerViewGenres.ViewHolderGenres> {

    /**
     * Held by reference, not copied, so after the caller changes it, this adapter must be notified
     * before the grid shows the change.
     */
    private ArrayList<GenreEntity> genresArray;

    public RecyclerViewGenres(ArrayList<GenreEntity> genresArray) {
        this.genresArray = genresArray;
    }

    @Override
    public ViewHolderGenres onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only so the card's layout params resolve. attachToRoot stays false
        // because RecyclerView attaches the view itself.
        View itemLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_genre_grid, parent, false);
        return new ViewHolderGenres(itemLayout);
    }

    @Override
    public void onBindViewHolder(ViewHolderGenres holder, int position) {
        holder.tvTitle.setText(genresArray.get(position).getGenreName());
        ImageUtils.useGlideCenter(holder.ivManga, genresArray.get(position).getGenreImgUrl());
    }

    @Override
    public int getItemCount() {
        return genresArray.size();
    }

    // Holder.
    public class ViewHolderGenres extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivManga;
        private TextView tvTitle;

        public ViewHolderGenres(View itemView) {
            super(itemView);
            ivManga = itemView.findViewById(R.id.ivManga);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            // The holder is its own click listener, so a recycled holder finds its genre from its
            // position at click time, not at bind time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // NO_POSITION is returned when the item was removed or the data
            // changed before the next layout; indexing the list with it would throw.
            if(getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            Context context = view.getContext();
            Intent openResultsActivityByGenre = new Intent(context, ResultsActivity.class);
            openResultsActivityByGenre.putExtra("genre", genresArray.get(getAdapterPosition()).getGenreName());
            context.startActivity(openResultsActivityByGenre);
        }
    }
}
