package org.brivibex.container;

import java.util.List;

import org.brivibex.web.Config;
import org.brivibex.web.RestException;

public abstract interface ContainerFactory
{
  /**
   * Receives the web Config; failure is reported as RestException.
   */
  public abstract void init(Config paramConfig)
    throws RestException;
  
  public abstract List<Object> findAllBeans();
  
  public abstract void destroy();
}
