package com.selronor.baselib.network.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Turns objects into JSON text and back, with one shared Gson.
 */
public class JsonConverter {
    private static final JsonConverter INSTANCE = new JsonConverter();

    private final Gson gson = new Gson();

    public static JsonConverter getInstance() {
        return INSTANCE;
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
