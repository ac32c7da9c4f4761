// Stand-in for com.a.a.a.c, the UserX SDK's shaded (renamed) copy of Gson's
// com.google.gson.annotations.SerializedName: a(), the JSON name of the field. com.a.a.e honours
// it when handing on to Gson.
package com.a.a.a;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface c {
    String a();
}
