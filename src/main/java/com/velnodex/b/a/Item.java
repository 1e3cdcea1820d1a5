package com.velnodex.b.a;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An item: a label and the listener the select key fires while it is highlighted.
 */
public class Item extends com.velnodex.emulator.lcd.TextLine {

  private ActionListener listener;

  /**
   * Only stored and reported here.
   */
  private boolean selectable;

  public Item(com.velnodex.browser.Text label, ActionListener listener, boolean selectable) {
    super(label);
    this.listener = listener;
    this.selectable = selectable;
  }

  public boolean isSelectable() {
    return selectable;
  }

  /** Paints the label, inverted while highlighted. */
  public void paint(com.velnodex.emulator.lcd.LcdCanvas gc) {
    if (isHighlighted()) {
      // The fill uses the current colour; the label is then drawn in the inverse colour.
      gc.fillRect(0, 0, getWidth(), getHeight());
      gc.setColor(getInverseColor());
    }
    super.paint(gc);
  }

  public void select() {
    if (listener != null) {
      // The event's command is the label's content. With no listener, select does nothing.
      listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getContent()));
    }
  }
}
