/*
 * Field annotation, kept at runtime, that gives the JSON name to use for a field in place of its
 * Java name.
 */
package com.google.ppsdk_gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value();
}
