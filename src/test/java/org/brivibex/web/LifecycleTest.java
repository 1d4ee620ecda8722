/*
 * Starts a server with the REST context and checks the control lifecycle. Load-flagged methods
 * must have run once at start. Destroy-flagged methods and Destroyable beans must have run once at
 * stop.
 */
package org.brivibex.web;

import static org.junit.Assert.assertEquals;

import org.brivibex.testcontrol.LifeControl;
import org.brivibex.testcontrol.PoolBean;
import org.eclipse.jetty.server.Server;
import org.junit.Test;

public class LifecycleTest {
	@Test
	public void loadRunsAtStartDestroyAtStop() throws Exception{
		Server server=RestServletTest.start(RestServletTest.restContext());
		assertEquals(1, LifeControl.loads);
		assertEquals(0, LifeControl.destroys);
		server.stop();
		assertEquals(1, LifeControl.destroys);
		assertEquals(1, PoolBean.destroyed);
	}
}
