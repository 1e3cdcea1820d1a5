package com.velnodex.wap.core;

/**
 * The WBXML multi-byte integer (mb_u_int32).
 */
public class MultiByteInt {

  /**
   * Seven bits a byte, most significant first; every byte but the last has 0x80 set.
   */
  public static byte[] encode(int value) {
    // At most five bytes cover all 32 bits; for example 300 encodes as 0x82 0x2C.
    int n = 1;
    while ((value >>> (7 * n)) != 0 && n < 5) {
      n++;
    }
    byte[] bytes = new byte[n];
    for (int i = n - 1; i >= 0; i--) {
      bytes[i] = (byte) ((value & 0x7F) | (i == n - 1 ? 0 : 0x80));
      value >>>= 7;
    }
    return bytes;
  }
}
