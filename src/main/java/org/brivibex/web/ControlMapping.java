/*
 * Runtime-retained method annotation with a path that defaults to empty and two flags, isload and
 * isdestroy, both false unless set.
 */
package org.brivibex.web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ControlMapping
{
  String path() default "";
  
  boolean isload() default false;
  
  boolean isdestroy() default false;
}
