/*
 * Class-level Bean Validation constraint that bundles several Unique field checks and names
 * UniqueListValidator to enforce them on the annotated type.
 */
package com.lorvevio.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = UniqueListValidator.class)
public @interface UniqueList {
    /**
     * Each entry names its own field, id field and error message.
     */
    Unique[] value();

    String message() default "Value already exists";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
