/*
 * Test control under /app that implements the GWT service interface; its doPost writes "gwt",
 * which the tests expect from a POST to /app/greet.
 */
package org.brivibex.testcontrol;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.brivibex.web.ControlMarked;

@ControlMarked(path="/app")
public class GreetControl implements GreetService {
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException{
		response.getWriter().write("gwt");
	}
}
