// Stand-in for Firebase Realtime Database: a copy of the data at a path when the event was made.
package com.google.firebase.database;

import com.google.gson.Gson;

public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    // String, Long, Double, Boolean, Map<String, Object>, List<Object> or null.
    public Object getValue() {
        return value;
    }

    // Fills a model class by its Gson @SerializedName keys.
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        return GSON.fromJson(GSON.toJsonTree(value), valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
