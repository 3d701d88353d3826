package com.eteks.sweethome3d.tools;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the host program's operating system helper. It answers from os.name, unless the
 * system property stubs.os.name is set, so that the add-on classes can take their Windows or macOS
 * paths on another system.
 */
public class OperatingSystem {
  private static String getName() {
    return System.getProperty("stubs.os.name", System.getProperty("os.name"));
  }

  public static boolean isWindows() {
    return getName().startsWith("Windows");
  }

  public static boolean isMacOSX() {
    return getName().startsWith("Mac OS X");
  }

  /**
   * Returns a negative number, zero or a positive number as version1 is older than, equal to
   * or newer than version2, comparing their dot separated numbers one by one.
   */
  public static int compareVersions(String version1, String version2) {
    String [] parts1 = version1.split("\\.");
    String [] parts2 = version2.split("\\.");
    for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
      int difference = getNumber(parts1, i) - getNumber(parts2, i);
      if (difference != 0) {
        return difference;
      }
    }
    return 0;
  }

  private static int getNumber(String [] parts, int index) {
    if (index >= parts.length) {
      return 0;
    }
    String digits = parts [index].replaceAll("\\D.*", "");
    return digits.isEmpty() ? 0 : Integer.parseInt(digits);
  }

  public static String standardName() {
    return getName() + " " + System.getProperty("os.version");
  }

  public static File getDefaultApplicationFolder() throws IOException {
    // This stub always returns ~/.host-app, whereas Sweet Home 3D picks a folder for each system,
    // such as Application Support on macOS.
    return new File(System.getProperty("user.home"), ".host-app");
  }
}
