package com.velnodex.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * String and resource helpers.
 */
public class Util {

  /**
   * Splits a string on any of the delimiter characters; empty pieces are dropped.
   */
  public static String[] split(String s, String delimiters) {
    // StringTokenizer skips empty pieces, so "a,,b" split on "," gives {"a", "b"}, and "" gives an
    // empty array.
    StringTokenizer st = new StringTokenizer(s, delimiters);
    String[] parts = new String[st.countTokens()];
    for (int n = 0; n < parts.length; n++) {
      parts[n] = st.nextToken();
    }
    return parts;
  }

  /**
   * Opens a resource by name: relative to the base URL when one is given, else from the class
   * path. Null when there is no such resource.
   */
  public static InputStream openResource(String name, URL base) throws IOException {
    if (base != null) {
      return new URL(base, name).openStream();
    }
    // Class loader resource names take no leading slash, so "/x.properties" is looked up as
    // "x.properties".
    return Util.class.getClassLoader().getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
  }

  /**
   * Loads a Properties resource found as openResource(name, base) finds it.
   */
  public static Properties loadProperties(String name, URL base) throws IOException {
    InputStream in = openResource(name, base);
    // A null from openResource becomes an IOException naming the resource.
    if (in == null) {
      throw new IOException("Resource not found: " + name);
    }
    try {
      Properties props = new Properties();
      props.load(in);
      return props;
    } finally {
      // The stream is closed even when load throws.
      in.close();
    }
  }
}
