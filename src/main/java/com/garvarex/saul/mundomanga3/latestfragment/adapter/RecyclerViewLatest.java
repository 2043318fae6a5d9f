/*
 * Shows a mixed list of day-header strings and manga entries in a RecyclerView. getItemViewType
 * picks the row type from each item's class. onCreateViewHolder then inflates a header holder or
 * builds a ViewHolderResults for that type, and onBindViewHolder casts both holder and item by the
 * same type. The list is kept by reference, not copied, so its owner must notify the adapter after
 * changing it.
 */
package com.garvarex.saul.mundomanga3.latestfragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.ViewHolderResults;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;

import java.util.ArrayList;

/**
 * Shows the latest mangas under day headers. Each item's class decides its row: a String is a day
 * header, a MangaEntity a manga row.
 */
public class RecyclerViewLatest extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view type ids; getItemViewType only ever returns one of these.
     */
    private final int LAYOUT_TYPE_HEADER = 0;
    private final int LAYOUT_TYPE_MANGA = 1;
    private ArrayList<Object> itemArray;
    private ViewHolderResults.ClickListener clickListener;

    public RecyclerViewLatest(ArrayList<Object> itemArray, ViewHolderResults.ClickListener clickListener) {
        this.itemArray = itemArray;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LAYOUT_TYPE_HEADER) {
            View itemLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_view_latest_header, parent, false);
            return new ViewHolderHeader(itemLayout);
        }
        // Every type other than header becomes a manga row that reports clicks to clickListener.
        return ViewHolderResults.Companion.from(parent, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any item that is not a MangaEntity is treated as a header and must be a String, or the
        // cast throws ClassCastException.
        if (getItemViewType(position) == LAYOUT_TYPE_MANGA) {
            ((ViewHolderResults) holder).bind((MangaEntity) itemArray.get(position));
        } else {
            ((ViewHolderHeader) holder).tvHeader.setText((String) itemArray.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return itemArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a MangaEntity counts as a manga row; every other item falls through to header.
        if (itemArray.get(position) instanceof MangaEntity) {
            return LAYOUT_TYPE_MANGA;
        }
        return LAYOUT_TYPE_HEADER;
    }

    // Day header holder.
    static class ViewHolderHeader extends RecyclerView.ViewHolder {

        private TextView tvHeader;

        ViewHolderHeader(View itemView) {
            super(itemView);
            // Looked up once per holder and reused on every bind.
            tvHeader = itemView.findViewById(R.id.tvHeader);
        }
    }
}
