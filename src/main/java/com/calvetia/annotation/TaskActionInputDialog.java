/*
 * Tags a type with an action type plus a layout value and a title value, all kept at runtime for
 * reading by reflection.
 */
package com.calvetia.annotation;

import com.calvetia.content.CalvetiaContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskActionInputDialog {
    CalvetiaContent.Action.ActionType actionType();
    int layout();
    int title();
}
