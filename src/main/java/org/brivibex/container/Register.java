/*
 * Guice module that scans each configured package and binds every class annotated with
 * ControlMarked as an eager singleton, so Guice builds those instances when the injector is
 * created rather than on first request. Classes come from RestUtil.getClasses and only the
 * annotation's presence is checked.
 */
package org.brivibex.container;

import com.google.inject.Binder;
import com.google.inject.Module;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brivibex.utils.RestUtil;
import org.brivibex.web.ControlMarked;

/**
 * <p>Title: Register</p>
 */
public class Register
  implements Module
{
  private static final Log log = LogFactory.getLog(Register.class);
  private final String[] packages;
  
  public Register(String[] packages)
  {
    this.packages = packages;
  }
  
  public final void configure(Binder binder)
  {
    try
    {
      // One try wraps the whole loop, so any exception stops the scan of the remaining packages
      // and is only logged; bindings made before it stay registered.
      for (String pack : this.packages)
      {
        log.debug("开始查找包[" + pack + "]下所有control!");
        Class<?>[] cls = RestUtil.getClasses(pack);
        for (Class<?> c : cls) {
          if (c.isAnnotationPresent(ControlMarked.class))
          {
            log.debug("装载control:" + c.getName());
            binder.bind(c).asEagerSingleton();
          }
        }
      }
    }
    catch (Exception e)
    {
      log.error(e);
    }
  }
}
