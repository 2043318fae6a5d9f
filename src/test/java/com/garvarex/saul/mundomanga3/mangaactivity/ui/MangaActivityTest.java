/*
 * Robolectric tests of MangaActivity for a manga "m1" whose chapters TestData seeds up to a given
 * last number. Each test opens the activity through open, which records the controller in started
 * so tearDown can close it. It then drives chips, scrolling, pull-to-refresh and buttons, flushing
 * work with TestData.idle. screen flattens the visible state into one string, so chapter groups,
 * ad rows and the checked chip compare at once. Data comes from TestData's stores and from the
 * Room database db, where favorites and pages seen are written directly.
 */
package com.garvarex.saul.mundomanga3.mangaactivity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.TestData;
import com.garvarex.saul.mundomanga3.database.AppDatabase;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaFavoriteEntity;
import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.garvarex.saul.mundomanga3.mangaactivity.detailsmangaactivity.DetailsMangaActivity;
import com.garvarex.saul.mundomanga3.readeracivity.ui.ReaderActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.firestore.Source;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MangaActivityTest {

    private static final String LAST_REACHED = "Ya estás en el último capítulo";
    private AppDatabase db;
    /**
     * A test that closes an activity itself removes it from this list first, so tearDown never
     * closes it twice.
     */
    private final List<ActivityController<MangaActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        TestData.reset();
        db = ((BaseApplication) RuntimeEnvironment.getApplication()).appDatabase;
        // Every test starts with chapters 1 to 25; some reseed with another last number.
        seed(25);
    }

    @After
    public void tearDown() {
        for (ActivityController<MangaActivity> c : started) close(c);
    }

    /** Leaving the screen (its presenter leaves the bus). */
    private static void close(ActivityController<MangaActivity> c) {
        c.pause().stop().destroy();
    }

    private static void seed(int last) {
        // last is the newest chapter, as the final chip, 25 or 26, in the assertions shows.
        TestData.manga("m1", "Mi Manga", "Manga", "En curso", 10, 1, true, 1, last, "Acción", "Comedia");
    }

    private static void uncache(int... chapters) {
        // Removing these keys from the "received" store leaves those chapters out of what the
        // activity finds cached.
        for (int n : chapters) TestData.store("received").remove("mangas/m1/chapters/" + n);
    }

    private static MangaEntity manga() {
        // The object is read from the server source and given its id by hand before it goes into
        // the intent.
        MangaEntity m = TestData.doc("mangas/m1").get(Source.SERVER).getResult().toObject(MangaEntity.class);
        m.setId("m1");
        return m;
    }

    private ActivityController<MangaActivity> open(MangaEntity m) {
        ActivityController<MangaActivity> c = Robolectric.buildActivity(MangaActivity.class,
                new Intent().putExtra(MangaActivity.INTENT_MANGA, m)).setup();
        started.add(c);
        TestData.idle();
        return c;
    }

    /** "chips | list": the checked chip starred, chapters by number, "ad" for an ad. */
    private static String screen(MangaActivity a) {
        // For example, "1 11 21 25* | 25 ad 24" means four chips with 25 checked, then rows 25, an
        // ad and 24. Only rows the RecyclerView has laid out appear, so the string grows as
        // scrolling loads more; rows lacking tvChapterNumber count as ads.
        StringBuilder sb = new StringBuilder();
        ChipGroup chips = a.findViewById(R.id.chipGroup);
        for (int i = 0; i < chips.getChildCount(); i++) {
            Chip chip = (Chip) chips.getChildAt(i);
            sb.append(chip.getText()).append(chip.isChecked() ? "* " : " ");
        }
        sb.append("|");
        RecyclerView rv = a.findViewById(R.id.rvChapters);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView number = rv.getChildAt(i).findViewById(R.id.tvChapterNumber);
            sb.append(' ').append(number == null ? "ad" : number.getText().toString().replace("Capítulo ", ""));
        }
        return sb.toString();
    }

    private static Chip pagesSeen(MangaActivity a, int row) {
        // row counts child views, ad rows included, so row 10 can be chapter 8 after one ad.
        return ((RecyclerView) a.findViewById(R.id.rvChapters)).getChildAt(row).findViewById(R.id.chipPagesSeen);
    }

    private static void tapChip(MangaActivity a, int i) {
        ((ChipGroup) a.findViewById(R.id.chipGroup)).getChildAt(i).performClick();
        TestData.idle();
    }

    private static void scrollToBottom(MangaActivity a) {
        ((NestedScrollView) a.findViewById(R.id.nested)).scrollTo(0, 100000);
        TestData.idle();
    }

    /** The url Glide was asked to load into the view. */
    private static Object glideUrl(ImageView view) throws Exception {
        // Glide keeps its request in this view tag, and the request's private field "model" holds
        // what was asked to load.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field f = request.getClass().getDeclaredField("model");
        f.setAccessible(true);
        return f.get(request);
    }

    @Test
    public void neverReadMangaShowsNewestGroupPagesAndOpensReader() throws Exception {
        // With the "received" store emptied nothing is cached, so every group comes from the
        // server.
        TestData.store("received").clear();
        MangaEntity m = manga();
        m.setFeaturedImageUrl("https://example.com/featured.jpg");
        MangaActivity a = open(m).get();
        assertEquals("Mi Manga", ((TextView) a.findViewById(R.id.tvFeaturedMangaHeader)).getText().toString());
        assertEquals("https://example.com/featured.jpg", glideUrl(a.findViewById(R.id.ivManga)));
        // With 25 chapters the chips start groups at 1, 11 and 21, and the last chip is 25. The
        // checked newest chip lists 25 down to 16 with an ad after the first row.
        assertEquals("1 11 21 25* | 25 ad 24 23 22 21 20 19 18 17 16", screen(a));
        assertEquals("0/3", pagesSeen(a, 0).getText().toString());

        scrollToBottom(a);
        // Reaching the bottom appends the next ten, 15 to 6, again with an ad after the first of
        // them.
        assertEquals("1 11 21 25* | 25 ad 24 23 22 21 20 19 18 17 16 15 ad 14 13 12 11 10 9 8 7 6", screen(a));
        // Pulling while the newest chapter is on top has nothing newer to load.
        TestData.pull(a.findViewById(R.id.srlChapters));
        assertEquals(LAST_REACHED, ShadowToast.getTextOfLatestToast());
        tapChip(a, 2);
        // Chip 21 lists only 25 to 21, while chip 11 lists 20 to 11 and opens on 20.
        assertEquals("1 11 21* 25 | 25 ad 24 23 22 21", screen(a));
        tapChip(a, 1);
        assertEquals("1 11* 21 25 | 20 ad 19 18 17 16 15 14 13 12 11", screen(a));

        Button fav = a.findViewById(R.id.btnFav);
        fav.performClick();
        // The first tap marks the favorite and subscribes to the updates topic; the second tap
        // unmarks it and logs no further subscribe.
        assertEquals(a.getColor(R.color.colorBlack), fav.getCurrentTextColor());
        assertEquals("subscribeToTopic: TOPIC_MANGA_UPDATES", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
        fav.performClick();
        assertEquals(a.getColor(R.color.colorWhiteFull), fav.getCurrentTextColor());
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseMessaging").size());

        ((RecyclerView) a.findViewById(R.id.rvChapters)).getChildAt(0).performClick();
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        MangaChapterEntity chapter = (MangaChapterEntity) reader.getSerializableExtra(ReaderActivity.INTENT_CHAPTER);
        // Row 0 of the chip-11 group is chapter 20, and the intent carries its manga id and type.
        assertEquals(20, chapter.getChapterNumber(), 0);
        assertEquals("m1", chapter.getMangaId());
        assertEquals("Manga", chapter.getMangaType());
        db.getPagesSeenDAO().insert(new ArrayList<>(Arrays.asList(new MangaChapterEntity("m1", 20, 3))));
        started.get(0).pause().resume(); // back from the reader, which saved the pages seen
        TestData.idle();
        // After the resume the chip shows the three pages written to db.
        assertEquals("3/3", pagesSeen(a, 0).getText().toString());
        close(started.remove(0));
        // After closing, the stored favorite flag is off, matching the second tap.
        assertEquals(false, db.getMangaFavoriteDAO().getMangaPreferencesWithId("m1").isFavorite());
    }

    @Test
    public void lastReadDialogContinuesOrJumpsToNewestAndRowKeepsLastRead() throws Exception {
        MangaFavoriteEntity saved = new MangaFavoriteEntity("m1");
        saved.setLastChapterRead(8);
        db.getMangaFavoriteDAO().insert(saved);
        db.getPagesSeenDAO().insert(new ArrayList<>(Arrays.asList(
                new MangaChapterEntity("m1", 8, 3), new MangaChapterEntity("m1", 9, 1))));
        // The last chapter read is 8, with 8 fully seen and 9 partly seen. Switching off the
        // favorites-advantage dialog leaves the last-read dialog as the latest one.
        new PreferenceUtils(RuntimeEnvironment.getApplication())
                .setBoolean(PreferenceUtils.SHOW_FAVORITE_MANGAS_ADVANTAGE_DLG, false);
        MangaActivity a = open(manga()).get();
        // No featured image is set here, so the manga's own seeded image url is loaded.
        assertEquals("https://example.com/m1.jpg", glideUrl(a.findViewById(R.id.ivManga)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Te quedaste en el capítulo 8. ¿Quieres seguir desde ahí?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
        // Continuing shows 17 down to 8 with no chip checked; row 10 is chapter 8 and row 9 is
        // chapter 9 because of the ad at row 1.
        assertEquals("1 11 21 25 | 17 ad 16 15 14 13 12 11 10 9 8", screen(a));
        assertEquals("3/3", pagesSeen(a, 10).getText().toString());
        // A fully seen chapter gets colorAccent, a partly seen one colorAccent2.
        assertEquals(a.getColor(R.color.colorAccent), pagesSeen(a, 10).getChipBackgroundColor().getDefaultColor());
        assertEquals("1/3", pagesSeen(a, 9).getText().toString());
        assertEquals(a.getColor(R.color.colorAccent2), pagesSeen(a, 9).getChipBackgroundColor().getDefaultColor());
        TestData.pull(a.findViewById(R.id.srlChapters));
        // Pulling adds the newer chapters above: without ads the numbers run unbroken from 25 to
        // 8, and the list now opens with 25, 24 and no ad between them.
        assertEquals("1 11 21 25 | 25 24 23 22 21 20 19 18 17 16 15 14 13 12 11 10 9 8", screen(a).replace(" ad", ""));
        assertTrue(screen(a).startsWith("1 11 21 25 | 25 24"));

        a.findViewById(R.id.btnFav).performClick();
        saved.setLastChapterRead(12); // the reader saves its progress meanwhile
        db.getMangaFavoriteDAO().update(saved);
        close(started.remove(0));
        // Closing stores the favorite without losing the last read the reader saved after the
        // activity loaded it: 12, not 8.
        MangaFavoriteEntity row = db.getMangaFavoriteDAO().getMangaPreferencesWithId("m1");
        assertTrue(row.isFavorite());
        assertEquals(12, row.getLastChapterRead(), 0);

        a = open(manga()).get();
        // Reopened, the button shows the favorite, and the negative answer on the last-read dialog
        // goes to the newest group.
        assertEquals(a.getColor(R.color.colorBlack), ((Button) a.findViewById(R.id.btnFav)).getCurrentTextColor());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestData.idle();
        assertEquals("1 11 21 25* | 25 ad 24 23 22 21 20 19 18 17 16", screen(a));
    }

    @Test
    public void cachedGroupsThatAreShortGappedOrBehindGoToTheServer() throws Exception {
        // Reseeding with 26 makes 26 the newest chapter in place of the 25 from setUp.
        seed(26);
        uncache(26, 15, 1, 2, 3, 4, 5); // the cache lacks the newest chapter, 15 and 1..5
        MangaActivity a = open(manga()).get();
        // The uncached newest chapter does not break the group: 26 to 17 still appear.
        assertEquals("1 11 21 26* | 26 ad 25 24 23 22 21 20 19 18 17", screen(a));
        tapChip(a, 1);
        assertEquals("1 11* 21 26 | 20 ad 19 18 17 16 15 14 13 12 11", screen(a));
        scrollToBottom(a);
        // The group from 1 to 10 appears in full although 1 to 5 were uncached.
        assertEquals("1 11* 21 26 | 20 ad 19 18 17 16 15 14 13 12 11 10 ad 9 8 7 6 5 4 3 2 1", screen(a));
        scrollToBottom(a);
        // The second scroll has nothing below chapter 1.
        assertEquals(LAST_REACHED, ShadowToast.getTextOfLatestToast());

        // groups read once from the server now come from the cache
        TestData.store("documents").keySet().removeIf(k -> k.startsWith("mangas/m1/chapters/"));
        tapChip(a, 3);
        assertEquals("1 11 21 26* | 26 ad 25 24 23 22 21 20 19 18 17", screen(a));
        tapChip(a, 0);
        assertEquals("1* 11 21 26 | 10 ad 9 8 7 6 5 4 3 2 1", screen(a));
    }

    @Test
    @Config(qualifiers = "w470dp-h200dp") // short enough for one chapter and its ad to scroll
    public void aSingleChapterFollowedByItsAdAsksForMoreAtTheBottom() {
        // Resets again so that seed(1) leaves one chapter only: one chip, one row and its ad.
        TestData.reset();
        seed(1);
        MangaActivity a = open(manga()).get();
        assertEquals("1* | 1 ad", screen(a));
        scrollToBottom(a);
        assertEquals(LAST_REACHED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proUserGetsNoAdAndOfflineRequestsSayNoInternet() throws Exception {
        // A pro user sees no ad rows.
        BaseApplication.isProUser = true;
        MangaActivity a = open(manga()).get();
        assertEquals("1 11 21 25* | 25 24 23 22 21 20 19 18 17 16", screen(a));

        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapChip(a, 0);
        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        scrollToBottom(a);
        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
        // Offline, the tap still checks chip 1 while the list keeps 25 to 16, and chip 21 stays
        // enabled.
        assertEquals("1* 11 21 25 | 25 24 23 22 21 20 19 18 17 16", screen(a));
        assertTrue(((ChipGroup) a.findViewById(R.id.chipGroup)).getChildAt(2).isEnabled());
    }

    @Test
    public void moreOpensDetailsWithTheMangasData() {
        MangaActivity a = open(manga()).get();
        a.findViewById(R.id.btnMore).performClick();
        // The details screen is built from the intent MangaActivity started.
        DetailsMangaActivity d = Robolectric.buildActivity(DetailsMangaActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        StringBuilder texts = new StringBuilder();
        for (int id : new int[]{R.id.tvTitle, R.id.tvOtherNamesVal, R.id.tvAutorVal, R.id.tvStatusVal, R.id.tvYearVal, R.id.tvSinopsisVal})
            texts.append(((TextView) d.findViewById(id)).getText()).append('|');
        ChipGroup genres = d.findViewById(R.id.chipGroup);
        for (int i = 0; i < genres.getChildCount(); i++)
            texts.append(((Chip) genres.getChildAt(i)).getText()).append('|');
        // Each text comes from the seeded manga, followed by the genres read from the chips.
        assertEquals("Mi Manga|Mi Manga (otro)|Autor m1|En curso|2020|Sinopsis de Mi Manga|Acción|Comedia|", texts.toString());

        MangaEntity noAuthor = manga();
        noAuthor.setAuthorsList(new ArrayList<>());
        // With an empty authors list the author field reads "N/D".
        d = Robolectric.buildActivity(DetailsMangaActivity.class, new Intent().putExtra("intent_manga", noAuthor)).setup().get();
        assertEquals("N/D", ((TextView) d.findViewById(R.id.tvAutorVal)).getText().toString());
    }
}
