/*
 * Tags a Limit subclass with its limit type, kept at runtime; BatteryLimit and ChargeLimit each
 * carry one.
 */
package com.calvetia.annotation;

import com.calvetia.content.CalvetiaContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LimitType {
    CalvetiaContent.Limit.LimitType value();
}
