package org.brivibex.web;

import javax.servlet.ServletContext;

/**
 * Supplies the servlet context and named init parameters to ContainerFactory.init.
 */
public abstract interface Config
{
  public abstract ServletContext getServletContext();
  
  public abstract String getInitParameter(String paramString);
}
