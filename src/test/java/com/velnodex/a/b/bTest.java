/*
 * Checks that constructing b refuses bad keys with b's own messages. expiredKey builds keys in b's
 * layout from name and e-mail hashes, so that each test reaches a later check by matching one more
 * field.
 */
package com.velnodex.a.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.junit.Test;

public class bTest {

  /** A key in b's layout for the given hashes, always dated 1 January 2000. */
  private static String expiredKey(int nameHash, int emailHash) {
    // Bytes 0-7 hold the two hashes low byte first, bytes 8-13 fixed fields, and bytes 14-15 the
    // year 2000 low byte first.
    byte[] block = new byte[16];
    for (int n = 0; n < 4; n++) {
      block[n] = (byte) (nameHash >> (8 * n));
      block[4 + n] = (byte) (emailHash >> (8 * n));
    }
    block[8] = 1;
    block[12] = 1;
    block[13] = 1;
    block[14] = (byte) 2000;
    block[15] = (byte) (2000 >> 8);
    byte[] keyBytes = new byte[16];
    for (int idx = 0; idx < 128; idx++) {
      // Bit idx of the key comes from bit idx/16 of block byte idx%16, which interleaves the
      // block's bits.
      if ((block[idx % 16] & (1 << (idx / 16))) != 0) {
        keyBytes[idx / 8] |= 1 << (idx % 8);
      }
    }
    BigInteger q = new BigInteger(1, keyBytes);
    int check = 0x27 - q.mod(BigInteger.valueOf(0x27)).intValue();
    // The check value, from 1 to 0x27, goes in the low byte before the number is written in base
    // 26.
    return q.shiftLeft(8).or(BigInteger.valueOf(check)).toString(26);
  }

  private static void refused(String key, String name, String email, String message) {
    try {
      new b(key, name, email);
      fail("accepted " + key);
    } catch (Exception e) {
      // The key in a message is replaced by KEY, so the expected text does not depend on the key.
      assertEquals(message, e.getMessage().replace(key, "KEY"));
    }
  }

  @Test
  public void keysAreRefused() {
    String name = "Ann Smith", email = "ann@example.org";
    // The dash is dropped before parsing, and z is not a base-26 digit.
    refused("zz-zz", name, email, "For input string: \"zzzz\" under radix 26");
    refused("12-34", name, email, "Invalid license key, KEY");
    refused(expiredKey("Bob".hashCode(), email.hashCode()), name, email, "Invalid licencee name for license key, KEY");
    refused(expiredKey(name.hashCode(), "carl@example.org".hashCode()), name, email,
        "Invalid licencee e-mail address for license key, KEY");
    // With both hashes right, only the expiry check is left to fail.
    refused(expiredKey(name.hashCode(), email.hashCode()), name, email, "License key has expired, KEY");
  }
}
