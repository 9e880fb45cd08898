/*
 * Stand-in for JSON-java's JSONObject as moved to the org.json2 package, which no registry
 * serves. The parsing and lookups are handed on to the platform's org.json.
 */
package org.json2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JSONObject {
    final org.json.JSONObject object;

    public JSONObject(String source) {
        try {
            this.object = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        } catch (NullPointerException e) {
            throw new JSONException(e);
        }
    }

    JSONObject(org.json.JSONObject object) {
        this.object = object;
    }

    /** The names of the object's members, or null when it has none, as in JSON-java. */
    public static String[] getNames(JSONObject jo) {
        List<String> names = new ArrayList<String>();
        for (Iterator<String> keys = jo.object.keys(); keys.hasNext(); ) {
            names.add(keys.next());
        }
        return names.isEmpty() ? null : names.toArray(new String[names.size()]);
    }

    public boolean has(String key) {
        return object.has(key);
    }

    public String getString(String key) {
        try {
            return object.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String key) {
        try {
            return new JSONObject(object.getJSONObject(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray getJSONArray(String key) {
        try {
            return new JSONArray(object.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
