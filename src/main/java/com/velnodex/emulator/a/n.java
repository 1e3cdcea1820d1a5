package com.velnodex.emulator.a;

/**
 * A view of a device, showing content data.
 */
public interface n {

  /** Shows the data. */
  public void a(d data) throws Exception;

  /** Closes the view. */
  public void a();
}
