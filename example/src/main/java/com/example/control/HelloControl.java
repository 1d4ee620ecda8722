/*
 * Sample controller mounted at /rest/hello whose methods return greeting text; the /{name} route
 * echoes its name path parameter after "hello, ".
 */
package com.example.control;

import org.brivibex.web.ControlMapping;
import org.brivibex.web.ControlMarked;
import org.brivibex.web.ControlParam;

@ControlMarked(path="/rest/hello")
public class HelloControl {
	@ControlMapping(path="/world")
	public String world(){
		return "hello, world";
	}
	@ControlMapping(path="/{name}")
	public String name(ControlParam param){
		return "hello, "+param.getPathParam("name");
	}
}
