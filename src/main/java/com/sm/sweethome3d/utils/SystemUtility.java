/*
 * Reads the host OS, version and CPU architecture from system properties and uses them to choose
 * how to open links. Links open through the native Swift bridge on macOS 13 or later on ARM, and
 * through java.awt.Desktop everywhere else. sendMailToSupport builds a mailto link carrying the
 * analytics support id. Errors in both actions are printed, not thrown.
 */
package com.sm.sweethome3d.utils;

import com.eteks.sweethome3d.analytics.AnalyticsManager;
import com.eteks.sweethome3d.tools.OperatingSystem;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;

public class SystemUtility {

  /**
   * Maps os.arch to a folder name by checking for "86": "x86" gives "x86" and "amd64" gives "x64";
   * the flag argument does not change the result.
   */
  public static String windowsArc(boolean withoutPreSlash) {
      return (System.getProperty("os.arch").contains("86")) ? "x86" : "x64";
  }
    public static String macOsArc() {
        return (System.getProperty("os.arch").contains("86")) ? "x86" : "x64";
    }

    public static String systemArc() {
      return System.getProperty("os.arch");
    }

    public static String osVersion() {
      return System.getProperty("os.version");
    }

    public static boolean macOsCpuIsArm() {
      return (System.getProperty("os.arch").contains("aarch64"));
    }

    public static boolean macSupportedBySwiftBridge() {
        // All three must hold: macOS, os.version at least "13.00" by
        // OperatingSystem.compareVersions, and an aarch64 CPU, so an Intel Mac on 14.0 returns
        // false.
        return (OperatingSystem.isMacOSX() && OperatingSystem.compareVersions(System.getProperty("os.version"), "13.00") >= 0 && macOsCpuIsArm());
    }

    public static boolean windowsSupportedBySwiftBridge() {
        // Prints os.version to standard output without a newline on every call.
        System.out.print(System.getProperty("os.version"));

        return (OperatingSystem.isWindows() && OperatingSystem.compareVersions(System.getProperty("os.version"), "10.00") >= 0);
    }


    public static void openUrlInBrowser(String url) {
        // Only Macs that pass macSupportedBySwiftBridge use the bridge's openURL; every other
        // system, older Macs included, goes to the default browser.
        if (OperatingSystem.isMacOSX() && macSupportedBySwiftBridge()) {
            LogUtility.log("Opening url from bridge -> " + url);
            SwiftBridgeLoader.getInstance().libraryBridge.openURL(url);
        } else {
            try {
                Desktop.getDesktop().browse(URI.create((url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendMailToSupport() {
        try {
            String to = "support@mail.example";
            String fullUserId = "Ticket id:" + AnalyticsManager.getInstance().getUserIdForSupport();
            String fullName = "Sweet Home 3D " + OperatingSystem.standardName();
            String messageBody = "\n\n\n\n\n\n\n\n" + fullUserId;


            // Encode the email parts properly, especially spaces in the body
            String encodedSubject = URLEncoder.encode(fullName, "UTF-8").replace("+", "%20");
            // URLEncoder turns spaces into '+', which mail clients show literally in a mailto
            // link, so they become %20; the leading blank lines place the ticket id below where
            // the user types.
            String encodedBody = URLEncoder.encode(messageBody, "UTF-8").replace("+", "%20");

            // Construct the mailto link with proper formatting
            String mailtoUri = String.format("mailto:%s?subject=%s&body=%s", to, encodedSubject, encodedBody);

            // Open the URI using Desktop's mail client
            Desktop.getDesktop().mail(new URI(mailtoUri));

        } catch (Exception e) {
            // Failures, including a platform without Desktop mail support, are only printed, so
            // the caller gets no signal.
            e.printStackTrace();
            System.out.println("Failed to open email client. Please ensure you have a default email application set up.");
        }
    }
}
