package com.transsion.json.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a field in Tson's JSON (the field's own name when empty); include=false leaves it out.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TserializedName {
    String name() default "";

    boolean include() default true;
}
