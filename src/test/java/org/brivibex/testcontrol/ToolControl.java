/*
 * Test control under /tool with one route per feature of the rendering and parameter API. The
 * routes cover forwarding with a request attribute, redirecting, streaming a download and reading
 * the per-thread context. They also cover converting parameters to beans, maps, JSON and XML, and
 * handling multipart upload. Static fields pass the upload directory in and the parsed upload
 * result out to the tests.
 */
package org.brivibex.testcontrol;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import org.brivibex.web.ControlContext;
import org.brivibex.web.ControlMapping;
import org.brivibex.web.ControlMarked;
import org.brivibex.web.ControlParam;
import org.brivibex.web.ControlRender;
import org.lorsavan.MyFileupload;
import org.lorsavan.model.Column;

@ControlMarked(path="/tool")
public class ToolControl {
	public static String uploadDir;
	/**
	 * Volatile because it is written on a server thread and read by the test thread after the
	 * response arrives.
	 */
	public static volatile HashMap<String,String> uploaded;

	@ControlMapping(path="/forward")
	public ControlRender forward(ControlParam param){
		// The /view servlet reads this value as the msg request attribute after the forward.
		param.set("msg", "hi");
		return new ControlRender("/view");
	}
	@ControlMapping(path="/redirect")
	public ControlRender redirect(){
		return new ControlRender("/user/hello", ControlRender.GOTO_REDIRECT);
	}
	@ControlMapping(path="/download")
	public ControlRender download() throws Exception{
		return new ControlRender(new ByteArrayInputStream("abc".getBytes()), "application/octet-stream", "a.txt");
	}
	@ControlMapping(path="/context")
	public String context(){
		return ControlContext.getServletContext().getContextPath()+":"+ControlContext.getRequest().getParameter("q")
				+":"+ControlContext.getResponse().getCharacterEncoding();
	}
	@ControlMapping(path="/param")
	public String param(ControlParam p){
		Column col=p.params2bean(Column.class);
		// Round-trips the bean through JSON, so one request checks both conversion directions.
		Column back=p.jsonstr2bean(Column.class, p.bean2jsonstr(col));
		return p.get("name")+"|"+p.getMap("name","align")+"|"+new TreeMap<String,Object>(p.getMap())
				+"|"+back.getName()+back.getWidth()+"|"+p.map2jsonstr(p.getMap("width"))
				+"|"+p.xmlstr2jsonstr(p.jsonstr2xmlstr("{\"a\":\"1\"}"))+"|"+p.gridDataModel2jsonstr(Arrays.asList(col), 9);
	}
	@ControlMapping(path="/upload")
	public String upload(ControlParam param) throws Exception{
		// Only .txt files are accepted here; the tests expect a 2000-byte file part to fail with
		// status 500 and leave this field null.
		uploaded=MyFileupload.upload(param.getHttpRequest(), uploadDir, ".txt", 1024);
		return "ok";
	}
}
