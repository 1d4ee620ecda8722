package org.brivibex.web;

/**
 * destroy declares no checked exceptions, so implementations handle their own.
 */
public abstract interface Destroyable
{
  public abstract void destroy();
}
