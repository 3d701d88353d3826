/*
 * Prints a diagnostic message to standard output, and in test mode first posts it as JSON to a
 * Slack incoming webhook built with the JDK HttpClient and Gson.
 */
package com.sm.sweethome3d.utils;

import com.eteks.sweethome3d.tools.OperatingSystem;
import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

public class LogUtility {

    static boolean LOG_TO_SLACK = true;

    public static void log(Object o) {

        // Both flags must be on for the webhook path; with either off, the message goes only to
        // the console.
        if (LOG_TO_SLACK && TestContants.TESTING_APP) {

            String webhookUrl = "https://hooks.slack.com/services/YOUR_WEBHOOK_PATH";
            // Underscores make the platform line italic in Slack, and the object's own text
            // follows on the next line.
            String message = "_App: SweetHome3D - "+ OperatingSystem.standardName()+"_\n" + o.toString();

            Map<String, String> payload = new HashMap<>();
            payload.put("text", message);

            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(webhookUrl))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(new Gson().toJson(payload)))
                    .build();

            try {
                // send blocks the calling thread until the webhook answers; on any failure the
                // stack trace is printed and the message still reaches the console.
                HttpResponse<String> response = client.send(request,
                        HttpResponse.BodyHandlers.ofString());
                System.out.println("(Slack:"+response.statusCode()+") " + o);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(o);
            }

        } else {
            System.out.println(o);
        }

    }
}
