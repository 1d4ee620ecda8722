/*
 * Source of the servlet context and named init parameters.
 */
package org.brivibex.web;

import javax.servlet.ServletContext;

public interface Config
{
  ServletContext getServletContext();
  
  String getInitParameter(String name);
}
