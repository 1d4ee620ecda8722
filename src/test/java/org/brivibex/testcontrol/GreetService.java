/*
 * Empty GWT remote service interface whose relative-path annotation names greet.
 */
package org.brivibex.testcontrol;

import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("greet")
public interface GreetService {
}
