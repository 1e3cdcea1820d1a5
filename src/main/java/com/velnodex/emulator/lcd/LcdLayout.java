package com.velnodex.emulator.lcd;

import java.awt.Dimension;

/**
 * The LCD's layout: each screen takes the whole LCD above the soft keys' row.
 */
public class LcdLayout implements WidgetLayout {

  public Dimension preferredLayoutSize(WidgetPanel container) {
    return container.getSize();
  }

  public void layoutContainer(WidgetPanel container) {
    // The bottom font height, 8 rows with LcdFont, stays free for the soft keys. Every screen gets
    // the same bounds, so they overlap.
    int rows = container.getHeight() - container.getFont().getMaxHeight();
    for (int k = 0; k < container.getChildCount(); k++) {
      Widget screen = container.getChild(k);
      screen.setLocation(0, 0);
      screen.setSize(container.getWidth(), rows);
    }
  }
}
