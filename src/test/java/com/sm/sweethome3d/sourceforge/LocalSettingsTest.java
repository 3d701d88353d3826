/*
 * Checks that LocalSettings round-trips values through its folder. A folder that does not exist
 * yet reports existed as false, and written keys are read back by a new instance. A boolean that
 * was never set reads false, and setting a string to null removes it once write runs.
 */
package com.sm.sweethome3d.sourceforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LocalSettingsTest {
  @Test
  void writtenSettingsAreReadBackAndNullRemovesAKey() throws IOException {
    // This subfolder does not exist yet, so the first instance finds nothing and write has to
    // create it.
    File folder = new File(Files.createTempDirectory("settings").toFile(), "missing");
    LocalSettings settings = new LocalSettings(folder);
    assertFalse(settings.existed());
    settings.setBoolean(LocalSettings.NEW_USER, true);
    settings.setString(LocalSettings.TOOLBAR_BUTTON_URL, "https://app.example/");
    settings.write();

    LocalSettings readSettings = new LocalSettings(folder);
    assertTrue(readSettings.existed());
    assertTrue(readSettings.getBoolean(LocalSettings.NEW_USER));
    assertFalse(readSettings.getBoolean(LocalSettings.ONBOARDING_SHOWN));
    assertEquals("https://app.example/", readSettings.getString(LocalSettings.TOOLBAR_BUTTON_URL));
    readSettings.setString(LocalSettings.TOOLBAR_BUTTON_URL, null);
    readSettings.write();
    assertNull(new LocalSettings(folder).getString(LocalSettings.TOOLBAR_BUTTON_URL));
  }
}
