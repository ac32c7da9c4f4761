// Stand-in for com.a.a.e, the UserX SDK's shaded (renamed) copy of com.google.gson.Gson:
// a(String, Type) is fromJson and a(Object) is toJson, handed on to the real Gson, with field
// names taken from the shaded @com.a.a.a.c annotation.
package com.a.a;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public final class e {
    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    com.a.a.a.c name = f.getAnnotation(com.a.a.a.c.class);
                    return name != null ? name.a() : FieldNamingPolicy.IDENTITY.translateName(f);
                }
            })
            .create();

    public <T> T a(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String a(Object src) {
        return gson.toJson(src);
    }
}
