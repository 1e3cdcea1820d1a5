package com.velnodex.emulator.lcd;

import java.awt.Dimension;

/**
 * Lays out the widgets of a panel.
 */
public interface WidgetLayout {

  /** Preferred size of the panel. */
  public Dimension preferredLayoutSize(WidgetPanel container);

  /** Sets the bounds of the panel's widgets. */
  public void layoutContainer(WidgetPanel container);
}
