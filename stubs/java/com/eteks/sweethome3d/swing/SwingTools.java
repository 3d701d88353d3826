package com.eteks.sweethome3d.swing;

import java.net.URL;

/**
 * Stand-in for the host program's Swing helpers.
 */
public class SwingTools {
  /**
   * Prints the document that the host program would open in a browser.
   */
  public static void showDocumentInBrowser(URL url) {
    System.out.println("Browser would open " + url);
  }

  public static float getResolutionScale() {
    // This stub always returns 1, unlike Sweet Home 3D, which derives the scale from the screen
    // resolution.
    return 1f;
  }
}
