/*
 * Drives ReaderActivity through Robolectric, on a 360x640dp xhdpi screen. It covers opening a
 * chapter from MangaActivity's list, the horizontal pager with its ad pages, next-chapter loading
 * and the controls and banner toggle. It also covers read-mode settings and the quality dialog,
 * the hourly interstitial and pro users, an offline retry, and a start from a notification. Each
 * helper that acts on the UI then runs TestData.idle() or advances the main looper, so the asserts
 * see settled state. The asserts read the "preferences" file for read_mode,
 * show_high_quality_images and last_time_an_ad_was_shown, and read the database for pages seen.
 */
package com.garvarex.saul.mundomanga3.readeracivity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garvarex.saul.mundomanga3.BaseApplication;
import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.TestData;
import com.garvarex.saul.mundomanga3.database.AppDatabase;
import com.garvarex.saul.mundomanga3.lib.entities.MangaChapterEntity;
import com.garvarex.saul.mundomanga3.lib.entities.MangaEntity;
import com.garvarex.saul.mundomanga3.mangaactivity.ui.MangaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderActivityTest {

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE. The tests read and seed the reader's stored settings and the
     * ad timestamp through this file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("preferences", 0);

    @Before
    public void setUp() {
        TestData.reset();
        // Seeds manga m1, which the chapter list and the next-chapter loads in these tests read
        // from.
        TestData.manga("m1", "Uno", "Manga", "En curso", 5, 1, false, 1, 3, "Acción");
    }

    /** The system's part of up, which Robolectric leaves out: it finishes the activity; the up intent is kept. */
    @Implements(Activity.class)
    public static class UpShadow extends ShadowActivity {
        /**
         * Static, so it holds the intent from the latest up navigation in any test that installs
         * this shadow.
         */
        static Intent up;
        @RealObject
        private Activity activity;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            // Kept so the test can check the target class and its launch mode.
            up = upIntent;
            // Finishing here makes r.isFinishing() true, as the test asserts after tapping home.
            activity.finish();
            return true;
        }
    }

    @Test
    @Config(shadows = UpShadow.class)
    public void readsTheChapterTappedInTheMangaScreenAndTheNextOnes() throws Exception {
        // The MangaEntity handed to MangaActivity as INTENT_MANGA, with chapters 1 to 3.
        MangaEntity manga = new MangaEntity();
        manga.setId("m1");
        manga.setType("Manga");
        manga.setFirstMangaChapterNumber(1);
        manga.setLastMangaChapterNumber(3);
        manga.setLastChapterNumber(3);
        ActivityController<MangaActivity> mc = Robolectric.buildActivity(MangaActivity.class,
                new Intent(app, MangaActivity.class).putExtra(MangaActivity.INTENT_MANGA, manga)).setup();
        TestData.idle();
        TestData.store("received").remove("mangas/m1/chapters/2"); // so chapter 2 has to come from the server
        RecyclerView chapters = mc.get().findViewById(R.id.rvChapters);
        chapters.getChildAt(chapters.getChildCount() - 1).performClick(); // chapter 1 (newest first)
        // Pauses and stops the manga screen as it would be under the reader. The same controller
        // is revived at the end with the up intent.
        mc.pause().stop();
        // The intent MangaActivity started from the tapped row becomes the reader's launch intent.
        ActivityController<ReaderActivity> rc = start(shadowOf(mc.get()).getNextStartedActivity());
        ReaderActivity r = rc.get();
        ViewPager2 pager = r.findViewById(R.id.viewPager);
        View controls = r.findViewById(R.id.fullscreen_content_controls);
        View banner = r.findViewById(R.id.startAppBanner);
        assertEquals("Capítulo 1", r.getTitle().toString());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Type "Manga" reads right to left in the pager, and the vertical list is hidden.
        assertEquals(View.LAYOUT_DIRECTION_RTL, pager.getLayoutDirection());
        assertEquals(View.GONE, r.findViewById(R.id.rvImage).getVisibility());
        assertEquals("1/3", pages(r));

        later(400); // the controls hide themselves, the banner shows
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A tap swaps the two: the banner hides and the controls show. A second tap swaps them
        // back.
        tapPage(pager);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, controls.getVisibility());
        tapPage(pager);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());

        show(pager, 1);
        assertEquals("2/3", pages(r));
        // 50 is halfway, for the second of three pages. This matches seek(0) giving 1/3 and
        // seek(100) giving 3/3 below.
        assertEquals(50, ((SeekBar) r.findViewById(R.id.seekbar)).getProgress());
        show(pager, 2); // the ad page: no banner over it
        assertEquals(View.GONE, banner.getVisibility());
        pager.setCurrentItem(3, false); // the last page asks for the next chapter once
        // Going back and then to page 3 reaches the last page a second time. The item count
        // staying at 8 shows the chapter was appended only once.
        pager.setCurrentItem(2, false);
        show(pager, 3);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Cargando el siguiente capítulo…", ShadowToast.getTextOfLatestToast());
        // Two chapters of three pages, each as page, page, ad, page: 2 × 4 = 8 items.
        assertEquals("PPAPPPAP", itemKinds(pager));
        assertEquals("Capítulo 1", r.getTitle().toString());
        // Position 4 is the first item of the appended chapter, so the title changes and the
        // counter restarts at 1/3.
        show(pager, 4);
        assertEquals("Capítulo 2", r.getTitle().toString());
        assertEquals("1/3", pages(r));
        show(pager, 7);
        // Position 7 ends chapter 2 and loads chapter 3. Position 11 ends chapter 3, the manga's
        // last, so a toast appears instead of a fourth chapter.
        show(pager, 11);
        assertEquals("Capítulo 3", r.getTitle().toString());
        assertEquals("Ya estás en el último capítulo", ShadowToast.getTextOfLatestToast());
        // 3 chapters × 4 items = 12.
        assertEquals(12, pager.getAdapter().getItemCount());
        seek(r, 0);
        assertEquals("1/3", pages(r));
        seek(r, 100);
        assertEquals("3/3", pages(r));
        // Ending on page 1 of chapter 3 still leaves 3 pages seen stored for it, as asserted
        // below.
        seek(r, 0);

        shadowOf(r).clickMenuItem(android.R.id.home); // up goes to the manga screen, which keeps its manga
        assertTrue(r.isFinishing());
        assertEquals(MangaActivity.class.getName(), UpShadow.up.getComponent().getClassName());
        // MangaActivity is declared singleTop, so the up intent reaches the existing manga screen
        // through newIntent instead of a new instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                app.getPackageManager().getActivityInfo(UpShadow.up.getComponent(), 0).launchMode);
        rc.pause();
        AppDatabase db = app.appDatabase;
        // Read after pause: every chapter reached its third page, and the later seek back to page
        // 1 did not lower chapter 3's count.
        assertEquals("1.0:3 2.0:3 3.0:3 ", pagesSeen(db));
        assertEquals(3.0, db.getMangaFavoriteDAO().getMangaPreferencesWithId("m1").getLastChapterRead(), 0);
        rc.stop().destroy();
        // Delivers the up intent to the stopped manga screen and brings it back, so its chapter
        // rows rebind with the saved counts.
        mc.newIntent(UpShadow.up).restart().resume();
        TestData.idle();
        for (int i = 0; i < chapters.getChildCount(); i++) {
            TextView chip = chapters.getChildAt(i).findViewById(R.id.chipPagesSeen);
            // Rows without the chip are skipped, and each row that has one must show all pages
            // seen.
            if (chip != null) assertEquals("3/3", chip.getText().toString());
        }
        mc.pause().stop().destroy();
    }

    @Test
    public void readModesQualityDialogAndHighQualitySetting() {
        // A first start for a Webcomic chapter opens the quality dialog before anything else.
        ActivityController<ReaderActivity> rc = start(chapter("intent_chapter", 1, "Webcomic", 2));
        ReaderActivity r = rc.get();
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quality.isShowing());
        // OK on the quality dialog leaves the vertical list showing for a webcomic.
        quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.rvImage).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.viewPager).getVisibility());

        // The settings dialog shows auto checked. The test picks horizontal and turns high quality
        // on.
        AlertDialog settings = settings(r, R.id.rbAuto, R.id.rbHorizontal);
        settings.findViewById(R.id.swImproveImg).performClick();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertEquals("Los webcomics no se pueden leer en modo horizontal", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, r.findViewById(R.id.rvImage).getVisibility());
        // Horizontal is stored as mode 1 even though a webcomic refuses it and stays on the
        // vertical list.
        assertEquals(1, prefs.getInt("read_mode", 0));
        assertTrue(prefs.getBoolean("show_high_quality_images", false));
        rc.pause().stop().destroy();

        // Kept to prove that no new dialog opens on the next start.
        Dialog last = ShadowDialog.getLatestDialog();
        rc = start(chapter("intent_chapter", 1, "Manga", 2)); // stored horizontal: the pager
        r = rc.get();
        assertSame(last, ShadowDialog.getLatestDialog()); // OK was tapped: no quality dialog
        assertEquals(View.VISIBLE, r.findViewById(R.id.viewPager).getVisibility());
        // Switching from horizontal to waterfall recreates the activity, so rc.get() is a new
        // instance showing the vertical list, and mode 2 is stored.
        settings(r, R.id.rbHorizontal, R.id.rbWaterfall).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertNotSame(r, rc.get());
        assertEquals(View.VISIBLE, rc.get().findViewById(R.id.rvImage).getVisibility());
        assertEquals(2, prefs.getInt("read_mode", 0));
        rc.pause().stop().destroy();
    }

    @Test
    public void hourlyInterstitialOnBackOrUpAndNoAdsForAProUser() {
        // Timestamps are in seconds, matching what the activity stores.
        long now = System.currentTimeMillis() / 1000;
        ActivityController<ReaderActivity> rc = start(chapter("intent_chapter", 1, "Manga", 2));
        rc.get().onBackPressed();
        TestData.idle();
        long shown = prefs.getLong("last_time_an_ad_was_shown", 0);
        // With no earlier ad, back shows an interstitial and stamps a time at or after now.
        assertTrue(shown >= now);
        rc.pause().stop().destroy();

        // 1800 s is half an hour ago, so up shows no ad and the stamp stays unchanged.
        prefs.edit().putLong("last_time_an_ad_was_shown", now - 1800).commit();
        rc = start(chapter("intent_chapter", 1, "Manga", 2));
        shadowOf(rc.get()).clickMenuItem(android.R.id.home);
        TestData.idle();
        assertEquals(now - 1800, prefs.getLong("last_time_an_ad_was_shown", 0));
        rc.pause().stop().destroy();

        // 3700 s is past an hour, so up shows an ad and restamps.
        prefs.edit().putLong("last_time_an_ad_was_shown", now - 3700).commit();
        rc = start(chapter("intent_chapter", 1, "Manga", 2));
        shadowOf(rc.get()).clickMenuItem(android.R.id.home);
        TestData.idle();
        assertTrue(prefs.getLong("last_time_an_ad_was_shown", 0) >= now);
        rc.pause().stop().destroy();

        // For a pro user, three pages get no ad item, the banner stays hidden past the 400 ms when
        // it would show, and back leaves the stamp at 0.
        BaseApplication.isProUser = true;
        prefs.edit().putLong("last_time_an_ad_was_shown", 0).commit();
        rc = start(chapter("intent_chapter", 1, "Manga", 3));
        later(400);
        ViewPager2 pager = rc.get().findViewById(R.id.viewPager);
        assertEquals("PPP", itemKinds(pager));
        assertEquals(View.GONE, rc.get().findViewById(R.id.startAppBanner).getVisibility());
        rc.get().onBackPressed();
        TestData.idle();
        assertEquals(0, prefs.getLong("last_time_an_ad_was_shown", 0));
        rc.pause().stop().destroy();
    }

    @Test
    public void aNextChapterAskedForOfflineIsAskedForAgainOnline() {
        ActivityController<ReaderActivity> rc = start(chapter("intent_chapter", 1, "Manga", 3));
        ViewPager2 pager = rc.get().findViewById(R.id.viewPager);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        show(pager, 3);
        // The last page asks for the next chapter while offline and gets only a toast.
        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Leaving the last page and coming back asks again, now online, so chapter 2 is appended
        // as in the first test.
        show(pager, 2);
        show(pager, 3);
        assertEquals("PPAPPPAP", itemKinds(pager));
        rc.pause().stop().destroy();
    }

    @Test
    public void chapterFromNotificationLoadsItsPagesFromFirestore() {
        // The extra carries no image URLs, so the three pages and one ad shown must come from the
        // seeded data for chapter 2.
        ActivityController<ReaderActivity> rc = start(chapter("intent_chapter_from_notification", 2, "Manga", 0));
        ViewPager2 pager = rc.get().findViewById(R.id.viewPager);
        assertEquals("Capítulo 2", rc.get().getTitle().toString());
        assertEquals("PPAP", itemKinds(pager));
        assertEquals("1/3", pages(rc.get()));
        rc.pause().stop().destroy();
    }

    /** The extra MangaActivity's chapter list hands on: a chapter of m1 with its type and pages. */
    private Intent chapter(String extra, double number, String type, int pages) {
        // The third argument starts the chapter at 0 pages seen.
        MangaChapterEntity chapter = new MangaChapterEntity("m1", number, 0);
        chapter.setMangaType(type);
        ArrayList<String> urls = new ArrayList<>();
        // pages 0 gives an empty URL list.
        for (int i = 1; i <= pages; i++) urls.add("https://example.com/m1/" + i + ".jpg");
        chapter.setImagesUrlList(urls);
        return new Intent(app, ReaderActivity.class).putExtra(extra, chapter);
    }

    private static ActivityController<ReaderActivity> start(Intent intent) {
        // setup() runs the activity from create through resume, and TestData.idle() then lets its
        // loads finish.
        ActivityController<ReaderActivity> rc = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        TestData.idle();
        return rc;
    }

    private static void later(int millis) {
        // Moves the main looper's clock forward, which runs delayed posts such as the hide of the
        // controls and the showing of the banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void show(ViewPager2 pager, int position) {
        // A jump without smooth scrolling, so the page change lands at once.
        pager.setCurrentItem(position, false);
        TestData.idle();
    }

    /**
     * ViewPager2 keeps its items in an inner RecyclerView, its child 0. The test clicks the
     * current item's view there, then waits 400 ms for the delayed toggle.
     */
    private static void tapPage(ViewPager2 pager) {
        ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem())
                .itemView.performClick();
        later(400);
    }

    private static void seek(ReaderActivity r, int percent) {
        // Calls the listener directly with fromUser true, as a user's drag would.
        r.onProgressChanged(r.findViewById(R.id.seekbar), percent, true);
        TestData.idle();
    }

    private static String pages(ReaderActivity r) {
        return ((TextView) r.findViewById(R.id.tvPages)).getText().toString();
    }

    private static String itemKinds(ViewPager2 pager) {
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getItemCount(); i++)
            kinds.append(pager.getAdapter().getItemViewType(i) == R.layout.card_view_reader_viewpager ? "P" : "A");
        return kinds.toString();
    }

    private static String pagesSeen(AppDatabase db) {
        StringBuilder seen = new StringBuilder();
        // Only m1's rows, in the DAO's order.
        for (MangaChapterEntity row : db.getPagesSeenDAO().getPagesSeen("m1"))
            seen.append(row.getChapterNumber()).append(':').append(row.getPagesSeen()).append(' ');
        return seen.toString();
    }

    /** Opens the settings dialog, checks which mode it shows, and picks another. */
    private static AlertDialog settings(ReaderActivity r, int checked, int pick) {
        shadowOf(r).clickMenuItem(R.id.action_reader_settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Asserts which mode the dialog shows before another is picked.
        assertEquals(checked, ((android.widget.RadioGroup) dialog.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        dialog.findViewById(pick).performClick();
        return dialog;
    }
}
