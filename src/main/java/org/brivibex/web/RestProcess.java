/*
 * Builds a URL dispatcher from servlet settings and runs requests through it. The constructor
 * wraps the ServletConfig in a Config, creates and initialises a container factory, turns the
 * container's beans into a map from URL to Control, and then runs the load-on-start controls.
 * doservice sets the charset, accepts only GET and POST, strips the context path, and resolves the
 * rest exactly or by path pattern. It then fills the request context, executes the Control and
 * renders the result. destroy runs the destroy controls and then shuts the factory down; the start
 * and destroy lists, charset and context path are static, so every instance shares them.
 */
package org.brivibex.web;

import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brivibex.container.ContainerFactory;
import org.brivibex.utils.RestUtil;

//REST请求流程解决。
public class RestProcess {

	private static final Log log=LogFactory.getLog(RestProcess.class);
	//容器工厂类。
	private ContainerFactory containerFactory;
	//url和Control关联。
	private Map<String,Control> urlmappings=new HashMap<String,Control>();
	//destroy列表。
	private static final List<Control> destroylist=new ArrayList<Control>();
	//startup列表。
	private static final List<Control> startlist=new ArrayList<Control>();
	//配置器。
	private Config config;
	
	//初始化字符集。
	private static String pcharset;
	
	///字符集指定。
	public static final String INIT_CHARSET="encoding";
	//IOC的具体类型。
	public static final String IOC_GUICE="Guice";
	//控制反转需要扫包的包前缀。
	public static final String IOC_REGISTER_CONTROLS="control_packages";
	//ACTION方式为方法执行，一对一。
	public static final int ACTION_TYPE_METHOD_SERVLET=1;
	//ACTION方式为 类权限,GWT一对多方式。
	public static final int ACTION_TYPE_CLASS_GWT=2;
	
	//扣掉的上下文，提交性能。
	public static String contextpath=null;
	
	/**
	 * The first request's context path is stored in a static field, and every later call returns
	 * that stored value whatever request it is given.
	 */
	public static String getContextpath(HttpServletRequest request) {
		if(contextpath!=null)
			return contextpath;
		contextpath=request.getContextPath();
		return contextpath;
	}
	

	//实例化用户的rest流程。
	public RestProcess(final ServletConfig servletConfig) throws RestException{
		try {
			//初始化配置。
			config = new Config() {
				@Override
				public String getInitParameter(String parameterName) {
					return servletConfig.getInitParameter(parameterName);
				}
				@Override
				public ServletContext getServletContext() {
					return servletConfig.getServletContext();
				}
			};
			//创建容器工厂类。
			containerFactory = createContainerFactory(IOC_GUICE);
			//配置初始化。
			containerFactory.init(config);
			
			// Beans are fetched only after init(config), so the factory is configured before it is
			// scanned; this call also fills startlist and destroylist for the loop below.
			initUrlmappings(containerFactory.findAllBeans());
			//注意：字符集初始化。
			pcharset=config.getInitParameter(INIT_CHARSET);
			
			//为启动项，也就是启动的时候，执行方法的初始化。
			if(startlist.size()<=0)
				return;
			// A start control that takes no arguments gets an empty array; any other gets a
			// one-element array holding null.
			for(Control control:startlist){
				if(control.argcount==0){
					control.execute(new Object[]{});
				}else{
					control.execute(new Object[1]);
				}
			}
		} catch (Exception e) {
			// Any failure, including one thrown by a start control, aborts construction as a
			// RestException.
			throw new RestException(e);
		}
	}
	/**
	 * 服务启动。
	 * @param request
	 * @param response
	 * @throws RestException 
	 */
	public void doservice(HttpServletRequest request,HttpServletResponse response) throws RestException{
		try 
		{
			//添加字符集支持。
			request.setCharacterEncoding(pcharset);
			response.setCharacterEncoding(pcharset);
			response.setContentType("text/html;charset="+pcharset);
			//获取请求类型。
			String rtype = request.getMethod();
			//是否为GET或POST类请求，
			if(!"get".equalsIgnoreCase(rtype)&&!"post".equalsIgnoreCase(rtype)){
				// Methods other than GET and POST, such as PUT or DELETE, get 405 before any
				// lookup.
				response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
				return;
			}
			//获取请求url。
			String url=request.getRequestURI();
			// For URI "/app/user/5" with context "/app", the lookup key becomes "/user/5".
			String contxt=RestProcess.getContextpath(request);
			//获取匹配Control的url
			String actionUrl=url.substring(contxt.length());
			
			//url根据编辑后的数组中的位置，找到具体的control。
			String destPath=getActurl(actionUrl);
			
			// null means there was no exact key and no parameterised pattern fitted, so the
			// request gets 404.
			if(destPath==null){
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			//获取到控制类。
			final Control control=urlmappings.get(destPath);
			ControlParam contrlParam = null;
			
			// Path parameters are cut from actionUrl only for controls flagged to take a
			// ControlParam.
			if(control.isControlParam){
				contrlParam=createRequestParam(control.getPathinfo(), actionUrl, request, response);
			}
			//放入上下文，。
			ControlContext.setActionContext(config.getServletContext(), request,response);
			//如果是方法级别的Control。
			if(ACTION_TYPE_METHOD_SERVLET==control.getActtype()){
				Object re = null;
				if(control.isControlParam){
					//如果存在queryparam参数，也就是参数位置带有ControlParam的控制层方法参数。
					re=control.execute(new Object[]{contrlParam});
				}else{
					re=control.execute(new Object[]{});
				}
				//执行完法方法后，跳转到Render进行处理。
				proceRender(control.getRenderclasstype(), request, response, re);
			}else if(ACTION_TYPE_CLASS_GWT==control.getActtype()){
				//如果是GWT类型的，默认第一个参数，是请求类型。第二个参数是为返回类型。
				control.execute(new Object[]{request,response});
			}
		}catch (Exception e) {
			throw new RestException(e);
		}
	}
	/**
	 * A null result writes nothing, a ControlRender renders itself, and anything else is written
	 * as its toString() and the writer is closed.
	 */
	private void proceRender(int renderClassType,HttpServletRequest request,HttpServletResponse response,Object result
			) throws Exception{
		if(result==null)
			return;
		if(result instanceof ControlRender){
			((ControlRender)result).go(request, response);
		}else{
			//直接输出字符串。
			response.getWriter().write(result.toString());
			response.getWriter().close();
		}
	}
	/**
	 * Each destroy control is called with no arguments; a failure is logged so the remaining
	 * controls still run, and the container factory is destroyed last.
	 */
	public void destroy()
	{
		for(Control control:	destroylist){
			try {
				control.execute(new Object[]{});
			} catch (Exception e) {
				log.error(e);
			}
		}
		containerFactory.destroy();
	}
	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initUrlmappings(List<Object> klasses) throws SecurityException, NoSuchMethodException
	{
		for(Object bean:klasses)
		{
			//当为GWT时，注意的是，方法doPost方法。
			Class[] interfaces=bean.getClass().getInterfaces();
			// A bean whose interface carries RemoteServiceRelativePath takes only the GWT route;
			// any other bean is scanned for ControlMarked.
			boolean isgwt=false;
			for(Class<?> interfacecls:interfaces){
				RemoteServiceRelativePath remotePath=interfacecls.getAnnotation(RemoteServiceRelativePath.class);
				
				if(remotePath!=null){
					// The key is "/" + the "maingwt" init parameter + "/" + the annotation value,
					// so "app" and "greet" give "/app/greet"; a bean without a public
					// doPost(HttpServletRequest, HttpServletResponse) throws NoSuchMethodException
					// and fails construction.
					Control contral=new Control(
							bean, 
							bean.getClass().getMethod("doPost", new Class[]{
									HttpServletRequest.class,HttpServletResponse.class}),
									ACTION_TYPE_CLASS_GWT,null);
					//默认为class.
					urlmappings.put("/"+config.getInitParameter("maingwt")+"/"+
							remotePath.value(), contral);
					isgwt=true;
				}
			}
			
			if(isgwt)
				continue;
			
			/**
			 * 加载ControlInfo，获得路径。
			 */
			final Class<?> klass=bean.getClass();
			ControlMarked controlMark=klass.getAnnotation(ControlMarked.class);
			if(controlMark==null)
				continue;
			// getDeclaredMethods sees only methods declared on the bean's own class, not inherited
			// ones.
			for(Method method:klass.getDeclaredMethods())
			{
				ControlMapping actionMethod=method.getAnnotation(ControlMapping.class);
				if(actionMethod==null)
					continue;
				//寻址标识。
				PathInfo pathinfo=createPathInfo(
						RestUtil.concatContralPath(controlMark.path(), actionMethod.path()));
				if(pathinfo==null)
					continue;
				//设置pre.
				pathinfo.setPrepath(controlMark.path());
				Control contral=new Control(bean, method,ACTION_TYPE_METHOD_SERVLET,pathinfo);
				// A method with an empty mapping path gets no URL but can still join the start and
				// destroy lists; a duplicate path replaces the earlier Control.
				if(!RestUtil.isEmpty(actionMethod.path())){
					urlmappings.put(pathinfo.getPath(), contral);
				}
				//判断其是否为自启动。
				if(actionMethod.isload()){
					startlist.add(contral);
				}
				//判断是否为destroy.
				if(actionMethod.isdestroy()){
					destroylist.add(contral);
				}
			}
		}
		//注意，其实可以excpeton这个时候，因为路径相同等问题。
		
	}
	/**
	 * 匹配的时候，图片其实尽量匹配什么，而不是质量什么。
	 * 4步走法。
	 * 0,找到和其完全相关的url.
	 * 1,和路径相关的获取帅选掉。
	 * 2,如果路径带参数少，也就是比较准的选回起来。
	 * 3, 全路径应该匹配上，为前提。
	 * 4,如果参数数量比较多，也应该比较准，而且应该相同。
	 * @param requestUrl
	 * @return
	 */
	private String getActurl(String requestUrl){
		//全匹配的。如果为0就处理0的情况。
		if(urlmappings.containsKey(requestUrl))
			return requestUrl;
		//“/”分割请求路径。
		String curpath=null;
		// split drops trailing empty strings, so "/user/5" and "/user/5/" both give 3 pieces ("",
		// "user", "5"), matching the count stored for "/user/{id}".
		final int requestSegments=requestUrl.split("/").length;//和ALL相匹配。
		int slen=-1;
		int alen=-1;
		for(String key:urlmappings.keySet()){
			PathInfo pathinfo=urlmappings.get(key).getPathinfo();
			//静态路径和GWT路径跳过。
			if(pathinfo==null||pathinfo.getPathtype()==PathInfo.PATH_TYPE_NOPARAM){
				continue;
			}
			//start 相符合。
			if(!requestUrl.startsWith(pathinfo.getPrepath())){
				continue;
			}
			//起始相匹配。
			final String startWith=pathinfo.getStartwith();
			final int pslen=startWith.length();
			//参数个数相同。
			final int palen=pathinfo.getParamcount();
			// The best candidate so far is kept if its static prefix is longer; a new key replaces
			// it only with an equal or longer prefix and fewer parameters.
			if(slen!=-1&&slen>pslen)//如果开始的的非起始数字小于一致就取前面一个。因为小，匹配的相关值，就多，匹配机率就高。
				continue;
			if(alen!=-1&&alen<=palen)//如果"{xx}"的个数多，就取前面一个，前面次为1.
				continue;
			//全路径相符合。
			if(requestSegments!=pathinfo.getAllcount()){
				continue;
			}
			//开始相符合。
			if(!requestUrl.startsWith(startWith)){
				continue;
			}
			if(!RestUtil.isMatcher(pathinfo.getRegex(), requestUrl))
				continue;
			//最优处理。
			slen=pslen;
			alen=palen;
			curpath=key;
			// One parameter is the fewest a parameterised path can have, so no later key can win
			// and the scan stops; ties otherwise go to whichever key the HashMap yields first.
			if(alen==1)//如果指定格式，就为他具体执行行的路的路径。
				break;
		}
		return curpath;
	}
	/**
	 * 如果是REST方式，动态参数，是否冲突。
	 * @param pathinfo
	 * @param requestPath
	 * @return
	 */
	private ControlParam createRequestParam(PathInfo pathinfo,String requestPath
			,HttpServletRequest request,HttpServletResponse response){
		ControlParam controlParam=new ControlParam(request, response);
		//取出带{}参数。
		if(!pathinfo.isIspath()||pathinfo.getPathtype()==PathInfo.PATH_TYPE_NOPARAM||pathinfo.getParanms().size()==0)
			return controlParam;
		// Each parameter name maps to a segment index; for "/user/5" the split is "", "user", "5",
		// so index 2 yields "5".
		String[] spart=requestPath.split("/");
		for(String key:pathinfo.getParanms().keySet())
		{
			controlParam.setPathParam(key, spart[pathinfo.getParanms().get(key)]);
		}
		return controlParam;
	}
	
	/**
	 * An empty path only gets ispath false. For "/user/{id}", startwith becomes "/user/" and
	 * allcount 3, while a static path keeps the whole path as startwith.
	 */
	private PathInfo createPathInfo(String path) {
		PathInfo pathinfo=new PathInfo();
		if(RestUtil.isEmpty(path))
		{
			pathinfo.setIspath(false);
		}else{
			pathinfo.setPath(path);
			String[] pieces=path.split("/");
			//有动态参数后,排除所有动态路径前缀。
			String spt=(path.indexOf("{")==-1?path:path.substring(0,path.indexOf("{")));
			//动态参数和静态路径。
			if(path.indexOf("{")!=-1){
				pathinfo.setPathtype(PathInfo.PATH_TYPE_HASPARAM);//动态路径。
				//初始化参数。
				RestUtil.initParanms(pathinfo.getParanms(),path);
			}else{
				pathinfo.setPathtype(PathInfo.PATH_TYPE_NOPARAM);//静态路径。
			}
			pathinfo.setAllcount(pieces.length);
			pathinfo.setStartwith(spt);
		}
		return pathinfo;
	}
	
	/**
	 * The name is tried first as a class name; "Guice" is not one, so the second try builds the
	 * factory class name in ContainerFactory's package.
	 */
	private ContainerFactory createContainerFactory(String container) throws RestException {
		ContainerFactory factory = tryInitContainerFactory(container);
		if (factory == null) {
			// If the name is not a class, it is used as a short name, e.g. "Guice" becomes
			// "org.brivibex.container.GuiceContainerFactory".
			factory = tryInitContainerFactory(ContainerFactory.class.getPackage().getName()+"."+container + ContainerFactory.class.getSimpleName());
		}
		if (factory == null) {
			throw new RestException("创建容器失败'" + container + "'.");
		}
		return factory;
	}
	
	private ContainerFactory tryInitContainerFactory(String container) {
		try {
			// A missing class, a failing no-argument constructor or an object of another type all
			// come back as null, so the caller can try the next name.
			Object factory = Class.forName(container).newInstance();
			if (!(factory instanceof ContainerFactory)) {
				return null;
			}
			return (ContainerFactory) factory;
		} catch(Exception e) {
			return null;
		}
	}
	/**
	 * Returns the "encoding" init parameter, read in the constructor; it stays null until a
	 * RestProcess has been built.
	 */
	public static String getDefaultCharSet()
	{
			return pcharset;
	}
	
}
