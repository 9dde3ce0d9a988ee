package com.prirolin;

import com.prirolin.utils.Constants;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app from the command line under Robolectric, its host: see LaunchApp. The web
 * service's replacement (stubs/webservice) is started on a free local port first and the app's
 * service setting points at it.
 *
 * <pre>mvn -q test-compile exec:exec@run-app</pre>
 */
public final class RunApp {
    public static void main(String[] args) throws Exception {
        stubserver.StubServer server = stubserver.StubServer.start(0);
        System.setProperty(Constants.SERVICE_HOST_PROPERTY, server.baseUrl());
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
