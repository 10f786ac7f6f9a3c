/*
 * Field annotation, kept at runtime, that flags a field for JSON handling. Serialization and
 * deserialization can each be switched off separately; both default to true.
 */
package com.google.ppsdk_gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Expose {
    boolean deserialize() default true;

    boolean serialize() default true;
}
