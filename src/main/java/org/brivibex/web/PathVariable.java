/*
 * Runtime-retained parameter annotation with an optional name, empty by default, that appears in
 * generated docs.
 */
package org.brivibex.web;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PathVariable
{
  String value() default "";
}
