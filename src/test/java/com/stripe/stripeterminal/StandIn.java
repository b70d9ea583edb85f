package com.stripe.stripeterminal;

import java.io.IOException;

import standin.StandInServer;

/** Starts the stand-in server once for the test class and points the terminal and the app at it. */
final class StandIn {
    private static StandInServer server;

    /**
     * Synchronized and run only once, so every test in the JVM shares one server. Port 0 lets it
     * take any free port.
     */
    static synchronized void start() throws IOException {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("api.base.url", server.url());
            System.setProperty("backend.base.url", server.url());
        }
    }
}
