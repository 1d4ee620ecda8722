package org.brivibex.web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a controller method; path defaults to empty, isload and isdestroy to false.
 */
@Target(value={ ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public abstract @interface ControlMapping
{
  public abstract String path() default "";
  
  public abstract boolean isload() default false;
  
  public abstract boolean isdestroy() default false;
}
