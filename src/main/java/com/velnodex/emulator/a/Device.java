package com.velnodex.emulator.a;

/**
 * A device: it gives views for classes of content data.
 */
public interface Device {

  /** A new view for data of that class, or null when the device shows no such data. */
  public View createView(Class dataClass) throws Exception;
}
