package com.velnodex.emulator.a;

/**
 * Provides libraries by name.
 */
public interface j {

  /** The names of the libraries this provider serves. */
  public String[] do_();

  /** The library of that name, or null. */
  public e if_(String name);
}
