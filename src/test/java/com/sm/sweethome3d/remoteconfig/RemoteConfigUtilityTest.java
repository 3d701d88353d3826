/*
 * Checks RemoteConfigUtility.queryRemoteConfig against a local HTTP server. A served config is
 * stored in user preferences, and a second query within a day is not sent. A failed query keeps
 * the stored config and the fetch time, and a later query reaches the server again. Each test
 * resets preferences and starts a fresh server on a free port.
 */
package com.sm.sweethome3d.remoteconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RemoteConfigUtilityTest {
    /**
     * Counts the requests the handler receives. It starts at zero for each test, since JUnit
     * creates a new instance per test.
     */
    private final AtomicInteger queries = new AtomicInteger();

    @BeforeEach
    void serveConfig() throws Exception {
        UserPrefUtility.resetPrefs();
        // Port 0 picks a free port. The port actually bound is put into the config URL property
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.json", exchange -> {
            queries.incrementAndGet();
            // Every request to this path gets the same body.
            byte[] body = "{\"windows_review_multiple\": 4, \"version\": \"test-1\", \"resetPrefsOnStartup\": true}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(RemoteConfigUtility.CONFIG_URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json");
    }

    @Test
    void servedConfigIsSavedAndNotQueriedAgainWithin24Hours() {
        RemoteConfigUtility.queryRemoteConfig();
        RemoteConfig saved = UserPrefUtility.getSavedConfig();
        assertEquals(4, saved.getWindowsCount());
        assertEquals("test-1", saved.getVersion());
        assertTrue(UserPrefUtility.canResetPrefs());

        // A second query right after the first must not reach the server, so queries stays at 1.
        RemoteConfigUtility.queryRemoteConfig();
        assertEquals(1, queries.get());
    }

    @Test
    void failedQueryKeepsTheSavedConfigAndIsTriedAgain() {
        RemoteConfigUtility.queryRemoteConfig();
        // Moving the stored fetch time 25 hours back makes the next query due. lastConfigTime
        // reading it back below shows that this is the key UserPrefUtility uses.
        long dayAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25);
        Preferences.userNodeForPackage(UserPrefUtility.class).putLong("lAST_CONFIG_FETCH", dayAgo);
        String servedUrl = System.getProperty(RemoteConfigUtility.CONFIG_URL_PROPERTY);
        // No context matches the new path, so the server answers 404 and the query fails.
        System.setProperty(RemoteConfigUtility.CONFIG_URL_PROPERTY, servedUrl.replace("config.json", "missing"));

        RemoteConfigUtility.queryRemoteConfig();
        assertEquals("test-1", UserPrefUtility.getSavedConfig().getVersion());
        // The failed query leaves the fetch time at dayAgo, so a query is still due afterwards.
        assertEquals(dayAgo, UserPrefUtility.lastConfigTime().getTime());

        System.setProperty(RemoteConfigUtility.CONFIG_URL_PROPERTY, servedUrl);
        RemoteConfigUtility.queryRemoteConfig();
        // The count is two, the first query and this one, because the failed request never reached
        // the counting handler.
        assertEquals(2, queries.get());
    }
}
