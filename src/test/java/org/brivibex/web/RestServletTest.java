package org.brivibex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.brivibex.testcontrol.ToolControl;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lorsavan.filter.EncodFilter;

public class RestServletTest {
	@ClassRule
	public static TemporaryFolder tmp=new TemporaryFolder();
	/**
	 * The default JDK client does not follow redirects, so the 302 from /tool/redirect is seen as
	 * is.
	 */
	private static final HttpClient client=HttpClient.newHttpClient();
	/**
	 * The filter fills this on a server thread and the test thread drains it, hence a blocking
	 * queue with a timed poll.
	 */
	private static final BlockingQueue<String> afterRequest=new LinkedBlockingQueue<String>();
	private static Server server;

	static ServletContextHandler restContext(){
		ServletContextHandler ctx=new ServletContextHandler();
		ctx.setContextPath("/ctx");
		ServletHolder rest=ctx.addServlet(RestServlet.class, "/*");
		rest.setInitParameter("control_packages", "org.brivibex.testcontrol");
		rest.setInitParameter("encoding", "UTF-8");
		// Set to app, the path of GreetControl, whose GWT service the tests reach at /app/greet.
		rest.setInitParameter("maingwt", "app");
		// A positive init order loads the servlet at startup, so control load methods run when the
		// server starts rather than on the first request.
		rest.setInitOrder(1);
		return ctx;
	}
	static Server start(ServletContextHandler ctx) throws Exception{
		// Port 0 lets the operating system pick a free port; send reads the real one back from the
		// connector.
		Server jetty=new Server(new InetSocketAddress("127.0.0.1", 0));
		jetty.setHandler(ctx);
		jetty.start();
		return jetty;
	}
	@BeforeClass
	public static void startServer() throws Exception{
		// Must be set before any upload request so files land in the rule's temporary folder.
		ToolControl.uploadDir=tmp.getRoot().getPath();
		ServletContextHandler ctx=restContext();
		ctx.addServlet(new ServletHolder(new HttpServlet(){
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException{
				resp.getWriter().print(req.getCharacterEncoding()+","+resp.getCharacterEncoding()+","+req.getAttribute("msg"));
			}
		}), "/view");
		// Registered by class alone with no init parameters; failedInitTakesServletOutOfService
		// expects its init to fail.
		ctx.addServlet(RestServlet.class, "/broken/*");
		FilterHolder encoding=new FilterHolder(EncodFilter.class);
		encoding.setInitParameter("encoding", "GBK");
		// Applies only to direct requests, not to the forward from /tool/forward, so the forward
		// test sees UTF-8 while the direct /view test sees GBK.
		ctx.addFilter(encoding, "/view", EnumSet.of(DispatcherType.REQUEST));
		ctx.addFilter(new FilterHolder(new Filter(){
			public void init(FilterConfig config){}
			public void destroy(){}
			public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException{
				// The request is read only after the chain returns, so it is null when the servlet
				// has already cleared the per-thread context; String.valueOf turns that null into
				// the text "null".
				chain.doFilter(req, resp);
				afterRequest.add(String.valueOf(ControlContext.getRequest()));
			}
		}), "/tool/context", EnumSet.of(DispatcherType.REQUEST));
		server=start(ctx);
	}
	@AfterClass
	public static void stopServer() throws Exception{
		server.stop();
	}
	static HttpResponse<String> send(String method, String path, String contentType, String body) throws Exception{
		// Reads the port actually bound, since the server was started on port 0.
		int port=((ServerConnector)server.getConnectors()[0]).getLocalPort();
		HttpRequest.Builder request=HttpRequest.newBuilder(URI.create("http://127.0.0.1:"+port+"/ctx"+path))
				.method(method, body==null?HttpRequest.BodyPublishers.noBody():HttpRequest.BodyPublishers.ofString(body));
		if(contentType!=null)
			request.header("Content-Type", contentType);
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
	static HttpResponse<String> get(String path) throws Exception{
		return send("GET", path, null, null);
	}

	@Test
	public void staticRouteWritesResultInEncoding() throws Exception{
		HttpResponse<String> response=get("/user/hello");
		assertEquals(200, response.statusCode());
		assertEquals("你好", response.body());
		// Expects text/html with the configured UTF-8 charset; lowercasing absorbs the container's
		// charset casing.
		assertEquals("text/html;charset=utf-8", response.headers().firstValue("Content-Type").get().toLowerCase());
		assertEquals("你好", send("POST", "/user/hello", null, "").body());
	}
	@Test
	public void pathParamRouteChoosesBestPattern() throws Exception{
		assertEquals("user:42", get("/user/42").body());
		// /user/admin/x fits both /admin/{tab} and /{id}/{tab}; the literal segment must win.
		assertEquals("admin:x", get("/user/admin/x").body());
		assertEquals("7:y", get("/user/7/y").body());
		// Three segments deeper than any pattern, and the bare control path has no empty-path
		// method, so both give 404.
		assertEquals(404, get("/user/1/2/3").statusCode());
		assertEquals(404, get("/user").statusCode());
	}
	@Test
	public void unmappedPathAndOtherMethodAreRefused() throws Exception{
		assertEquals(404, get("/nope").statusCode());
		// PUT is refused with 405, while GET and POST reach the same route.
		assertEquals(405, send("PUT", "/user/hello", null, "").statusCode());
	}
	@Test
	public void gwtRouteBesideOtherRoutes() throws Exception{
		assertEquals("gwt", send("POST", "/app/greet", null, "").body());
		assertEquals("user:7", get("/user/7").body());
		assertEquals(404, get("/nope").statusCode());
	}
	@Test
	public void renderForwardsRedirectsAndStreams() throws Exception{
		// The request encoding comes from the REST servlet's UTF-8 setting and survives the
		// forward; msg is the attribute that ToolControl.forward set.
		assertEquals("UTF-8,utf-8,hi", get("/tool/forward").body());
		HttpResponse<String> redirect=get("/tool/redirect");
		assertEquals(302, redirect.statusCode());
		// Location includes the context path, so the redirect target was resolved under /ctx.
		assertTrue(redirect.headers().firstValue("Location").get().endsWith("/ctx/user/hello"));
		HttpResponse<String> download=get("/tool/download");
		assertEquals("abc", download.body());
		assertTrue(download.headers().firstValue("Content-Type").get().startsWith("application/octet-stream"));
		assertEquals("attachment; filename=a.txt", download.headers().firstValue("Content-Disposition").get());
	}
	@Test
	public void controlParamConverts() throws Exception{
		// Traced through ToolControl.param: get gives n; the picked map holds only name; the
		// sorted full map includes the empty align; the bean round trip gives n3; width becomes a
		// JSON string; the JSON to XML to JSON trip returns the input; the grid holds total 9 and
		// one row with empty defaults.
		assertEquals("n|{name=n}|{align=, name=n, width=3}|n3|{\"width\":\"3\"}|{\"a\":\"1\"}|"
				+"{\"total\":9,\"rows\":[{\"name\":\"n\",\"width\":3,\"header\":\"\",\"align\":\"\",\"render\":\"\"}],\"colmodel\":[]}",
				get("/tool/param?name=n&width=3&align=").body());
	}
	@Test
	public void controlContextHoldsCurrentRequestOnly() throws Exception{
		assertEquals("/ctx:v:utf-8", get("/tool/context?q=v").body());
		// The filter runs on the same thread after the servlet returns, and "null" shows the
		// context had been cleared by then.
		assertEquals("null", afterRequest.poll(5, TimeUnit.SECONDS));
	}
	@Test
	public void uploadKeepsListedExtensionsAndFields() throws Exception{
		// Three parts: an allowed .txt file, a refused .exe file and a plain form field.
		String body="--XX\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"a.txt\"\r\n\r\nabc\r\n"
				+"--XX\r\nContent-Disposition: form-data; name=\"bad\"; filename=\"b.exe\"\r\n\r\nzz\r\n"
				+"--XX\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n--XX--\r\n";
		assertEquals("ok", send("POST", "/tool/upload", "multipart/form-data; boundary=XX", body).body());
		assertEquals("hi", ToolControl.uploaded.get("note"));
		assertFalse(ToolControl.uploaded.containsKey("bad"));
		File saved=new File(ToolControl.uploaded.get("doc"));
		// Only the ending is fixed: the saved name ends with an underscore and the original file
		// name.
		assertTrue(saved.getName().endsWith("_a.txt"));
		assertEquals(tmp.getRoot(), saved.getParentFile());
		assertEquals("abc", new String(Files.readAllBytes(saved.toPath())));
		// A non-multipart POST leaves the upload result null.
		send("POST", "/tool/upload", "application/x-www-form-urlencoded", "a=1");
		assertNull(ToolControl.uploaded);
		String big="--XX\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"c.txt\"\r\n\r\n"+"x".repeat(2000)+"\r\n--XX--\r\n";
		// A 2000-byte file part makes the request fail with 500 and leaves no result.
		assertEquals(500, send("POST", "/tool/upload", "multipart/form-data; boundary=XX", big).statusCode());
		assertNull(ToolControl.uploaded);
	}
	@Test
	public void failedInitTakesServletOutOfService() throws Exception{
		assertEquals(500, get("/broken/x").statusCode());
		// After the failed init the servlet is out of service, so the same path now answers 404.
		assertEquals(404, get("/broken/x").statusCode());
	}
	@Test
	public void encodFilterSetsEncoding() throws Exception{
		// Direct requests get GBK from the filter on both request and response, and carry no msg
		// attribute.
		assertEquals("GBK,GBK,null", get("/view").body());
	}
}
