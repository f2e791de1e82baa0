// Stand-in for the vendor settings SDK: the key/JSON pairs of one settings backup.
package com.xiaomi.settingsdk.backup.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataPackage {
    private final Map<String, Item> items = new LinkedHashMap<>();

    public static class Item {
        private final Object value;

        Item(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }

    public void addKeyJson(String key, JSONObject json) {
        items.put(key, new Item(json));
    }

    public Item get(String key) {
        return items.get(key);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Item> entry : items.entrySet()) {
            json.put(entry.getKey(), entry.getValue().getValue());
        }
        return json;
    }

    public static DataPackage fromJson(JSONObject json) throws JSONException {
        DataPackage dataPackage = new DataPackage();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            dataPackage.addKeyJson(key, json.getJSONObject(key));
        }
        return dataPackage;
    }
}
