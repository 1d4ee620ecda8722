/*
 * Control bean implementing Destroyable; it counts destroy calls in a static field for the
 * lifecycle test.
 */
package org.brivibex.testcontrol;

import org.brivibex.web.ControlMarked;
import org.brivibex.web.Destroyable;

@ControlMarked(path="/pool")
public class PoolBean implements Destroyable {
	public static int destroyed;

	public void destroy(){
		destroyed++;
	}
}
