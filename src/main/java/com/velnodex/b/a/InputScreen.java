package com.velnodex.b.a;

import com.velnodex.emulator.lcd.l;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A screen to enter a text: its title, the end of the text that fits, and a column of characters
 * at the right that up and down move through. Select adds the character (up to maxlength), Del
 * takes the last one off, OK closes the screen and gives the text to the listener as the event's
 * command, back leaves it.
 */
public class InputScreen extends h {

  /** The characters to choose from. */
  private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789 .,-_@/:?!ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  private StringBuffer text;

  private int maxlength;

  private com.velnodex.emulator.lcd.h line = new com.velnodex.emulator.lcd.h("");

  private ActionListener done;

  private ScrollingTextWidget characters = new ScrollingTextWidget(new a() {

    public boolean try_() {
      return false;
    }

    public String goto_() {
      return CHARACTERS;
    }
  }, null);

  public InputScreen(String title, String value, int maxlength, ActionListener done) {
    super(title);
    this.done = done;
    this.maxlength = maxlength;
    text = new StringBuffer(value);
    a(new com.velnodex.emulator.lcd.h(title));
    a(line);
    byte__2(characters);
    int[] keys = {l.UP, l.DOWN, l.SELECT, l.SOFT1, l.SOFT2, l.BACK};
    String[] labels = {null, null, null, "OK", "Del", null};
    for (int k = 0; k < keys.length; k++) {
      final int key = keys[k];
      setKey(key, labels[k], e -> press(key));
    }
  }

  void press(int key) {
    if (key == l.UP || key == l.DOWN) {
      characters.moveCursor(key == l.UP ? -1 : 1);
    } else if (key == l.SELECT && text.length() < maxlength) {
      text.append(characters.currentChar());
    } else if (key == l.SOFT2 && text.length() > 0) {
      text.setLength(text.length() - 1);
    } else if (key == l.SOFT1 || key == l.BACK) {
      ((l) m()).close(this);
      if (key == l.SOFT1) {
        done.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, text.toString()));
      }
    }
  }

  /** The lines stack at the left, the characters take the column at the right. */
  public void layout() {
    super.layout();
    int width = characters.new__2().width;
    // the end of the text, as much as fits left of the characters
    String shown = text + "_";
    while (shown.length() > 1 && try_().getStringWidth(shown) > i() - width) {
      shown = shown.substring(1);
    }
    line.do__5(new com.velnodex.browser.n(shown));
    line.if__2(i() - width, line.n());
    characters.for_(i() - width, 0);
    characters.if__2(width, n());
  }
}
