package com.velnodex.emulator.a;

/**
 * A library: its functions are its public methods named "_" and the function name.
 */
public class e {

  private String name;

  public e(String name) {
    this.name = name;
  }
}
