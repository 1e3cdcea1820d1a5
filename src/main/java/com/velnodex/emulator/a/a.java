package com.velnodex.emulator.a;

/**
 * A plug-in, started with the executive once the devices are in place.
 */
public interface a {

  public void a(l executive);
}
