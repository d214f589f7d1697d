// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// as the project's Omniture heartbeat tracker uses it. An analytics service is not rebuilt: the
// heartbeat only holds its plugins; the plugins log what they are told and send nothing.
package com.adobe.primetime.va;

import java.util.ArrayList;
import java.util.List;

public class Heartbeat {

    private final HeartbeatDelegate delegate;
    private final List<Object> plugins;
    private HeartbeatConfig config = new HeartbeatConfig();

    public Heartbeat(HeartbeatDelegate delegate, List<?> plugins) {
        this.delegate = delegate;
        this.plugins = new ArrayList<Object>(plugins);
    }

    public void configure(HeartbeatConfig config) {
        this.config = config;
    }
}
