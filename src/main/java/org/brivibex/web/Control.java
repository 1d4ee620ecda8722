/*
 * Holds one instance and method pair together with its acttype and PathInfo, and works out once at
 * construction how the method is called and what it returns. execute invokes the method
 * reflectively on the instance.
 */
package org.brivibex.web;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 请求行为类，
 * 1.实例对象，请求行为方法，生命周期
 * 2.路径信息，返回值区间，调用形式信息
 * 
 * <p>Title: Control</p>
 */
public class Control
{
  public Object getInstance()
  {
    return this.instance;
  }
  
  public Method getMethod()
  {
    return this.method;
  }
  
  public int getActtype()
  {
    return this.acttype;
  }

  public static final int RENDER_CLASSTYPE_VOID = 0;
  public static final int RENDER_CLASSTYPE_CONTROLRENDER = 1;
  public static final int RENDER_CLASSTYPE_STRING = 2;
  //实例对象
  public final Object instance;
  //-请求行为方法
  public final Method method;
  
  public final int acttype;
  
  public final PathInfo pathinfo;
  
  //返回值区间
  private Class renderclass;
  /**
   * Stays -1 when the return type is none of void, String or ControlRender, for example int or a
   * bean class.
   */
  private int renderclasstype = -1;
  
  public final int argcount;
  public final boolean isControlParam;
  
  public Control(Object instance, Method method, int acttype, PathInfo pathinfo)
  {
    this.instance = instance;
    this.method = method;
    this.acttype = acttype;
    this.pathinfo = pathinfo;
    this.argcount = this.method.getParameterTypes().length;
    setRenderclass(method.getReturnType());
    // True only for exactly one parameter of type ControlParam; for example String
    // list(ControlParam p) gives argcount 1, isControlParam true and renderclasstype
    // RENDER_CLASSTYPE_STRING.
    this.isControlParam = this.argcount == 1 && "org.brivibex.web.ControlParam".equals(method.getParameterTypes()[0].getName());
  }
  
  public Object execute(Object[] args)
    throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
    return this.method.invoke(this.instance, args);
  }
  
  public PathInfo getPathinfo()
  {
    return this.pathinfo;
  }

  public Class getRenderclass()
  {
    return this.renderclass;
  }
  
  /**
   * Matches on the class name, so void.class has the name "void" and primitive return types other
   * than void leave the type at -1.
   */
  private void setRenderclass(Class renderclass)
  {
    this.renderclass = renderclass;
    if ("void".equals(renderclass.getName())) {
      this.renderclasstype = RENDER_CLASSTYPE_VOID;
    } else if ("java.lang.String".equals(renderclass.getName())) {
      this.renderclasstype = RENDER_CLASSTYPE_STRING;
    } else if ("org.brivibex.web.ControlRender".equals(renderclass.getName())) {
      this.renderclasstype = RENDER_CLASSTYPE_CONTROLRENDER;
    }
  }
  
  public int getRenderclasstype()
  {
    return this.renderclasstype;
  }
}
