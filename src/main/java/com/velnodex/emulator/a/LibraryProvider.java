package com.velnodex.emulator.a;

/**
 * Provides libraries by name.
 */
public interface LibraryProvider {

  /** The names of the libraries this provider serves. */
  public String[] listLibraries();

  /** The library of that name, or null. */
  public Library loadLibrary(String name);
}
