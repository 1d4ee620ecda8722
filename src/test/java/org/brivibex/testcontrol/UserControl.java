/*
 * Test control under /user with one fixed route and three path-parameter patterns. The tests use
 * it to check that literal segments win over placeholders, such as /user/admin/x reaching admin
 * rather than tab, and that paths of unmatched depth give 404.
 */
package org.brivibex.testcontrol;

import org.brivibex.web.ControlMapping;
import org.brivibex.web.ControlMarked;
import org.brivibex.web.ControlParam;

@ControlMarked(path="/user")
public class UserControl implements Cloneable {
	@ControlMapping(path="/hello")
	public String hello(){
		return "你好";
	}
	@ControlMapping(path="/{id}")
	public String user(ControlParam param){
		return "user:"+param.getPathParam("id");
	}
	@ControlMapping(path="/{id}/{tab}")
	public String tab(ControlParam param){
		return param.getPathParam("id")+":"+param.getPathParam("tab");
	}
	@ControlMapping(path="/admin/{tab}")
	public String admin(ControlParam param){
		return "admin:"+param.getPathParam("tab");
	}
}
