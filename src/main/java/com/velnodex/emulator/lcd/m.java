package com.velnodex.emulator.lcd;

import java.awt.Dimension;

/**
 * Lays out the widgets of a panel.
 */
public interface m {

  /** Preferred size of the panel. */
  public Dimension if_(i container);

  /** Sets the bounds of the panel's widgets. */
  public void a(i container);
}
