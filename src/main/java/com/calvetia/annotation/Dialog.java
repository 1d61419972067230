/*
 * Marks a type with a layout value and a title value, both kept at runtime so reflection can read
 * them.
 */
package com.calvetia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Dialog {
    int layout();
    int title();
}
