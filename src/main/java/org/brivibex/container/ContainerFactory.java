/*
 * Contract for a bean container: initialized with a Config, asked for all its beans, then
 * destroyed.
 */
package org.brivibex.container;

import java.util.List;

import org.brivibex.web.Config;
import org.brivibex.web.RestException;

public interface ContainerFactory
{
  void init(Config config)
    throws RestException;
  
  List<Object> findAllBeans();
  
  void destroy();
}
