/*
 * Tags an Action subclass with its action type, which Action.getType reads at runtime, and with
 * its input dialog class, which defaults to the base ActionInputDialog.
 */
package com.calvetia.annotation;

import com.calvetia.content.CalvetiaContent;
import com.calvetia.fragment.dialog.ActionInputDialog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskAction {
    CalvetiaContent.Action.ActionType actionType();
    Class<? extends ActionInputDialog> dialogClass() default ActionInputDialog.class;
}
