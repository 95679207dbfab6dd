/*
 * Checks two start-up paths of MainApplication under Robolectric. The first is a fresh install,
 * after which the object graph and Folio's DAO exist and UpgradePrefs holds "31.3.0" as
 * oldViewerVersion. The second is an upgrade from 31.2.9 with a stored entitlement ticket, which
 * is expected to send a request carrying that ticket to /entitlement/devices and then advance the
 * stored version. That test serves requests from a JDK HttpServer on a free loopback port, points
 * the ServerUrl system property at it, and undoes both in a finally block.
 */
package com.evmevex.varsity.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.persistence.UpgradeHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    /**
     * Robolectric reuses the JVM, so the DAO fields, open-helper count and image loader are reset
     * here; otherwise the next test's app would start on this test's state.
     */
    @After
    public void endProcess() throws Exception
    {
        AppTestSupport.endProcess();
    }

    @Test
    public void freshInstallBuildsTheGraphAndStoresTheViewerVersion() throws Exception
    {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        assertNotNull(app.getApplicationGraph());
        assertNotNull(Folio.getDao());
        SharedPreferences upgradePrefs = app.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        // A fresh install has no stored version, so start-up writes the current one.
        assertEquals("31.3.0", upgradePrefs.getString("oldViewerVersion", null));
    }

    @Test
    public void upgradeFromBelow313WithAStoredTicketReregistersTheDevice() throws Exception
    {
        // The server's handler thread writes to this list while the test thread polls it.
        final List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                // Joins path and body with "?", so a body "ticket=T-1" sent to
                // /entitlement/devices is recorded as "/entitlement/devices?ticket=T-1".
                requests.add(exchange.getRequestURI().getPath() + "?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        String serverUrl = System.getProperty("ServerUrl", "");
        // This has to be set before upgradeViewer runs so that its requests reach this server.
        System.setProperty("ServerUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        try
        {
            MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
            app.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE).edit().putString("oldViewerVersion", "31.2.9").commit();
            app.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).edit().putString("entitlementTicket", "T-1").commit();

            // The app already started with fresh-install prefs, so the upgrade is run again by
            // hand on the values just stored.
            app.getApplicationGraph().get(UpgradeHelper.class).upgradeViewer();

            AppTestSupport.await(new Callable<Boolean>()
            {
                @Override
                public Boolean call()
                {
                    return !requests.isEmpty();
                }
            });
            assertTrue(requests.get(0), requests.get(0).startsWith("/entitlement/devices?") && requests.get(0).contains("ticket=T-1"));
            assertEquals("31.3.0", app.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE).getString("oldViewerVersion", null));
        }
        finally
        {
            System.setProperty("ServerUrl", serverUrl);
            server.stop(0);
        }
    }
}
