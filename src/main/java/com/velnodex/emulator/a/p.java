package com.velnodex.emulator.a;

/**
 * A library function was given an argument it cannot take.
 */
public class p extends k {

  public p(String message) {
    super(message);
  }
}
