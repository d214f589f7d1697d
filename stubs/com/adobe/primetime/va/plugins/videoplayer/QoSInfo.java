// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// as the project's Omniture heartbeat tracker names it: quality-of-service figures; the tracker
// reports none.
package com.adobe.primetime.va.plugins.videoplayer;

public class QoSInfo {
}
