/* Stand-in for the XM camera SDK (FunSDK, com.lib / com.basic), not served by Maven Central: not rebuilt, only the members this app calls. */
package com.lib.sdk.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Config JSON as the camera sends it: {"Name": name, "SessionID": id, name: value}. */
public class HandleConfigData<T> {
    private static final Gson gson = new Gson();
    private T obj;

    public static String getFullName(String name, int channel) {
        return name + ".[" + channel + "]";
    }

    public static String getSendData(String name, String sessionId, Object value) {
        JsonObject json = new JsonObject();
        json.addProperty("Name", name);
        json.addProperty("SessionID", sessionId);
        json.add(name, gson.toJsonTree(value));
        return json.toString();
    }

    @SuppressWarnings("unchecked")
    public boolean getDataObj(String data, Class<?> type) {
        try {
            JsonObject json = JsonParser.parseString(data).getAsJsonObject();
            obj = (T) gson.fromJson(json.get(json.get("Name").getAsString()), type);
            return obj != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public T getObj() {
        return obj;
    }
}
