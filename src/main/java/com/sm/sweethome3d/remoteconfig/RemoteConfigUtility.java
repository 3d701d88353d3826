/*
 * Fetches the remote configuration at most about once a day and hands it to the user preferences.
 * queryRemoteConfig compares the current time with the saved last-fetch time. Only when more than
 * 24 whole hours have passed does it GET the JSON, parse it into a RemoteConfig and pass the
 * result to UserPrefUtility.initFromRemoteConfig.
 */
package com.sm.sweethome3d.remoteconfig;

import com.google.gson.Gson;
import com.sm.sweethome3d.utils.LogUtility;
import com.sm.sweethome3d.utils.UserPrefUtility;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;

public class RemoteConfigUtility {
    /**
     * System property whose value, when set, replaces the config URL. It is read again on each query.
     */
    static final String CONFIG_URL_PROPERTY = "com.sm.sweethome3d.remoteconfig.configUrl";

    /**
     * Queries the remote config from server
     * Not thread-safe
     */
    public static void queryRemoteConfig() {
        RemoteConfig config = RemoteConfig.empty();
        // Elapsed hours are truncated: 24 h 59 min gives 24, which is not above 24, so a fetch
        // needs at least 25 elapsed hours.
        long timeSinceLastFetchHours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - UserPrefUtility.lastConfigTime().getTime());
        long timeIntervalBetweenQueriesHours = 24;

        if (timeSinceLastFetchHours > timeIntervalBetweenQueriesHours) {
            LogUtility.log("Quering config from server...");

            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(System.getProperty(CONFIG_URL_PROPERTY, "https://remote-host.example/config-7_5_9.json")))
                    .GET()
                    .build();

            // use the client to send the request
            try {
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                Gson gson = new Gson();
                config = gson.fromJson(response.body(), RemoteConfig.class);
                LogUtility.log("Fetched RemoteConfig -> " + config.jsonRep());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtility.log("Error while fetching RemoteConfig..." + e.getMessage());
            }

            // Runs even after a failed request, so preferences then receive the empty config
            // created at the start.
            UserPrefUtility.initFromRemoteConfig(config);
        } else {
            LogUtility.log("Not quering remoteconfig, < " + timeIntervalBetweenQueriesHours + "h");
        }
    }
}
