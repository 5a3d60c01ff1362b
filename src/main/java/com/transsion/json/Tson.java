package com.transsion.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.transsion.json.annotations.TserializedName;

import java.lang.reflect.Field;

/**
 * JSON of beans: every non-static field under its own name, or the name its TserializedName
 * gives; fields marked include=false are left out.
 */
public class Tson {
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    TserializedName a = f.getAnnotation(TserializedName.class);
                    return a != null && a.name().length() > 0 ? a.name() : f.getName();
                }
            })
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    TserializedName a = f.getAnnotation(TserializedName.class);
                    return a != null && !a.include();
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Returns the bean read from json, or null when json is empty or can't be read as a T.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            return null;
        }
    }
}
