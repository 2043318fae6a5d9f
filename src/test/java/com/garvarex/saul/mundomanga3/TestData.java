package com.garvarex.saul.mundomanga3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvarex.saul.mundomanga3.lib.utils.PreferenceUtils;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared by the job tests: resets the process-wide state Robolectric keeps between tests (the
 * stand-ins' stores and the app's statics) and seeds the Firestore replacement through its own API.
 */
public final class TestData {

    private TestData() {
    }

    /**
     * Runs the Application's pending content-flag answer first, so it can't undo the flags set here;
     * it was read from the previous test's store, so the flag it stored is dropped as well.
     */
    public static void reset() {
        idle();
        new PreferenceUtils(RuntimeEnvironment.getApplication()).setBoolean(PreferenceUtils.CONTENT_MUST_BE_SHOWN, false);
        FirebaseFirestore.clearForTests();
        FirebaseAuth.resetForTests();
        BaseApplication.showContent = true;
        BaseApplication.showContentVarReceived = true;
        BaseApplication.isProUser = false;
        MainActivity.alreadyLoadedTopMangas = false;
    }

    /** Runs what is due on the main looper (the stand-ins deliver their answers there). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Firestore replacement's own maps: its server documents ("documents") or what this client
     * has received ("received", what Source.CACHE answers from), by document path.
     */
    public static Map<String, Object> store(String name) {
        return ReflectionHelpers.getField(FirebaseFirestore.getInstance(), name);
    }

    /** A pull to refresh: the layout's listener, as the swipe gesture calls it. */
    public static void pull(SwipeRefreshLayout layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        idle();
    }

    public static DocumentReference doc(String path) {
        String[] parts = path.split("/");
        DocumentReference doc = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2)
            doc = doc.collection(parts[i]).document(parts[i + 1]);
        return doc;
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    public static void set(String path, Object... keysAndValues) {
        doc(path).set(map(keysAndValues));
    }

    public static Timestamp hoursAgo(double hours) {
        return new Timestamp(System.currentTimeMillis() / 1000 - (long) (hours * 3600), 0);
    }

    /**
     * mangas/{id} with chapters first..last (one a number, 3 pages each), searchable by its
     * lower-case title words, updated hoursAgo ago.
     */
    public static void manga(String id, String title, String type, String status, double views, double hoursAgo,
                             boolean hot, int first, int last, String... genres) {
        ArrayList<String> keynames = new ArrayList<>();
        keynames.add(title.toLowerCase());
        keynames.addAll(Arrays.asList(title.toLowerCase().split(" ")));
        set("mangas/" + id, "title", title, "type", type, "status", status, "views", views,
                "lastUpdated", hoursAgo(hoursAgo), "hot", hot, "keynamesList", keynames,
                "genresList", new ArrayList<>(Arrays.asList(genres)), "sinopsis", "Sinopsis de " + title,
                "otherNames", title + " (otro)", "authorsList", new ArrayList<>(Arrays.asList("Autor " + id)),
                "releaseDate", "2020", "coverUrl", "https://example.com/" + id + ".jpg",
                "firstMangaChapterNumber", (double) first, "lastMangaChapterNumber", (double) last,
                "lastChapterNumber", (double) last);
        for (int n = first; n <= last; n++)
            set("mangas/" + id + "/chapters/" + n, "chapterNumber", (double) n, "chapterName", "Capítulo " + n,
                    "pubDate", "01/12/2026", "imagesUrlList", new ArrayList<>(Arrays.asList(
                            "https://example.com/" + id + "/" + n + "/1.jpg", "https://example.com/" + id + "/" + n + "/2.jpg",
                            "https://example.com/" + id + "/" + n + "/3.jpg")));
    }
}
