package com.velnodex.wap.core;

import java.nio.charset.StandardCharsets;

/**
 * The character sets a WBXML document may be encoded in, by IANA MIB number: UTF-8 (106).
 */
public class CharsetRegistry {
  private static final int UTF_8 = 106;

  /**
   * Only the name UTF-8 is accepted, in any letter case; every other name throws instead of
   * falling back.
   */
  public int getCharsetMib(String name) throws WbxmlException {
    if (!name.equalsIgnoreCase("UTF-8")) {
      throw new WbxmlException("Unsupported charset: " + name);
    }
    return UTF_8;
  }

  public StringEncoder getStringEncoder(int mib) throws WbxmlException {
    if (mib != UTF_8) {
      throw new WbxmlException("Unsupported charset MIB: " + mib);
    }
    return new StringEncoder(StandardCharsets.UTF_8);
  }
}
