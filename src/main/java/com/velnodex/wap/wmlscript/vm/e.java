package com.velnodex.wap.wmlscript.vm;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a compiled unit's fields from a stream and counts the bytes read since the last reset.
 */
class e {

  private InputStream in;

  private long count;

  public e(InputStream in) {
    this.in = in;
  }

  /** Bytes read since the last reset. */
  public long a() {
    return count;
  }

  /** Starts counting again from zero. */
  public void null_() {
    count = 0;
  }

  /** One byte. */
  public byte if_() throws IOException {
    int b = in.read();
    if (b < 0) {
      throw new EOFException("unexpected end of unit");
    }
    count++;
    return (byte) b;
  }

  /** A multi-byte unsigned integer: 7 bits a byte, high bit set on all but the last. */
  public long new_() throws IOException {
    long value = 0;
    int b;
    do {
      b = readU8();
      value = (value << 7) | (b & 0x7f);
    } while ((b & 0x80) != 0);
    return value;
  }

  public int readU8() throws IOException {
    return if_() & 0xff;
  }

  /** A big-endian signed integer of n bytes. */
  public int readInt(int n) throws IOException {
    int value = if_();
    for (int i = 1; i < n; i++) {
      value = (value << 8) | readU8();
    }
    return value;
  }

  public byte[] readBytes(int n) throws IOException {
    byte[] bytes = new byte[n];
    for (int i = 0; i < n; i++) {
      bytes[i] = if_();
    }
    return bytes;
  }
}
