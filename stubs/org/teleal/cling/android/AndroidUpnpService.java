/*
 * Stand-in for Cling 1.x (org.teleal.cling.android.AndroidUpnpService): what the binder of
 * AndroidUpnpServiceImpl offers to the activity that binds it.
 */
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

	UpnpService get();

	Registry getRegistry();

	ControlPoint getControlPoint();
}
