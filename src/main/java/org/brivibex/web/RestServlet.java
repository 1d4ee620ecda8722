package org.brivibex.web;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 类描述：rest 服务
 */
public class RestServlet extends GenericServlet{
	private RestProcess restcontral;
	private static final Log log=LogFactory.getLog(RestServlet.class);
	/**
	 * 初始化启动。
	 */
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		try {
			restcontral=new RestProcess(servletConfig);
		} catch (RestException e) {
			// A construction failure fails init, so the container takes the servlet out of service.
			log.error("init error:",e.getCause());
			throw new ServletException(e.getCause());
		}
	}
	@Override
	public void service(ServletRequest request,ServletResponse response)
			throws ServletException, IOException {
			try {
				restcontral.doservice((HttpServletRequest)request, (HttpServletResponse)response);
			} catch (RestException e) {
				// A failure is logged and handed to the container, which answers with an error.
				log.error("service error:",e.getCause());
				throw new ServletException(e.getCause());
			}finally{
				// The per-thread context is cleared after every request, so a pooled thread never
				// carries the previous request's objects.
				ControlContext.removeActionContext();
			}
	}
	@Override
	public void destroy() {
		super.destroy();
		restcontral.destroy();
	}
}
