package com.velnodex.emulator.a;

/**
 * A plug-in, started with the executive once the devices are in place.
 */
public interface Plugin {

  /**
   * Emulator starts each plug-in once, after the lcd device exists and before the first URL.
   */
  public void start(Executive executive);
}
