/*
 * Turns JSON text into Gson's generic Java values using strict parsing, and rewraps any Gson parse
 * failure as an IllegalArgumentException.
 */
package com.sm.sweethome3d.sourceforge;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;

/**
 * Parses JSON text into plain Java values: objects as Map, arrays as List, numbers as Double,
 * true and false as Boolean, strings and null.
 */
final class JsonParser {
  /**
   * Strict mode rejects lenient syntax such as unquoted names. The one Gson instance is built once
   * and then shared by every parse call.
   */
  private static final Gson GSON = new GsonBuilder().setStrictness(Strictness.STRICT).create();

  private JsonParser() {
  }

  /**
   * @throws IllegalArgumentException if the content isn't valid JSON.
   */
  static Object parse(String content) {
    try {
      return GSON.fromJson(content, Object.class);
    } catch (JsonParseException ex) {
      // The Gson exception is kept as the cause, so its message and stack trace are not lost.
      throw new IllegalArgumentException(ex.getMessage(), ex);
    }
  }
}
