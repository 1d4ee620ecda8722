/*
 * Holds the servlet context, request and response in per-thread slots so control methods can reach
 * them without parameters. setActionContext fills all three at once and removeActionContext clears
 * them. The getters return null on a thread where nothing was set, or after removal.
 */
package org.brivibex.web;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 类描述：当前线程的请求上下文，控制层方法执行时可取得。
 */
public class ControlContext {
	private static final ThreadLocal<ServletContext> servletContext=new ThreadLocal<ServletContext>();
	private static final ThreadLocal<HttpServletRequest> request=new ThreadLocal<HttpServletRequest>();
	private static final ThreadLocal<HttpServletResponse> response=new ThreadLocal<HttpServletResponse>();

	public static void setActionContext(ServletContext context,HttpServletRequest req,HttpServletResponse resp){
		servletContext.set(context);
		request.set(req);
		response.set(resp);
	}
	/**
	 * Clearing matters on pooled server threads; otherwise a later request handled on the same
	 * thread would see the previous request's objects.
	 */
	public static void removeActionContext(){
		servletContext.remove();
		request.remove();
		response.remove();
	}
	public static ServletContext getServletContext(){
		return servletContext.get();
	}
	public static HttpServletRequest getRequest(){
		return request.get();
	}
	public static HttpServletResponse getResponse(){
		return response.get();
	}
}
