/*
 * Servlet filter that applies the encoding init parameter to both request and response before
 * passing the pair down the chain. Setting the request encoding here only affects parameter
 * decoding if nothing has read parameters earlier.
 */
package org.lorsavan.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class EncodFilter
  implements Filter
{
  private FilterConfig filterConfig;
  public static final String CHARSET_UTF_8 = "UTF-8";
  public static final String GBK_UTF_8 = "GBK";
  
  public void destroy()
  {
    this.filterConfig = null;
  }
  
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
    throws IOException, ServletException
  {
    // Read on every request rather than cached in init.
    String fcharset = this.filterConfig.getInitParameter("encoding");
    
    request.setCharacterEncoding(fcharset);
    response.setCharacterEncoding(fcharset);
    

    chain.doFilter(request, response);
  }
  
  public void init(FilterConfig config)
    throws ServletException
  {
    this.filterConfig = config;
  }
}
