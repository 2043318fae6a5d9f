// Replacement for Cloud Firestore (not served here): loads the store's starting documents from the
// JSON file named by the system property `firestore.data` (see FirebaseFirestore).
//
// Format: one object whose keys are document paths and whose values are the documents' fields:
//   {
//     "general/content": {"showContent_v_21": true, "latestVersion": 21.0},
//     "mangas/1": {"title": "...", "lastUpdated": {"_secondsAgo": 3600}},
//     "mangas/1/chapters/1": {"chapterNumber": 1, "imagesUrlList": ["https://...", "..."]}
//   }
// Numbers without a fraction become Long, others Double; arrays become lists, objects maps.
// Timestamps are objects {"_secondsAgo": 3600}: that many seconds before the moment the file is loaded.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class JsonDataLoader {

    private JsonDataLoader() {
    }

    @SuppressWarnings("unchecked")
    static void load(String file, Map<String, Map<String, Object>> documents) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            JSONObject root = new JSONObject(text);
            Iterator<String> paths = root.keys();
            while (paths.hasNext()) {
                String path = paths.next();
                documents.put(path, (Map<String, Object>) value(root.getJSONObject(path)));
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Could not load Firestore data from " + file, e);
        }
    }

    private static Object value(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.has("_secondsAgo")) {
                return new Timestamp(System.currentTimeMillis() / 1000L - object.getLong("_secondsAgo"), 0);
            }
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.get(i)));
            }
            return list;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json;
    }
}
