/*
 * Checks RemoteConfig.parse and download. It covers which JSON values turn flags on, that only web
 * URLs are kept, and that malformed or non-object content fails with an IOException whose message
 * starts with Invalid configuration. It also checks the 64 KiB size limit on downloaded content.
 */
package com.sm.sweethome3d.sourceforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RemoteConfigTest {
  @Test
  void onlyTrueAndOneEnableAFlag() throws IOException {
    // Flags o and a accept true or the number 1, while t ignores the string true. The second parse
    // shows that 2 and the string 1 leave o and a off, while a real true turns t on.
    RemoteConfig config = RemoteConfig.parse(
        "{\"o\": true, \"a\": 1, \"t\": \"true\", \"u\": \"https://app.example/\"}");
    assertTrue(config.isOnboardingEnabled());
    assertTrue(config.isOnboardingForced());
    assertFalse(config.isToolbarButtonEnabled());
    config = RemoteConfig.parse("{\"o\": 2, \"a\": \"1\", \"t\": true, \"u\": \"https://app.example/\"}");
    assertFalse(config.isOnboardingEnabled());
    assertFalse(config.isOnboardingForced());
    assertTrue(config.isToolbarButtonEnabled());
  }

  @Test
  void nonWebUrlsAreDroppedAndTurnTheButtonOff() throws IOException {
    // Both the file URL and the ftp URL are dropped to null, and the toolbar button is off even
    // though t is true.
    RemoteConfig config = RemoteConfig.parse(
        "{\"t\": true, \"u\": \"file:/etc/hosts\", \"f\": \"ftp://app.example/\"}");
    assertNull(config.getToolbarButtonUrl());
    assertNull(config.getFullVersionUrl());
    assertFalse(config.isToolbarButtonEnabled());
  }

  @Test
  void invalidOrNonObjectContentFails() {
    // The cases are a truncated value, an unquoted name, trailing data after the object, a
    // top-level array and empty text.
    for (String content : Arrays.asList("{\"o\": tru", "{o: true}", "{\"o\": true} {", "[true]", "")) {
      try {
        RemoteConfig.parse(content);
        fail("Accepted " + content);
      } catch (IOException ex) {
        assertTrue(ex.getMessage().startsWith("Invalid configuration"), ex.getMessage());
      }
    }
  }

  @Test
  void contentOver64KiBFailsAndUpTo64KiBIsRead() throws IOException {
    File file = File.createTempFile("flags", ".json");
    StringBuilder padding = new StringBuilder();
    // The padding makes content exactly 65536 ASCII characters, hence 65536 bytes. The second
    // write adds one more byte, which must be rejected.
    while (padding.length() < 65536 - "{\"o\": true, \"p\": \"\"}".length()) {
      padding.append(' ');
    }
    String content = "{\"o\": true, \"p\": \"" + padding + "\"}";
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    // A file URI works as the config URL, so download reads the local file without any server.
    System.setProperty(RemoteConfig.CONFIG_URL_PROPERTY, file.toURI().toString());
    assertTrue(RemoteConfig.download().isOnboardingEnabled());

    Files.write(file.toPath(), (content + " ").getBytes(StandardCharsets.UTF_8));
    try {
      RemoteConfig.download();
      fail("Accepted more than 64 KiB");
    } catch (IOException ex) {
      assertEquals("Configuration too large", ex.getMessage());
    }
  }
}
