/*
 * Fills one card of a manga search-results RecyclerView from a MangaEntity and reports taps on it.
 * The factory inflates the card layout without attaching it to the parent. bind then writes the
 * title, synopsis, chapter number, new badge, cover and up to five genre chips. Each optional view
 * is shown or hidden on every bind, so a recycled holder keeps nothing from its previous row.
 */
package com.garvarex.saul.mundomanga3.lib

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.garvarex.saul.mundomanga3.R
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity
import com.garvarex.saul.mundomanga3.lib.utils.ImageUtils
import com.garvarex.saul.mundomanga3.lib.utils.TimeUtils

class ViewHolderResults private constructor(parent: ViewGroup, private val listener: ClickListener):
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.card_view_manga_results, parent, false)) {

    interface ClickListener {
        fun onItemClicked(manga: MangaEntity)
    }

    fun bind(manga: MangaEntity) {
        val context = itemView.findViewById<TextView>(R.id.tvChapterNumber).context

        itemView.findViewById<TextView>(R.id.tvTitle).text = manga.title
        itemView.findViewById<TextView>(R.id.tvSinopsis).text = manga.sinopsis
        itemView.findViewById<TextView>(R.id.tvChapterNumber).text =
            context.getString(R.string.card_chapter_number,
                MyConverter.doubleToStringNoZeroDecimals(manga.lastChapterNumber))

        // The badge is set in both branches on every bind, because a recycled card could still be
        // showing it for an earlier manga.
        if (!TimeUtils.isANewChapter(manga.lastUpdatedLong)) {
            hide(itemView.findViewById(R.id.tvNew))
        } else {
            show(itemView.findViewById(R.id.tvNew))
        }
        ImageUtils.useGlideCenter(itemView.findViewById<ImageView>(R.id.ivCover), manga.coverUrl)
        // Genre i fills chip i+1 only when the list holds more than i entries; with two genres,
        // chip1 and chip2 show and chip3 to chip5 are hidden, and genres after the fifth are never
        // shown.
        if (manga.genresList.size > 0) {
            itemView.findViewById<Chip>(R.id.chip1).text = manga.genresList[0]
            show(itemView.findViewById(R.id.chip1))
        } else {
            hide(itemView.findViewById(R.id.chip1))
        }
        if (manga.genresList.size > 1) {
            itemView.findViewById<Chip>(R.id.chip2).text = manga.genresList[1]
            show(itemView.findViewById(R.id.chip2))
        } else {
            hide(itemView.findViewById(R.id.chip2))
        }
        if (manga.genresList.size > 2) {
            itemView.findViewById<Chip>(R.id.chip3).text = manga.genresList[2]
            show(itemView.findViewById(R.id.chip3))
        } else {
            hide(itemView.findViewById(R.id.chip3))
        }
        if (manga.genresList.size > 3) {
            itemView.findViewById<Chip>(R.id.chip4).text = manga.genresList[3]
            show(itemView.findViewById(R.id.chip4))
        } else {
            hide(itemView.findViewById(R.id.chip4))
        }
        if (manga.genresList.size > 4) {
            itemView.findViewById<Chip>(R.id.chip5).text = manga.genresList[4]
            show(itemView.findViewById(R.id.chip5))
        } else {
            hide(itemView.findViewById(R.id.chip5))
        }

        // The click listener is replaced on every bind, so a tap reports the manga shown now, not
        // one from an earlier use of this holder.
        itemView.setOnClickListener { listener.onItemClicked(manga) }
    }

    private fun hide(view: View) {
        view.visibility = View.GONE
    }

    private fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    companion object {
        /**
         * The constructor is private, so holders can only be made through this factory.
         */
        fun from(parent: ViewGroup, listener: ClickListener): ViewHolderResults {
            return ViewHolderResults(parent, listener)
        }
    }
}
