package com.facebook;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** Stand-in for Facebook's GraphResponse (see FacebookSdk): a successful answer (HTTP 200, no error). */
public class GraphResponse {
    public FacebookRequestError getError() {
        return null;
    }

    public HttpURLConnection getConnection() {
        try {
            // Never connects, and its response code is fixed at 200.
            return new HttpURLConnection(new URL("https://graph.facebook.com/me")) {
                {
                    responseCode = HTTP_OK;
                }

                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
