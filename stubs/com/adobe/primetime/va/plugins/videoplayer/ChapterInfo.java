// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// as the project's Omniture heartbeat tracker fills it: the chapter playing (times in seconds).
package com.adobe.primetime.va.plugins.videoplayer;

public class ChapterInfo {
    public double length;
    public long position;
    public double startTime;
}
