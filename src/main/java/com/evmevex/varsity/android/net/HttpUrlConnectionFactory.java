package com.evmevex.varsity.android.net;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * HttpUrlConnectionFactory can be used as a factory for generating HttpUrlConnections. Returns
 * null if the connection could not be created.
 */
@Singleton
public class HttpUrlConnectionFactory {
    @Inject
    public HttpUrlConnectionFactory() {
    }

    /**
     * Returns null when the URL is malformed or opening fails, so callers must check the result.
     * openConnection does not connect; the caller sets the request method and headers first. Only
     * http and https URLs yield an HttpURLConnection.
     */
    public HttpURLConnection createConnection(String urlString) {
        try {
            URL url = new URL(urlString);
            return (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            DpsLog.e(DpsLogCategory.NETWORK, e);
            return null;
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.NETWORK, e);
            return null;
        }
    }
}
