package com.lorvevio.validation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// One field of a @UniqueList whose value must not already be stored.
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Unique {
    String field();

    String idField() default "id";

    String message();
}
