package com.velnodex.b.a;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An item: a label and the listener the select key fires while it is highlighted.
 */
public class l extends com.velnodex.emulator.lcd.h {

  private ActionListener listener;

  private boolean selectable;

  public l(com.velnodex.browser.n label, ActionListener listener, boolean selectable) {
    super(label);
    this.listener = listener;
    this.selectable = selectable;
  }

  public boolean isSelectable() {
    return selectable;
  }

  /** Paints the label, inverted while highlighted. */
  public void a(com.velnodex.emulator.lcd.s gc) {
    if (char_()) {
      gc.do_(0, 0, i(), n());
      gc.a(c());
    }
    super.a(gc);
  }

  public void select() {
    if (listener != null) {
      listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, af()));
    }
  }
}
