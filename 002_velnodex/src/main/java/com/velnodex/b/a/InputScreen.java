package com.velnodex.b.a;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A screen to enter a text: up and down choose a character in the column at the right, select adds
 * it, Del takes the last one off, OK closes the screen and gives the text to the listener as the
 * event's command.
 */
public class InputScreen extends h {

  /** The characters to choose from. */
  private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ .,-_@:/";

  private StringBuffer text;

  private com.velnodex.emulator.lcd.h line;

  private ActionListener done;

  private ScrollingTextWidget characters = new ScrollingTextWidget(new a() {

    public boolean try_() {
      return false;
    }

    public String goto_() {
      return CHARACTERS;
    }
  }, null);

  /** The action of a key. */
  class Key implements ActionListener {

    private int key;

    Key(int key, String label) {
      this.key = key;
      setKey(key, label, this);
    }

    public void actionPerformed(ActionEvent e) {
      press(key);
    }
  }

  public InputScreen(String title, String value, ActionListener done) {
    super(title);
    this.done = done;
    text = new StringBuffer(value);
    line = new com.velnodex.emulator.lcd.h(value);
    a(new com.velnodex.emulator.lcd.h(title));
    a(line);
    byte__2(characters);
    new Key(com.velnodex.emulator.lcd.l.UP, null);
    new Key(com.velnodex.emulator.lcd.l.DOWN, null);
    new Key(com.velnodex.emulator.lcd.l.SELECT, null);
    new Key(com.velnodex.emulator.lcd.l.SOFT1, "Del");
    new Key(com.velnodex.emulator.lcd.l.SOFT2, "OK");
  }

  void press(int key) {
    switch (key) {
      case com.velnodex.emulator.lcd.l.UP:
      case com.velnodex.emulator.lcd.l.DOWN:
        characters.moveCursor(key == com.velnodex.emulator.lcd.l.UP ? -1 : 1);
        break;
      case com.velnodex.emulator.lcd.l.SELECT:
        text.append(characters.currentChar());
        break;
      case com.velnodex.emulator.lcd.l.SOFT1:
        if (text.length() > 0) {
          text.setLength(text.length() - 1);
        }
        break;
      default:
        ((com.velnodex.emulator.lcd.l) m()).close(this);
        done.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, text.toString()));
    }
    line.do__5(new com.velnodex.browser.n(text.toString()));
  }

  /** The lines stack at the left, the characters take the column at the right. */
  public void layout() {
    super.layout();
    int width = characters.new__2().width;
    characters.for_(i() - width, 0);
    characters.if__2(width, n());
  }
}
