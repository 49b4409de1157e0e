/*
 * Stand-in for the JSON object of the QuickBlox SDK's bundled Gson (not served here): only the
 * members the app calls, over org.json.
 */
package com.qb.gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject {
    private final JSONObject json = new JSONObject();

    public void addProperty(String property, String value) {
        put(property, value);
    }

    public void addProperty(String property, Number value) {
        put(property, value);
    }

    public void add(String property, JsonObject value) {
        put(property, value == null ? null : value.json);
    }

    private void put(String property, Object value) {
        try {
            json.put(property, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
