// Stand-in for com.a.a.c.a, the UserX SDK's shaded (renamed) copy of
// com.google.gson.reflect.TypeToken: created as an anonymous subclass, b() (getType) returns the
// type argument given to it.
package com.a.a.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a<T> {
    private final Type type;

    protected a() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new RuntimeException("Missing type parameter.");
        }
        this.type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type b() {
        return type;
    }
}
