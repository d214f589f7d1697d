/*
 * Stand-in for Cling 1.x (org.teleal.cling.UpnpService): the UPnP stack behind an
 * AndroidUpnpService. The callers only ask it for its network router.
 */
package org.teleal.cling;

import org.teleal.cling.transport.Router;

public interface UpnpService {

	Router getRouter();
}
