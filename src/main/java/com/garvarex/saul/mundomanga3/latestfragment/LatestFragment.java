/*
 * Shows the latest updated mangas as a vertical list split by day headers, reusing the search
 * presenter through its SearchView callbacks. onCreateView binds the views, creates the presenter,
 * builds the adapter over itemArray, adds the refresh listener and requests latest mangas with
 * false, while a refresh passes true. Each received list is rebuilt into a mix of header strings
 * and MangaEntity rows. Tapping a manga opens MangaActivity with it as the intent_manga extra. The
 * presenter's lifecycle calls follow the fragment's onResume, onPause and onDestroyView.
 */
package com.garvarex.saul.mundomanga3.latestfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.latestfragment.adapter.RecyclerViewLatest;
import com.garvarex.saul.mundomanga3.lib.FakeData;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.utils.InternetUtils;
import com.garvarex.saul.mundomanga3.lib.utils.LogEventUtils;
import com.garvarex.saul.mundomanga3.lib.utils.TimeUtils;
import com.garvarex.saul.mundomanga3.mangaactivity.ui.MangaActivity;
import com.garvarex.saul.mundomanga3.resultsActivity.SearchPresenter;
import com.garvarex.saul.mundomanga3.resultsActivity.SearchPresenterI;
import com.garvarex.saul.mundomanga3.resultsActivity.ui.SearchView;

import java.util.ArrayList;
import java.util.Calendar;

public class LatestFragment extends Fragment implements SearchView {

    private SearchPresenterI searchPresenter;
    private RecyclerView rvLatest;
    /**
     * Mixes header strings and MangaEntity items in display order. It is the same list the adapter
     * renders, so it is only ever refilled in place.
     */
    private ArrayList<Object> itemArray;
    private RecyclerViewLatest latestAdapter;
    private SwipeRefreshLayout srlLatest;
    private TextView tvError;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_latest, container, false);

        initViews(root);
        initPresenter();
        setUpRecycler();
        setListeners();
        initRequest();

        return root;
    }

    private void setListeners() {
        srlLatest.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refetches only when the list is empty. Otherwise it just dismisses the
                // spinner.
                if (itemArray.size() > 0) {
                    srlLatest.setRefreshing(false);
                } else {
                    searchPresenter.onSearchLatestMangas(true);
                }
            }
        });
    }

    private void setUpRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        rvLatest.setHasFixedSize(true);
        rvLatest.setLayoutManager(layoutManager);

        itemArray = new ArrayList<>();
        latestAdapter = new RecyclerViewLatest(itemArray, latestManga -> {
            Intent intent = new Intent(getContext(), MangaActivity.class);
            intent.putExtra("intent_manga", latestManga);
            startActivity(intent);
        });

        rvLatest.setAdapter(latestAdapter);
    }

    private void initRequest() {
        searchPresenter.onSearchLatestMangas(false);
    }

    private void initPresenter() {
        searchPresenter = new SearchPresenter(this, new InternetUtils(getContext()));
        searchPresenter.onCreate();
    }

    private void initViews(View rootView) {
        rvLatest = rootView.findViewById(R.id.rvLatest);
        srlLatest = rootView.findViewById(R.id.srlLatest);
        tvError = rootView.findViewById(R.id.tvError);
    }

    @Override
    public void onMangaListReceived(ArrayList<MangaEntity> mangaArray) {
        // The grouped list is built first. When showContent is false it is thrown away and
        // replaced by FakeData's popular list, which gets no day headers.
        createItemsArray(mangaArray);

        if (!BaseApplication.showContent){
            itemArray.clear();
            itemArray.addAll(FakeData.INSTANCE.getFakePopularData());
        }

        latestAdapter.notifyDataSetChanged();
        // Logs event "3" after every delivered list, not just the first.
        logEvent();
    }

    // Groups the mangas under a day header whenever the update day changes
    private void createItemsArray(ArrayList<MangaEntity> mangaArray) {
        // Starts from empty, so repeated deliveries never append to old rows.
        itemArray.clear();

        long currentTime = TimeUtils.currentTime();

        Calendar calendar = Calendar.getInstance();

        int currentDay = TimeUtils.getDay(calendar, currentTime);
        // Yesterday's date.
        int previousDay = TimeUtils.getDay(calendar, currentTime - DateUtils.DAY_IN_MILLIS);
        int mangaDay;
        // -1 means no header yet. A date is never -1, so the first entity always gets a header.
        int day = -1;
        for (MangaEntity entity : mangaArray) {
            // The timestamp is multiplied by 1000L to convert seconds to milliseconds, and the
            // long literal keeps the product in long arithmetic. For example, 1,700,000,000
            // seconds becomes 1,700,000,000,000 ms.
            mangaDay = TimeUtils.getDay(calendar, (entity.getLastUpdatedLong() * 1000L));

            if (day == -1) {
                itemArray.add(getDayName(calendar, currentDay, previousDay, mangaDay));
                itemArray.add(entity);

            } else if (day == mangaDay) {
                itemArray.add(entity);
            } else {
                itemArray.add(getDayName(calendar, currentDay, previousDay, mangaDay));
                itemArray.add(entity);
            }

            // Remembers this entity's day so the next iteration can compare against it.
            day = mangaDay;
        }
    }

    private void logEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("activity_fragment_name3",getClass().getSimpleName());
        LogEventUtils.INSTANCE.logEvent(getActivity(),bundle,"3");
    }

    /**
     * Today and yesterday are matched by the day values. Any other day reads DAY_OF_WEEK from the
     * shared calendar rather than from mangaDay. At both call sites the most recent getDay call
     * was made with the manga's timestamp.
     */
    private String getDayName(Calendar calendar, int currentDay, int previousDay, int mangaDay) {
        if (mangaDay == currentDay) {
            return getString(R.string.latest_date_today);
        } else if (mangaDay == previousDay) {
            return getString(R.string.latest_date_yesterday);
        } else {
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            switch (day) {
                case Calendar.SUNDAY:
                    return getString(R.string.latest_date_sunday);
                case Calendar.MONDAY:
                    return getString(R.string.latest_date_monday);
                case Calendar.TUESDAY:
                    return getString(R.string.latest_date_tuesday);
                case Calendar.WEDNESDAY:
                    return getString(R.string.latest_date_wednesday);
                case Calendar.THURSDAY:
                    return getString(R.string.latest_date_thursday);
                case Calendar.FRIDAY:
                    return getString(R.string.latest_date_friday);
                // Catches Saturday and any value not matched above.
                default:
                    return getString(R.string.latest_date_saturday);
            }
        }
    }

    @Override
    public void onMangaRequestStarted() {
        srlLatest.setRefreshing(true);
        // A new request hides any earlier error text.
        tvError.setVisibility(View.GONE);
    }

    @Override
    public void onMangaRequestFinished() {
        srlLatest.setRefreshing(false);
        tvError.setVisibility(View.GONE);
    }

    @Override
    public void onError(int errorMessage) {
        tvError.setVisibility(View.VISIBLE);
        // errorMessage is a string resource id, so setText(int) resolves it to text.
        tvError.setText(errorMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is handed this view again on each resume and is paired with onPause below.
        searchPresenter.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        searchPresenter.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is destroyed after super.onDestroyView has run.
        searchPresenter.onDestroy();
    }
}
