// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// to which the heartbeat would report its failures; the stand-in sends nothing and never fails,
// so it tells its delegate nothing.
package com.adobe.primetime.va;

public abstract class HeartbeatDelegate {
}
