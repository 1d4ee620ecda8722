/*
 * Describes one routed controller method: the Guice key of its controller, the reflected method,
 * HTTP method, action type and path info. The constructor derives the argument count, whether the
 * single parameter is a ControlTool, and a render category from the return type. execute fetches
 * the controller instance from RestProcess's container factory on each call and invokes the method
 * reflectively.
 */
package org.brivibex.web;

import com.google.inject.Key;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ControlMapp {
	public static final int RENDER_CLASSTYPE_VOID = 0;
	public static final int RENDER_CLASSTYPE_CONTROLRENDER = 1;
	public static final int RENDER_CLASSTYPE_STRING = 2;
	
	/**
	 * 控制器实例的 Guice Key
	 */
	public final Key<?> key;
	/**
	 * 方法
	 */
	public final Method method;
	/**
	 * http请求方式
	 */
	public final String httpMethod;
	/**
	 * 动作类型
	 */
	public final int acttype;
	/**
	 * 路径信息
	 */
	public final PathInfo pathinfo;
	/**
	 * 方法返回值 class
	 */
	private Class renderclass;

	// Stays -1 when the return type is none of void, String or ControlRender, for example int or a
	// bean class.
	private int renderclasstype = -1;

	/**
	 * 方法中参数个数
	 */
	public final int argcount;
	/**
	 * 参数中是否包含 ControlTool参数
	 */
	public final boolean isControlParam;

	public Method getMethod() { 
		return method;
	}

	public int getActtype() {
		return acttype;
	}

	protected ControlMapp(Key<?> key, Method method, int acttype,
			PathInfo pathinfo,String httpMethod){
		this.key = key;
		this.method = method;
		this.acttype = acttype;
		this.pathinfo = pathinfo;
		this.httpMethod =httpMethod;
		this.argcount =	this.method.getParameterTypes().length;
		this.setRenderclass(	this.method.getReturnType());
		// True only for exactly one parameter whose class name matches ControlTool, so
		// (ControlTool, String) gives false.
		this.isControlParam = this.argcount==1 && ControlTool.class.getName().equals(	this.method.getParameterTypes()[0].getName());
				
	}

	/**
	 * 在容器中取得控制器实例并调用映射的方法
	 * @param args
	 *            方法参数
	 * @return 方法返回值
	 */
	public Object execute(Object[] args) throws IllegalAccessException, 
			IllegalArgumentException, InvocationTargetException {
		
		// Exceptions thrown inside the controller method arrive wrapped in
		// InvocationTargetException.
		return this.method.invoke(RestProcess.getContainerFactory().getObjectByKey(this.key), args);
	}

	 
	public PathInfo getPathinfo() {
		return pathinfo;
	}

	public Class getRenderclass() {
		return renderclass;
	}

	private void setRenderclass(Class renderclass) {
		this.renderclass = renderclass;
		// Matches by class name, and void.class reports its name as "void".
		if("void".equals(renderclass.getName())){
			this.renderclasstype = RENDER_CLASSTYPE_VOID;
		}else if("java.lang.String".equals(renderclass.getName())){
			this.renderclasstype = RENDER_CLASSTYPE_STRING;
		}else if("org.brivibex.web.ControlRender".equals(renderclass.getName())){
			this.renderclasstype = RENDER_CLASSTYPE_CONTROLRENDER;
		}
		
	}

	public int getRenderclasstype() {
		return renderclasstype;
	}

	public String getHttpMethod() {
		return httpMethod;
	}
	
}
