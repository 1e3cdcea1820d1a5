package com.velnodex.a;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class StreamUtil {

  /**
   * Reads a stream to its end, closes it and returns its bytes.
   */
  public static byte[] readAll(InputStream in) throws IOException {
    try {
      return in.readAllBytes();
    } finally {
      // The stream is closed even when the read throws.
      in.close();
    }
  }
}
