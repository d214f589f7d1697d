// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// which the project's Omniture heartbeat tracker calls: a callback with one argument.
package com.adobe.primetime.core;

public interface ICallback {
    Object call(Object argument);
}
