/*
 * Counts, in static fields the lifecycle test reads, how often its load-flagged and
 * destroy-flagged methods are invoked.
 */
package org.brivibex.testcontrol;

import org.brivibex.web.ControlMapping;
import org.brivibex.web.ControlMarked;

@ControlMarked(path="/life")
public class LifeControl {
	public static int loads;
	public static int destroys;

	@ControlMapping(isload=true)
	public void load(){
		loads++;
	}
	@ControlMapping(isdestroy=true)
	public void destroy(){
		destroys++;
	}
}
