/*
 * Tags a type with the trigger type it stands for, kept at runtime so reflection can read the
 * value.
 */
package com.calvetia.annotation;

import com.calvetia.content.CalvetiaContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskTrigger {
    CalvetiaContent.Tasks.TriggerType triggerType();
}
