package com.velnodex.b.a;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * A screen of the LCD: its widgets stack from the top; the soft keys and back have a label and an
 * action each. Back with no action of its own closes the screen.
 */
public class Screen extends com.velnodex.emulator.lcd.WidgetPanel {

  private String name;

  /**
   * Holds only keys whose label is not null.
   */
  private Hashtable labels = new Hashtable();

  private Hashtable actions = new Hashtable();

  public Screen(String name) {
    this.name = name;
  }

  /** Adds a line of text. */
  public void addLine(com.velnodex.emulator.lcd.TextLine line) {
    add(line);
  }

  /** Gives a key of com.velnodex.emulator.lcd.Lcd a label (or none) and an action. */
  public void setKey(int key, String label, ActionListener action) {
    Integer k = Integer.valueOf(key);
    // Removing first lets a null label clear an earlier one.
    labels.remove(k);
    if (label != null) {
      labels.put(k, label);
    }
    // Hashtable takes no null values, so the action must not be null.
    actions.put(k, action);
  }

  /** The key's label, or null. */
  public String label(int key) {
    return (String) labels.get(Integer.valueOf(key));
  }

  /** Does the key's action. */
  public void action(int key) {
    ActionListener action = (ActionListener) actions.get(Integer.valueOf(key));
    if (action != null) {
      // The event's command is the screen's name.
      action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name));
    } else if (key == com.velnodex.emulator.lcd.Lcd.BACK && getParent() instanceof com.velnodex.emulator.lcd.Lcd) {
      ((com.velnodex.emulator.lcd.Lcd) getParent()).close(this);
    }
  }
}
