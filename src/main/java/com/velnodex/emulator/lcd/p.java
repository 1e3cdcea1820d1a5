package com.velnodex.emulator.lcd;

import java.awt.Dimension;

/**
 * The LCD's layout: each screen takes the whole LCD above the soft keys' row.
 */
public class p implements m {

  public Dimension if_(i container) {
    return container.a();
  }

  public void a(i container) {
    int rows = container.n() - container.try_().getMaxHeight();
    for (int k = 0; k < container.getChildCount(); k++) {
      n screen = container.getChild(k);
      screen.for_(0, 0);
      screen.if__2(container.i(), rows);
    }
  }
}
