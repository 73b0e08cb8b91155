package com.zaltarix;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import api.ApiClient;
import api.ApiHost;
import http.HttpClient;
import standin.server.StandInServer;

/** Points the app at a new stand-in server through the base URL setting, with no HTTP client left from before. */
public final class StandInServers {
    private StandInServers() {
    }

    public static StandInServer start(File dataDir) throws Exception {
        StandInServer server = StandInServer.start(0, dataDir);
        System.setProperty(ApiHost.PROPERTY, server.baseUrl());
        HttpClient.init(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(ApiClient.class, "config", null);
        return server;
    }

    public static void stop(StandInServer server) {
        server.stop();
        System.clearProperty(ApiHost.PROPERTY);
    }
}
