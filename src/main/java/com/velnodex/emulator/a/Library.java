package com.velnodex.emulator.a;

/**
 * A library: its functions are its public methods named "_" and the function name.
 */
public class Library {

  private String name;

  /**
   * callLibrary finds functions among the runtime class's public methods, not by this name.
   */
  public Library(String name) {
    this.name = name;
  }
}
