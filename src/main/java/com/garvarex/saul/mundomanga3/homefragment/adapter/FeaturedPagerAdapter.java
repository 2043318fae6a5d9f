/*
 * Supplies the pages of the featured-manga pager. Each page is an inflated card showing the
 * manga's featured image, title and last chapter number, and tapping it opens MangaActivity with
 * that manga. The page view itself is the key object ViewPager tracks: instantiateItem adds and
 * returns it, isViewFromObject compares against it, and destroyItem removes it.
 */
package com.garvarex.saul.mundomanga3.homefragment.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.MyConverter;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.utils.ImageUtils;
import com.garvarex.saul.mundomanga3.mangaactivity.ui.MangaActivity;

import java.util.ArrayList;

public class FeaturedPagerAdapter extends PagerAdapter {

    private ArrayList<MangaEntity> mangaArray;

    public FeaturedPagerAdapter(ArrayList<MangaEntity> mangaArray) {
        this.mangaArray = mangaArray;
    }

    @Override
    public int getCount() {
        return mangaArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on notifyDataSetChanged, so a list refilled in place with as many
        // items (the real list replacing FakeData's) is shown.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Not attached here; the explicit addView below puts it in the container.
        View pager_item = LayoutInflater.from(container.getContext()).inflate(R.layout.card_view_featured_manga, container, false);

        ImageView ivManga = pager_item.findViewById(R.id.ivFeaturedManga);
        TextView tvTitle = pager_item.findViewById(R.id.tvTitle);
        TextView tvChapterNumber = pager_item.findViewById(R.id.tvChaptersNumber);

        // Uses the featured image URL, not the cover that the grid cards use.
        ImageUtils.useGlideCenter(ivManga, mangaArray.get(position).getFeaturedImageUrl());
        tvTitle.setText(mangaArray.get(position).getTitle());

        String lastChapterNumber = container.getContext().getString(R.string.card_chapter_number, MyConverter.doubleToStringNoZeroDecimals(mangaArray.get(position).getLastChapterNumber()));
        tvChapterNumber.setText(lastChapterNumber);

        // The listener captures the position the page was built for. Rebuilding pages on every
        // data change keeps that index in step with the list.
        pager_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(position < 0) {
                    return;
                }

                Intent openMangaActivity = new Intent(view.getContext(), MangaActivity.class);
                openMangaActivity.putExtra("intent_manga", mangaArray.get(position));
                view.getContext().startActivity(openMangaActivity);
            }
        });

        container.addView(pager_item, 0);

        return pager_item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so the cast holds for every page
        // this adapter creates.
        container.removeView((View) object);
    }
}
