package com.velbeno.alpha.ningxia.start;

import org.junit.rules.ExternalResource;

import server.StandInServer;

/** The stand-in backend of stubs/server on ports 80 and 8090, up for each test of the class that holds this rule. */
public class Backend extends ExternalResource {

    @Override
    protected void before() throws Exception {
        StandInServer.start(80, 8090);
    }

    @Override
    protected void after() {
        StandInServer.stop();
    }
}
