/*
 * Holds the feature flags and links read from a remote JSON configuration. download opens the
 * configured URL with timeouts, readContent collects at most 64 KB of UTF-8 text, and parse turns
 * the top-level JSON object into an immutable instance. The constructor passes both links through
 * isWebUrl, so the getters return only an http or https URL or null. Any network, size or format
 * problem reaches callers of download as an IOException.
 */
package com.sm.sweethome3d.sourceforge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Feature flags downloaded from a remote Firebase configuration file.
 */
final class RemoteConfig {
  /**
   * System property that, when set, replaces CONFIG_URL as the download address.
   */
  static final String CONFIG_URL_PROPERTY = "com.sm.sweethome3d.sourceforge.configUrl";
  static final String CONFIG_URL =
      "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.firebasestorage.app/o/sourceforge%2Fconfig.json?alt=media";
  /**
   * Timeouts in milliseconds; SourceForgeSupport waits for the download for their sum plus one
   * second, 16000 ms.
   */
  static final int CONNECT_TIMEOUT = 5000;
  static final int READ_TIMEOUT = 10000;

  private static final String ONBOARDING_ENABLED = "o";
  private static final String ONBOARDING_FORCED = "a";
  private static final String TOOLBAR_BUTTON_ENABLED = "t";
  private static final String TOOLBAR_BUTTON_URL = "u";
  private static final String FULL_VERSION_URL = "f";

  /**
   * Largest accepted body in bytes; readContent fails as soon as more than this has been read.
   */
  private static final int MAX_CONTENT_SIZE = 65536;

  private final boolean onboardingEnabled;
  private final boolean onboardingForced;
  private final boolean toolbarButtonEnabled;
  private final String toolbarButtonUrl;
  private final String fullVersionUrl;

  RemoteConfig(boolean onboardingEnabled, boolean onboardingForced,
               boolean toolbarButtonEnabled, String toolbarButtonUrl, String fullVersionUrl) {
    this.onboardingEnabled = onboardingEnabled;
    this.onboardingForced = onboardingForced;
    // Links that aren't http or https URLs are dropped to null.
    this.toolbarButtonUrl = isWebUrl(toolbarButtonUrl) ? toolbarButtonUrl : null;
    this.fullVersionUrl = isWebUrl(fullVersionUrl) ? fullVersionUrl : null;
    // Assigned after the link is filtered because it depends on it: enabled true with a mailto:
    // link yields false.
    this.toolbarButtonEnabled = toolbarButtonEnabled && this.toolbarButtonUrl != null;
  }

  public boolean isOnboardingEnabled() {
    return this.onboardingEnabled;
  }

  public boolean isOnboardingForced() {
    return this.onboardingForced;
  }

  public boolean isToolbarButtonEnabled() {
    return this.toolbarButtonEnabled;
  }

  public String getToolbarButtonUrl() {
    return this.toolbarButtonUrl;
  }

  public String getFullVersionUrl() {
    return this.fullVersionUrl;
  }

  /**
   * Downloads and parses the remote configuration. Must be called in background.
   * @throws IOException if the remote configuration can't be downloaded.
   */
  public static RemoteConfig download() throws IOException {
    URL configUrl = new URL(System.getProperty(CONFIG_URL_PROPERTY, CONFIG_URL));
    URLConnection connection = configUrl.openConnection();
    connection.setConnectTimeout(CONNECT_TIMEOUT);
    connection.setReadTimeout(READ_TIMEOUT);
    connection.setUseCaches(false);
    connection.setRequestProperty("Accept", "application/json");
    // Only HTTP connections expose a status; any other scheme, such as a file URL given by the
    // property, is read directly.
    if (connection instanceof HttpURLConnection) {
      HttpURLConnection httpConnection = (HttpURLConnection)connection;
      try {
        // Any status other than 200 is a failure, and disconnect runs whether reading succeeds or
        // throws.
        if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          throw new IOException("Unexpected response code " + httpConnection.getResponseCode());
        }
        return parse(readContent(httpConnection.getInputStream()));
      } finally {
        httpConnection.disconnect();
      }
    } else {
      return parse(readContent(connection.getInputStream()));
    }
  }

  static RemoteConfig parse(String content) throws IOException {
    Object configuration;
    try {
      configuration = JsonParser.parse(content);
    } catch (IllegalArgumentException ex) {
      throw new IOException("Invalid configuration: " + ex.getMessage());
    }
    // A valid JSON array, string or number at top level is rejected too.
    if (!(configuration instanceof Map)) {
      throw new IOException("Invalid configuration: not an object");
    }
    Map<?, ?> configurationMap = (Map<?, ?>)configuration;
    // A missing or false flag always means the feature is disabled
    return new RemoteConfig(
        isEnabled(configurationMap.get(ONBOARDING_ENABLED)),
        isEnabled(configurationMap.get(ONBOARDING_FORCED)),
        isEnabled(configurationMap.get(TOOLBAR_BUTTON_ENABLED)),
        getString(configurationMap.get(TOOLBAR_BUTTON_URL)),
        getString(configurationMap.get(FULL_VERSION_URL)));
  }

  private static String getString(Object value) {
    return value instanceof String ? (String)value : null;
  }

  private static boolean isEnabled(Object value) {
    // Only Boolean true or a Double equal to 1 turns a flag on; null, false, strings and other
    // numbers keep it off.
    return Boolean.TRUE.equals(value)
        || value instanceof Double && ((Double)value).doubleValue() == 1;
  }

  static boolean isWebUrl(String url) {
    if (url == null) {
      return false;
    }
    try {
      // MalformedURLException, thrown for text without a known protocol, is an IOException and
      // yields false.
      String protocol = new URL(url).getProtocol();
      return "https".equals(protocol) || "http".equals(protocol);
    } catch (IOException ex) {
      return false;
    }
  }

  private static String readContent(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      byte [] buffer = new byte [4096];
      int bytesRead;
      while ((bytesRead = in.read(buffer)) != -1) {
        content.write(buffer, 0, bytesRead);
        // Checked after each chunk of up to 4096 bytes, so a body of exactly 65536 bytes passes
        // while 65537 fails.
        if (content.size() > MAX_CONTENT_SIZE) {
          throw new IOException("Configuration too large");
        }
      }
      return new String(content.toByteArray(), "UTF-8");
    } finally {
      // The stream is closed even when the size limit or a read error ends the loop.
      in.close();
    }
  }
}
