package com.velnodex.wap.wmlscript.vm;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a compiled unit's fields from a stream and counts the bytes read since the last reset.
 */
class UnitReader {

  private InputStream in;

  private long count;

  public UnitReader(InputStream in) {
    this.in = in;
  }

  /** Bytes read since the last reset. */
  public long getCount() {
    return count;
  }

  /** Starts counting again from zero. */
  public void resetCount() {
    count = 0;
  }

  /** One byte. */
  public byte readByte() throws IOException {
    // End of stream throws instead of returning -1, so a short unit fails at the read. Only a byte
    // actually read adds one to the count.
    int b = in.read();
    if (b < 0) {
      throw new EOFException("unexpected end of unit");
    }
    count++;
    return (byte) b;
  }

  /** A multi-byte unsigned integer: 7 bits a byte, high bit set on all but the last. */
  public long readMultiByteInt() throws IOException {
    long value = 0;
    int b;
    do {
      b = readU8();
      // Each byte shifts in seven more bits. For example, 0x81 0x00 gives 128.
      value = (value << 7) | (b & 0x7f);
    } while ((b & 0x80) != 0);
    return value;
  }

  public int readU8() throws IOException {
    return readByte() & 0xff;
  }

  /** A big-endian signed integer of n bytes. */
  public int readInt(int n) throws IOException {
    // The first byte is sign-extended, so the result is signed. For example, 0xFF 0xFE with n 2
    // gives -2.
    int value = readByte();
    for (int i = 1; i < n; i++) {
      value = (value << 8) | readU8();
    }
    return value;
  }

  public byte[] readBytes(int n) throws IOException {
    byte[] bytes = new byte[n];
    for (int i = 0; i < n; i++) {
      bytes[i] = readByte();
    }
    return bytes;
  }
}
