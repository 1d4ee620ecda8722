/*
 * Single-method hook for objects that release what they hold through destroy().
 */
package org.brivibex.web;

public interface Destroyable
{
  void destroy();
}
