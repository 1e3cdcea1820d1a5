package com.velnodex.emulator.a;

/**
 * A view of a device, showing content data.
 */
public interface View {

  /** Shows the data. */
  public void show(ContentData data) throws Exception;

  /** Closes the view. */
  public void close();
}
