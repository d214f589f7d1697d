/*
 * Base callback with empty handlers; subclasses override only the network events they need.
 */
package com.velbeno.alpha.ningxia.utils;

public class NetworkListener {
    public void onNetworkDisconnected(){}

    public void onNetworkChanged(TANetWorkUtil.netType newType){}
}
