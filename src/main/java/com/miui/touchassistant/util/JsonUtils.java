/*
 * Builds a status JSON string and reads an enable flag from JSON.
 */
package com.miui.touchassistant.util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static String buildStatusJson(int status, List list) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            if (list == null || list.isEmpty()) {
                return jsonObject.toString();
            }
            // Each item adds its title as a key, so a repeated title overwrites the earlier value;
            // any JSONException makes the method return null.
            for (AiActionItem aiActionItem : (List<AiActionItem>) list) {
                jsonObject.put(aiActionItem.getTitle(), aiActionItem.getValue());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            LogTag.logError("JSON error:" + e.toString());
            return null;
        }
    }

    public static boolean parseEnable(String json) {
        boolean enable = false;
        try {
            // Null input, malformed JSON, or a missing or non-boolean enable key all leave the
            // result false.
            enable = new JSONObject(json).getBoolean("enable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }
}
