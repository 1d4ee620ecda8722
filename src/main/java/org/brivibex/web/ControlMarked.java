/*
 * Runtime-retained class annotation with a required path; Register binds each class that carries
 * it as an eager singleton.
 */
package org.brivibex.web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ControlMarked
{
  String path();
}
