/*
 * Stand-in for JSON-java's JSONArray as moved to the org.json2 package, which no registry serves.
 * The lookups are handed on to the platform's org.json.
 */
package org.json2;

public class JSONArray {
    private final org.json.JSONArray array;

    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    public JSONObject getJSONObject(int index) {
        try {
            return new JSONObject(array.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}
