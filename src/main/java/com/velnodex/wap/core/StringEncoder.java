package com.velnodex.wap.core;

import java.nio.charset.Charset;

/**
 * Encodes the strings of a WBXML document in its character set.
 */
public class StringEncoder {
  private Charset charset;

  public StringEncoder(Charset charset) {
    this.charset = charset;
  }

  /**
   * The bytes of a string, with the terminator when terminate is set.
   */
  public byte[] encode(String string, boolean terminate) {
    byte[] data = string.getBytes(charset);
    if (!terminate) {
      return data;
    }
    // The terminator comes from flush, so a string ended here ends with the same bytes the encoder
    // writes when it closes one.
    byte[] end = flush();
    byte[] bytes = new byte[data.length + end.length];
    System.arraycopy(data, 0, bytes, 0, data.length);
    System.arraycopy(end, 0, bytes, data.length, end.length);
    return bytes;
  }

  /**
   * The bytes that end an inline string.
   */
  public byte[] flush() {
    return new byte[] {0x00};
  }
}
