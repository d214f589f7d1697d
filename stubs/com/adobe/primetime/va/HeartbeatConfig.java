// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// as the project's Omniture heartbeat tracker configures it.
package com.adobe.primetime.va;

public class HeartbeatConfig {
    public boolean debugLogging;
}
